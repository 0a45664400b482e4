package com.talrero.caf.faces.component.panel;

import javax.faces.component.html.HtmlPanelGroup;

/**
 * A cell of a static layout, floated beside the other cells of its row, with
 * an optional alignment, height and width.
 */
public class StaticCell extends HtmlPanelGroup
{
	/**
	 * Also used as the renderer type in the constructor, so the renderer must be registered under
	 * this name.
	 */
	public static final String TYPE = "com.talrero.caf.faces.panel.StaticCell";

	/**
	 * These names are the state helper keys for the three properties.
	 */
	enum PropertyKeys
	{
		align, height, width
	}

	public StaticCell()
	{
		setRendererType(TYPE);
	}

	public String getAlign()
	{
		// Null when unset. The string is returned as given, with no check of its form.
		return (String) getStateHelper().eval(PropertyKeys.align, null);
	}

	public void setAlign(String align)
	{
		getStateHelper().put(PropertyKeys.align, align);
	}

	public String getHeight()
	{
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
