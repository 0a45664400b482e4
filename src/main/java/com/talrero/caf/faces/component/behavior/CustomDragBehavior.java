package com.talrero.caf.faces.component.behavior;

/**
 * A behavior allowing the parent component to be dragged in the page.
 *
 */
public class CustomDragBehavior extends BaseBehavior {

	/**
	 * These names are the state keys, so renaming a constant changes the attribute name it stores
	 * and reads.
	 */
	enum PropertyKeys {
		allowDrag, cursor, move, propagateEvent
	}

	/**
	 * component renderer type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.CustomDrag";

	/**
	 * constructor
	 */
	public CustomDragBehavior() {
		setRendererType(TYPE);
	}

	/**
	 * Returns "allowDrag" attribute.
	 * 
	 * @return "allowDrag" attribute.
	 */
	public String getAllowDrag() {
		// Returns null when unset, leaving the choice to the renderer.
		return (String) getStateHelper().eval(PropertyKeys.allowDrag, null);
	}

	/**
	 * Sets "allowDrag" attribute.
	 * 
	 * @param allowDrag
	 *            - "allowDrag" attribute.
	 */
	public void setAllowDrag(String allowDrag) {
		getStateHelper().put(PropertyKeys.allowDrag, allowDrag);
	}

	/**
	 * Returns "cursor" attribute.
	 * 
	 * @return "cursor" attribute.
	 */
	public String getCursor() {
		return (String) getStateHelper().eval(PropertyKeys.cursor, null);
	}

	/**
	 * Sets "cursor" attribute.
	 * 
	 * @param cursor
	 *            - "cursor" attribute.
	 */
	public void setCursor(String cursor) {
		getStateHelper().put(PropertyKeys.cursor, cursor);
	}

	/**
	 * Returns "move" attribute.
	 * 
	 * @return "move" attribute.
	 */
	public boolean isMove() {
		// Unset means false; the cast relies on only Boolean values ever being stored under this
		// key.
		return (Boolean) getStateHelper().eval(PropertyKeys.move, Boolean.FALSE);
	}

	/**
	 * Sets "move" attribute.
	 * 
	 * @param move
	 *            - "move" attribute.
	 */
	public void setMove(boolean move) {
		getStateHelper().put(PropertyKeys.move, move);
	}

	/**
	 * Returns "propagateEvent" attribute.
	 * 
	 * @return "propagateEvent" attribute.
	 */
	public boolean isPropagateEvent() {
		// Defaults to false when never set, so events are not propagated unless asked for.
		return (Boolean) getStateHelper().eval(PropertyKeys.propagateEvent, Boolean.FALSE);
	}

	/**
	 * Sets "propagateEvent" attribute.
	 * 
	 * @param propagateEvent
	 *            - "propagateEvent" attribute.
	 */
	public void setPropagateEvent(boolean propagateEvent) {
		getStateHelper().put(PropertyKeys.propagateEvent, propagateEvent);
	}

}
