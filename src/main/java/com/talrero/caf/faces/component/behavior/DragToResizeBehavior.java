package com.talrero.caf.faces.component.behavior;

/**
 * A behavior allowing the parent component to be resized by dragging the
 * appropriate side (top, left, bottom or right).
 *
 */
public class DragToResizeBehavior extends BaseBehavior {

	/**
	 * Each side is a separate flag; all default to false, so no edge resizes unless enabled.
	 */
	enum PropertyKeys {
		resizeTop, resizeLeft, resizeBottom, resizeRight
	}

	/**
	 * component renderer type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.DragToResize";

	/**
	 * constructor
	 */
	public DragToResizeBehavior() {
		setRendererType(TYPE);
	}

	/**
	 * Returns "resizeTop" property.
	 * 
	 * @return "resizeTop" property.
	 */
	public boolean isResizeTop() {
		// The unboxing cast assumes only Boolean values are stored under this key; unset means
		// false.
		return (Boolean) getStateHelper().eval(PropertyKeys.resizeTop, Boolean.FALSE);
	}

	/**
	 * Sets "resizeTop" property.
	 * 
	 * @param resizeTop
	 *            - "resizeTop" property.
	 */
	public void setResizeTop(boolean resizeTop) {
		getStateHelper().put(PropertyKeys.resizeTop, resizeTop);
	}

	/**
	 * Returns "resizeLeft" property.
	 * 
	 * @return "resizeLeft" property.
	 */
	public boolean isResizeLeft() {
		// False unless set, so the left edge is not resizable by default.
		return (Boolean) getStateHelper().eval(PropertyKeys.resizeLeft, Boolean.FALSE);
	}

	/**
	 * Sets "resizeLeft" property.
	 * 
	 * @param resizeLeft
	 *            - "resizeLeft" property.
	 */
	public void setResizeLeft(boolean resizeLeft) {
		getStateHelper().put(PropertyKeys.resizeLeft, resizeLeft);
	}

	/**
	 * Returns "resizeBottom" property.
	 * 
	 * @return "resizeBottom" property.
	 */
	public boolean isResizeBottom() {
		// False unless set, so the bottom edge is not resizable by default.
		return (Boolean) getStateHelper().eval(PropertyKeys.resizeBottom, Boolean.FALSE);
	}

	/**
	 * Sets "resizeBottom" property.
	 * 
	 * @param resizeBottom
	 *            - "resizeBottom" property.
	 */
	public void setResizeBottom(boolean resizeBottom) {
		getStateHelper().put(PropertyKeys.resizeBottom, resizeBottom);
	}

	/**
	 * Returns "resizeRight" property.
	 * 
	 * @return "resizeRight" property.
	 */
	public boolean isResizeRight() {
		// False unless set, so the right edge is not resizable by default.
		return (Boolean) getStateHelper().eval(PropertyKeys.resizeRight, Boolean.FALSE);
	}

	/**
	 * Sets "resizeRight" property.
	 * 
	 * @param resizeRight
	 *            - "resizeRight" property.
	 */
	public void setResizeRight(boolean resizeRight) {
		getStateHelper().put(PropertyKeys.resizeRight, resizeRight);
	}

}
