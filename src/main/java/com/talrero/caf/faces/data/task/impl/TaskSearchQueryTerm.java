/*
 * Deprecated subclass of the portal TaskSearchQueryTerm kept for older callers. Its constructors
 * forward to the superclass; the single-field forms wrap the field in a one-element array, and the
 * forms without a value pass null.
 */
package com.talrero.caf.faces.data.task.impl;

/**
 * @deprecated
 * Use com.talrero.portal.service.task.TaskSearchQueryTerm instead.
 */
@Deprecated
public class TaskSearchQueryTerm extends com.talrero.portal.service.task.TaskSearchQueryTerm
{
	private static final long serialVersionUID = -4315318469212716987L;

	public TaskSearchQueryTerm()
	{

		super();
	}

	/**
	 * The implicit no-argument super constructor runs first, then each field is assigned directly
	 * from the source term, so objects they reference are shared by both terms.
	 */
	public TaskSearchQueryTerm(TaskSearchQueryTerm term)
	{
		m_fields = term.m_fields;
		m_operator = term.m_operator;
		m_value = term.m_value;
		m_caseInsensitive = term.m_caseInsensitive;
		fieldBindings = term.fieldBindings;
		m_tableName = term.m_tableName;
	}

	public TaskSearchQueryTerm(String field, String operator)
	{
		this(new String[] {field},operator,null/*value*/);
	}

	public TaskSearchQueryTerm(String[] field, String operator)
	{
		super(field,operator,null /*value*/);
	}

	public TaskSearchQueryTerm(String field, String operator, Object value)
	{
		super ( new String[] {field},operator,value);
	}

	public TaskSearchQueryTerm(String[] fields, String operator, Object value)
	{
		super (fields,operator,value);
	}

	public TaskSearchQueryTerm(String[] fields, String operator, Object value, boolean caseInsensitive)
	{
		super(fields, operator, value, caseInsensitive);
	}
}
