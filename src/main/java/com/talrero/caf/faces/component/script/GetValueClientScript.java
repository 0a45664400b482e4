package com.talrero.caf.faces.component.script;

import javax.faces.component.ValueHolder;

/**
 * <p>
 * Corresponds to the "valueChange" event during an actionListener event on the
 * server, in order to render out JavaScript.
 * </p>
 */

/**
 * @jsfm.renderer family="com.talrero.caf.faces.behavior"
 * type="com.talrero.caf.faces.render.html.script.GetValueClientScriptRenderer"
 */
public class GetValueClientScript extends ScriptBase implements ValueHolder {

	/**
	 * Creates a new instance of GetValueClientScript
	 */
	public GetValueClientScript() {
		// Renderer type is set here so every instance uses the getValue renderer.
		super();

		// set the renderer type
		setRendererType(GetValueClientScript.RENDERER_TYPE);
	}

	/** Constant representing this component's renderer type. */
	public static final String RENDERER_TYPE = "com.talrero.caf.faces.render.html.script.GetValueClientScriptRenderer";

	/**
	 * Get this component's JavaScript action.
	 * 
	 * @return script action to use
	 * @jsfm.attribute description=
	 * "This component's JavaScript action.  Paired with one of the pre-defined getValue script actions."
	 */
	public String getAction() {
		// Null when unset; a bound expression must yield a String or the cast fails.
		return (String) getStateHelper().eval(GetValueClientScript.PropertyKeys.action, null);
	}

	/**
	 * Sets this component's JavaScript action.
	 * 
	 * @param action
	 *            script action to use
	 */
	public void setAction(String action) {
		getStateHelper().put(GetValueClientScript.PropertyKeys.action, action);
	}

	/**
	 * Gets the component to associate with for control clients scripts
	 * 
	 * @return <Any> control associated control
	 * 
	 * @jsfm.attribute description="A JSF component or a string-based component id specifying a control associated with this client script."
	 */
	public Object getControl() {
		// May be a component instance or a component id string, so callers must handle both.
		return getStateHelper().eval(GetValueClientScript.PropertyKeys.control, null);
	}

	/**
	 * Sets the attribute that associate the client script to the specified
	 * value.
	 * 
	 * @param control
	 *            control to associate with
	 */
	public void setControl(Object control) {
		// Stored as given; no lookup of the component happens here.
		getStateHelper().put(GetValueClientScript.PropertyKeys.control, control);
	}

	/**
	 * 
	 * @exclude
	 */
	enum PropertyKeys {
		/**
		 * Key names are also the attribute names resolved by the state helper.
		 */
		action, control
	}
}
