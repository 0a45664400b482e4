/*
 * Wraps one constant object in the ValueExpression API. Reads return the object, writes always
 * fail, and the expression string is the value's toString(). A null value therefore gives a null
 * type and a null expression string.
 */
package com.talrero.caf.faces.el;

import java.io.Serializable;

import javax.el.ELContext;
import javax.el.PropertyNotWritableException;
import javax.el.ValueExpression;

/**
 * A read-only value expression standing for a constant value (for example static text that holds
 * no EL).
 */
public class StaticValueExpression extends ValueExpression implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Object m_value;

	public StaticValueExpression(Object value)
	{
		m_value = value;
	}

	@Override
	public Object getValue(ELContext context)
	{
		return m_value;
	}

	@Override
	public void setValue(ELContext context, Object value)
	{
		// Always throws, in step with isReadOnly returning true.
		throw new PropertyNotWritableException(getExpressionString());
	}

	@Override
	public boolean isReadOnly(ELContext context)
	{
		return true;
	}

	@Override
	public Class<?> getType(ELContext context)
	{
		return (m_value != null) ? m_value.getClass() : null;
	}

	@Override
	public Class<?> getExpectedType()
	{
		return Object.class;
	}

	@Override
	public String getExpressionString()
	{
		return (m_value != null) ? m_value.toString() : null;
	}

	@Override
	public boolean isLiteralText()
	{
		return true;
	}

	/**
	 * Equality and hash depend only on the held value: two expressions wrapping Integer 5 are
	 * equal and hash alike, and null equals only null.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof StaticValueExpression))
		{
			return false;
		}
		Object v = ((StaticValueExpression) o).m_value;
		return (m_value == null) ? v == null : m_value.equals(v);
	}

	@Override
	public int hashCode()
	{
		return (m_value != null) ? m_value.hashCode() : 0;
	}
}
