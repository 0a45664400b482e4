package com.talrero.caf.faces.component.input;

import javax.faces.component.html.HtmlInputTextarea;

/**
 * An HTML input element.
 */
public class HTMLInput extends HtmlInputTextarea
{
	/**
	 * The Component Type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.input.HTMLInput";
	
	/**
	 * Create an HTMLInput component instance.
	 */
	public HTMLInput()
	{
		// add the component type as the renderer type.
		setRendererType(TYPE);
	}
}
