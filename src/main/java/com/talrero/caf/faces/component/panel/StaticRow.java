package com.talrero.caf.faces.component.panel;

import javax.faces.component.html.HtmlPanelGroup;

/**
 * A row of a static layout: a block that holds {@link StaticCell}s (or any
 * other content), with an optional height and width.
 */
public class StaticRow extends HtmlPanelGroup
{
	/**
	 * As with StaticCell, the type string also serves as the renderer type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.panel.StaticRow";

	enum PropertyKeys
	{
		height, width
	}

	public StaticRow()
	{
		setRendererType(TYPE);
	}

	public String getHeight()
	{
		// Null when no height is set. Any string is accepted as given.
		return (String) getStateHelper().eval(PropertyKeys.height, null);
	}

	public void setHeight(String height)
	{
		getStateHelper().put(PropertyKeys.height, height);
	}

	public String getWidth()
	{
		return (String) getStateHelper().eval(PropertyKeys.width, null);
	}

	public void setWidth(String width)
	{
		getStateHelper().put(PropertyKeys.width, width);
	}
}
