package com.talrero.caf.faces.component.behavior;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;

/**
 * A behavior bringing the functionality of dragging and dropping rows in a data
 * table.
 *
 */
public class DragToMoveRowsBehavior extends BaseBehavior {

	/**
	 * Each constant name doubles as the state key and the tag attribute name.
	 */
	enum PropertyKeys {
		add, allowDrag, allowDrop, copy, handleDrop, hoverClass, remove, reorder, propagateEvents
	}

	/**
	 * component type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.DragToMoveRows";

	/**
	 * constructor
	 */
	public DragToMoveRowsBehavior() {
		setRendererType(TYPE);
	}

	/**
	 * Unlike the base class, the fallback is the nearest enclosing UIData rather than the direct
	 * parent, because rows only exist in a data table.
	 */
	@Override
	public UIComponent getForComponent() {
		// Give priority to the non-null "for" attribute value.
		String forValue = getFor();
		// Empty and null "for" values both skip the lookup and go straight to the ancestor search.
		if (!ConvertUtils.isEmpty(forValue)) {
			UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, forValue);
			// An unresolvable "for" id is not an error; the ancestor search still runs.
			if (forThis != null)
				return forThis;
		}
		// Traverse parents' component tree upwards and stop at
		// the first available datatable.
		UIComponent parent = getParent();
		// Walks up to the root; for example, behavior inside a column inside a dataTable returns
		// the dataTable.
		while (parent != null) {
			if (parent instanceof UIData)
				return parent;
			parent = parent.getParent();
		}
		// Null when no "for" match and no UIData ancestor exists, so callers must handle null.
		return null;
	}

	/**
	 * Returns "add" attribute.
	 * 
	 * @return "add" attribute.
	 */
	public boolean isAdd() {
		// The boolean flags all default to false, so nothing is enabled unless set explicitly.
		return (Boolean) getStateHelper().eval(PropertyKeys.add, Boolean.FALSE);
	}

	/**
	 * Returns "propagate events" attribute.
	 * 
	 * @return "propagate events" attribute.
	 */
	public boolean isPropagateEvents() {
		return (Boolean) getStateHelper().eval(PropertyKeys.propagateEvents, Boolean.FALSE);
	}

	/**
	 * sets "propagate events" attribute.
	 * 
	 * @param propagateEvents
	 */
	public void setPropagateEvents(boolean propagateEvents) {
		getStateHelper().put(PropertyKeys.propagateEvents, propagateEvents);
	}

	/**
	 * Sets "add" attribute.
	 * 
	 * @param add
	 *            - "add" attribute.
	 */
	public void setAdd(boolean add) {
		getStateHelper().put(PropertyKeys.add, add);
	}

	/**
	 * Returns "allowDrag" attribute.
	 * 
	 * @return "allowDrag" attribute.
	 */
	public String getAllowDrag() {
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
	 * Returns "allowDrop" attribute.
	 * 
	 * @return "allowDrop" attribute.
	 */
	public String getAllowDrop() {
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
	 * Returns "copy" attribute.
	 * 
	 * @return "copy" attribute.
	 */
	public boolean isCopy() {
		return (Boolean) getStateHelper().eval(PropertyKeys.copy, Boolean.FALSE);
	}

	/**
	 * Sets "copy" attribute.
	 * 
	 * @param copy
	 *            - "copy" attribute.
	 */
	public void setCopy(boolean copy) {
		getStateHelper().put(PropertyKeys.copy, copy);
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
	 * Returns "remove" attribute.
	 * 
	 * @return "remove" attribute.
	 */
	public boolean isRemove() {
		return (Boolean) getStateHelper().eval(PropertyKeys.remove, Boolean.FALSE);
	}

	/**
	 * Sets "remove" attribute.
	 * 
	 * @param remove
	 *            - "remove" attribute.
	 */
	public void setRemove(boolean remove) {
		getStateHelper().put(PropertyKeys.remove, remove);
	}

	/**
	 * Returns "reorder" attribute.
	 * 
	 * @return "reorder" attribute.
	 */
	public boolean isReorder() {
		return (Boolean) getStateHelper().eval(PropertyKeys.reorder, Boolean.FALSE);
	}

	/**
	 * Sets "reorder" attribute.
	 * 
	 * @param reorder
	 *            - "reorder" attribute.
	 */
	public void setReorder(boolean reorder) {
		getStateHelper().put(PropertyKeys.reorder, reorder);
	}

}
