package com.talrero.caf.faces.component.output;

import javax.faces.component.html.HtmlPanelGroup;

/**
 * Writes an HTML element of any name around its children; nested parameters
 * become attributes of the element.
 */
public class Custom extends HtmlPanelGroup
{
	public static final String TYPE = "com.talrero.caf.faces.output.Custom";

	enum PropertyKeys
	{
		/**
		 * The constant name must match the tag attribute name, because eval looks it up by that
		 * name.
		 */
		name
	}

	public Custom()
	{
		setRendererType(TYPE);
	}

	/** @return the name of the element to write */
	public String getName()
	{
		// There is no default, so an unset name gives null.
		return (String) getStateHelper().eval(PropertyKeys.name, null);
	}

	public void setName(String name)
	{
		getStateHelper().put(PropertyKeys.name, name);
	}
}
