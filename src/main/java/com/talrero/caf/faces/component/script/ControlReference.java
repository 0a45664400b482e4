package com.talrero.caf.faces.component.script;

import com.talrero.caf.faces.component.behavior.BaseBehavior;

/**
 * <p>
 * Corresponds to the "controlReference" syntax allowed for specifying parameter
 * values for script client scripts and client event handlers. Interpreted by
 * the specified Script Client Actions.
 * </p>
 */
public class ControlReference extends BaseBehavior {

	/**
	 * Gets the component to associate with for control clients scripts and
	 * client event handlers.
	 * 
	 * @return control associated control
	 * 
	 * @jsfm.attribute description=
	 * "The id or an instance of a component in order to reference to."
	 */
	public Object getControl() {
		// The value is evaluated through the state helper, so a value expression bound to
		// "control" wins over nothing; null when neither is set.
		return getStateHelper().eval(ControlReference.PropertyKeys.control, null);
	}

	/**
	 * Sets the component for control clients scripts and client event handlers
	 * to reference.
	 * 
	 * @param control
	 *            control to associate with
	 */
	public void setControl(Object control) {
		// Stored in the state helper so the reference survives state saving between requests.
		getStateHelper().put(ControlReference.PropertyKeys.control, control);
	}

	/**
	 * 
	 * @exclude
	 */
	enum PropertyKeys {
		/**
		 * Key names double as attribute names, so renaming one breaks both saved state and tag
		 * attributes.
		 */
		control
	}
}
