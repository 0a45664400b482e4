package com.talrero.caf.faces.component.output.html;

import javax.faces.component.html.HtmlOutputLink;

/**
 * Hyperlink whose value is the URL to go to and whose children are its
 * label; nested parameters are added to the URL.
 */
public class HtmlLink extends HtmlOutputLink
{
	/** Component and renderer type of the link. */
	public static final String TYPE = "com.talrero.caf.faces.output.Link";

	enum PropertyKeys
	{
		/**
		 * The constant name must match the tag attribute name, because eval looks it up by that
		 * name.
		 */
		label
	}

	public HtmlLink()
	{
		super();
		// Runs after super() so it replaces the renderer type set by HtmlOutputLink.
		setRendererType(TYPE);
	}

	/** @return the text of the link, written before its children */
	public String getLabel()
	{
		// There is no default, so an unset label gives null.
		return (String) getStateHelper().eval(PropertyKeys.label, null);
	}

	public void setLabel(String label)
	{
		getStateHelper().put(PropertyKeys.label, label);
	}
}
