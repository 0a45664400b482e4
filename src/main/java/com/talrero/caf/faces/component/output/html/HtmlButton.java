package com.talrero.caf.faces.component.output.html;

import javax.faces.component.html.HtmlOutputLink;

/**
 * Button that goes to the URL of its value (in its target frame) when it is
 * clicked; nested parameters are added to the URL.
 */
public class HtmlButton extends HtmlOutputLink
{
	/** Component and renderer type of the button. */
	public static final String TYPE = "com.talrero.caf.faces.output.Button";

	public HtmlButton()
	{
		super();
		// Runs after super() so it replaces the renderer type set by HtmlOutputLink.
		setRendererType(TYPE);
	}
}
