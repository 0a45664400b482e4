/* Stand-in for the portal server's task search term: fields, operator and value that the stand-in task service matches. */
package com.talrero.portal.service.task;

import java.io.Serializable;
import java.util.Arrays;

public class TaskSearchQueryTerm implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String[] m_fields;
	protected String m_operator;
	protected Object m_value;
	protected boolean m_caseInsensitive;
	protected Object fieldBindings;
	protected String m_tableName;

	public TaskSearchQueryTerm()
	{
	}

	public TaskSearchQueryTerm(String[] fields, String operator, Object value)
	{
		this(fields, operator, value, false);
	}

	public TaskSearchQueryTerm(String[] fields, String operator, Object value, boolean caseInsensitive)
	{
		m_fields = fields;
		m_operator = operator;
		m_value = value;
		m_caseInsensitive = caseInsensitive;
	}

	public TaskSearchQueryTerm(String field, String operator)
	{
		this(new String[] {field}, operator, null);
	}

	public String[] getFields()
	{
		return m_fields;
	}

	public void setFields(String[] fields)
	{
		m_fields = fields;
	}

	public String getOperator()
	{
		return m_operator;
	}

	public void setOperator(String operator)
	{
		m_operator = operator;
	}

	public Object getValue()
	{
		return m_value;
	}

	public void setValue(Object value)
	{
		m_value = value;
	}

	public boolean isCaseInsensitive()
	{
		return m_caseInsensitive;
	}

	public void setCaseInsensitive(boolean caseInsensitive)
	{
		m_caseInsensitive = caseInsensitive;
	}

	@Override
	public String toString()
	{
		if (m_value == null) {
			return "";
		}
		Object v = m_value instanceof Object[] ? Arrays.asList((Object[]) m_value) : m_value;
		return Arrays.toString(m_fields) + " " + m_operator + " " + v;
	}
}
