/*
 * Lets a literal attribute value stand where a method binding is required. invoke ignores the
 * context and the parameters and returns the stored string, so that string acts as the action's
 * outcome.
 */
package com.talrero.caf.faces.el;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;

/**
 * Method binding for a literal (non-expression) attribute value, such as
 * <code>action="success"</code>: invoking it returns the literal.
 */
@SuppressWarnings("deprecation")
public class StaticMethodBinding extends MethodBinding implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String m_value;

	public StaticMethodBinding(String value)
	{
		m_value = value;
	}

	@Override
	public Object invoke(FacesContext context, Object[] params) throws EvaluationException
	{
		return m_value;
	}

	/**
	 * Always String, matching what invoke returns.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Class getType(FacesContext context)
	{
		return String.class;
	}

	@Override
	public String getExpressionString()
	{
		return m_value;
	}
}
