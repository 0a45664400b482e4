package com.talrero.caf.faces.component.logic;

import javax.faces.component.UIComponentBase;

/**
 * Shows its children only when its condition (the rendered attribute) holds.
 * An {@link Else} that follows it as the next sibling asks it whether it was
 * satisfied.
 */
public class If extends UIComponentBase
{
	public static final String FAMILY = "com.talrero.caf.faces.logic.If";
	public static final String TYPE = "com.talrero.caf.faces.logic.If";

	public If()
	{
		setRendererType(null);
	}

	@Override
	public String getFamily()
	{
		return FAMILY;
	}

	/**
	 * @return whether the condition of this component holds
	 */
	public boolean isSatisfied()
	{
		return isRendered();
	}
}
