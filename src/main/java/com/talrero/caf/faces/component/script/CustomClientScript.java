package com.talrero.caf.faces.component.script;

import javax.faces.component.ValueHolder;

/**
 * <p>
 * Use CustomClientScript similar to scriptCollector components during an actionListener event on the server, in order to render
 * out JavaScript.
 * </p>
 */

/**
 * @jsfm.behavior description="Use CustomClientScript similar to scriptCollector components during an actionListener event on the server, in order to render out JavaScript."
 */
public class CustomClientScript extends ScriptBase implements ValueHolder {

	/** Constant representing this component's renderer type. */
	public static final String RENDERER_TYPE = "com.talrero.caf.faces.render.html.script.CustomClientScriptRenderer";

	/**
	 * Creates a new instance of CustomClientScript
	 */
	public CustomClientScript() {
		// The renderer type must be set after the base constructor so this class's renderer
		// replaces any default.
		super();

		// set the renderer type
		setRendererType(CustomClientScript.RENDERER_TYPE);
	}

	/**
	 * Gets the property describing the component's chain of JavaScript code.
	 * 
	 * @return a concatenated String of JavaScript code
	 * 
	 * @jsfm.attribute description="This property describes the component's chain of JavaScript code."
	 */
	public String getCode() {
		// Null when no code was set or bound; the cast fails if a bound expression yields a
		// non-String.
		return (String) getStateHelper().eval(CustomClientScript.PropertyKeys.code, null);
	}

	/**
	 * Sets the property describing the component's chain of JavaScript code.
	 * 
	 * @param code
	 *            the component's JavaScript
	 */
	public void setCode(String code) {
		// Kept in the state helper so the script text survives state saving.
		getStateHelper().put(CustomClientScript.PropertyKeys.code, code);
	}

	/**
	 * 
	 * @exclude
	 */
	enum PropertyKeys {
		/**
		 * Renaming this key changes the attribute name the state helper looks up.
		 */
		code
	}
}
