package com.talrero.caf.faces.component.behavior;

/**
 * A behavior allowing the parent component self-activate as a drop element. In
 * other words adding a customDrop tag to a panelGroup will effectively specify
 * that everything inside the panel group will accept a dropped element.
 *
 */
public class CustomDropBehavior extends BaseBehavior {

	/**
	 * These names are the state keys; renaming a constant changes the attribute it maps to.
	 */
	enum PropertyKeys {
		allowDrop, handleDrop, hoverClass, onDropSetValue
	}

	/**
	 * component renderer type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.CustomDrop";

	/**
	 * constructor
	 */
	public CustomDropBehavior() {
		setRendererType(TYPE);
	}

	/**
	 * Returns "allowDrop" attribute.
	 * 
	 * @return "allowDrop" attribute.
	 */
	public String getAllowDrop() {
		// Returns null when the attribute is unset, including when its value expression evaluates
		// to null.
		return (String) getStateHelper().eval(PropertyKeys.allowDrop, null);
	}

	/**
	 * Sets "allowDrop" attribute.
	 * 
	 * @param allowDrop
	 *            - "allowDrop" attribute.
	 */
	public void setAllowDrop(String allowDrop) {
		getStateHelper().put(PropertyKeys.allowDrop, allowDrop);
	}

	/**
	 * Returns "handleDrop" attribute.
	 * 
	 * @return "handleDrop" attribute.
	 */
	public String getHandleDrop() {
		return (String) getStateHelper().eval(PropertyKeys.handleDrop, null);
	}

	/**
	 * Sets "handleDrop" attribute.
	 * 
	 * @param handleDrop
	 *            - "handleDrop" attribute.
	 */
	public void setHandleDrop(String handleDrop) {
		getStateHelper().put(PropertyKeys.handleDrop, handleDrop);
	}

	/**
	 * Returns "hoverClass" attribute.
	 * 
	 * @return "hoverClass" attribute.
	 */
	public String getHoverClass() {
		// Null when unset, in which case no hover class is supplied.
		return (String) getStateHelper().eval(PropertyKeys.hoverClass, null);
	}

	/**
	 * Sets "hoverClass" attribute.
	 * 
	 * @param hoverClass
	 *            - "hoverClass" attribute.
	 */
	public void setHoverClass(String hoverClass) {
		getStateHelper().put(PropertyKeys.hoverClass, hoverClass);
	}

	/**
	 * Returns "onDropSetValue" attribute.
	 * 
	 * @return "onDropSetValue" attribute.
	 */
	public boolean isOnDropSetValue() {
		// Defaults to false when unset; the unboxing cast assumes only Boolean values are stored
		// under this key.
		return (Boolean) getStateHelper().eval(PropertyKeys.onDropSetValue, Boolean.FALSE);
	}

	/**
	 * Sets "onDropSetValue" attribute.
	 * 
	 * @param onDropSetValue
	 *            - "onDropSetValue" attribute.
	 */
	public void setOnDropSetValue(boolean onDropSetValue) {
		getStateHelper().put(PropertyKeys.onDropSetValue, onDropSetValue);
	}

}
