package com.talrero.caf.faces.component.script;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

/**
 * <p>
 * This component is used to invoke a script on the client. The actual script
 * executed is determined by the "action" attribute. (The action that is
 * specified must be one of the available Script Client Actions or a
 * ClientBehaviorEventHandler.) The component that the action is executed on can
 * be specified using the "control" attribute.
 * </p>
 * 
 */

/**
 * @jsfm.renderer family="com.talrero.caf.faces.behavior"
 * type="com.talrero.caf.faces.render.html.script.InvokeClientScriptRenderer"
 */
public class InvokeClientScript extends ScriptBase {

	/** Constant representing this component's renderer type. */
	public static final String RENDERER_TYPE = "com.talrero.caf.faces.render.html.script.InvokeClientScriptRenderer";

	/**
	 * Creates a new instance of InvokeClientScript
	 */
	public InvokeClientScript() {
		// Set after the base constructor so the invoke renderer replaces the default.
		super();

		// set the renderer type
		setRendererType(InvokeClientScript.RENDERER_TYPE);
	}

	/**
	 * Get this component's JavaScript action. (The action that is specified
	 * must be one of the available Script Client Actions or a
	 * ClientBehaviorEventHandler.)
	 * 
	 * @return script action to use
	 * @jsfm.attribute description=
	 * "The action that is specified must be one of the available Script Client Actions or a ClientBehaviorEventHandler."
	 */
	public String getAction() {
		return (String) getStateHelper().eval(InvokeClientScript.PropertyKeys.action, null);
	}

	/**
	 * Sets the action to invoke.
	 * 
	 * @param action
	 *            the name of the client script
	 */
	public void setAction(String action) {
		getStateHelper().put(InvokeClientScript.PropertyKeys.action, action);
	}

	/**
	 * Gets the component to associate with for control clients scripts and
	 * client event handlers.
	 * 
	 * @return control associated control
	 * 
	 * @jsfm.attribute description=
	 * "A JSF component or a string-based component id specifying a control associated with this client script."
	 */
	public Object getControl() {
		return getStateHelper().eval(InvokeClientScript.PropertyKeys.control, null);
	}

	/**
	 * Sets the component specified in the control attribute.
	 * 
	 * @param control
	 *            the component to invoke the action on
	 */
	public void setControl(Object control) {
		getStateHelper().put(InvokeClientScript.PropertyKeys.control, control);
	}

	/**
	 * Returns the value of this component.  If this component is bound to a
	 * ContentProvider, then return the value of this provider.  If this
	 * provider is bound to a TableContentProvider, then return the current
	 * value of its row data.
	 * @return the value of this component.
	 */
	@Override
	public Object getValue() {
		// Overrides ScriptBase, which returns the script name; here the stored value is used
		// instead.
		Object value = getStateHelper().eval(PropertyKeys.value, null);

		// The table check must come first, since a table provider may also be a plain content
		// provider.
		if ( value instanceof ITableContentProvider )
		{
		    // A table provider yields only its current row, so the result depends on the row index
		    // at call time.
		    value = ((ITableContentProvider)value).getCurrentRow();
		}
		else if ( value instanceof IContentProvider )
		{
		    // Other content providers are reduced to their string form.
		    value = value.toString();
		}
        
		// Any other value, including null, is returned unchanged.
		return value;
	}

    /**
     * Sets the attribute that will be passed into the client script.
     * @param value
     *            the value of the attribute
     */
    @Override
    public void setValue(Object value) {
        // Unlike ScriptBase, which ignores setValue, this one stores the value.
        getStateHelper().put(InvokeClientScript.PropertyKeys.value, value);
    }

	/**
	 * 
	 * @exclude
	 */
	enum PropertyKeys {
		action, control, value
	}
}
