package com.talrero.caf.faces.component.logic;

import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponentBase;

/**
 * Shows its children only when its condition holds: when it has a value (or
 * a value expression), the value must be present and not false (a boolean, or
 * an object such as a query); without one, only the rendered attribute counts. An {@link Else} that follows it as the next
 * sibling asks it whether it was satisfied.
 */
public class If extends UIComponentBase
{
	public static final String FAMILY = "com.talrero.caf.faces.logic.If";
	public static final String TYPE = "com.talrero.caf.faces.logic.If";

	enum PropertyKeys
	{
		value
	}

	public If()
	{
		// No renderer type, so the component writes no markup of its own.
		setRendererType(null);
	}

	@Override
	public String getFamily()
	{
		return FAMILY;
	}

	/** @return the condition */
	public Object getValue()
	{
		return getStateHelper().eval(PropertyKeys.value, null);
	}

	public void setValue(Object value)
	{
		getStateHelper().put(PropertyKeys.value, value);
	}

	/**
	 * @return whether the condition of this component holds
	 */
	public boolean isSatisfied()
	{
		// An Else treats a false rendered attribute the same as a failed condition.
		return isRendered();
	}

	/**
	 * Rendered when the rendered attribute and the condition both hold.
	 */
	@Override
	public boolean isRendered()
	{
		Object value = getValue();
		// A value expression that evaluates to null fails the test; only a missing expression
		// falls back to the rendered attribute.
		if (value == null && getValueExpression(PropertyKeys.value.toString()) == null)
		{
			return super.isRendered();
		}
		return super.isRendered() && value != null && !ConvertUtils.isFalse(value);
	}
}
