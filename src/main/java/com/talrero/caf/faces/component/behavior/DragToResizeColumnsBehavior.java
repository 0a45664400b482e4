/*
 * Configures a column-resizing behavior for a table and resolves its target table from the "for"
 * id, or else from the closest UIData ancestor. Column widths are held as one String in the state
 * helper. A store-preferences method expression can be set through the deprecated MethodBinding
 * setter, the new expression setter, or a value expression under either name, and all of these
 * land in the storePreferencesExpression entry.
 */
package com.talrero.caf.faces.component.behavior;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.component.ExpressionAdapterAttributesMap;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.HashMap;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.el.MethodBinding;

/**
 * A draggable behavior for the tag <code>dataTable</code>.
 *
 */
public class DragToResizeColumnsBehavior extends BaseBehavior {

	/**
	 * storePreferences is kept only so its name can act as an alias; no state is stored under it
	 * here.
	 */
	enum PropertyKeys {
		/** @deprecated use {@link #storePreferencesExpression} **/
		@Deprecated
		storePreferences, 
		storePreferencesExpression, 
		columnWidths,
	}

	/**
	 * component type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.DragToResizeColumns";

	private Map<String, Object> attrs = null;
	/**
	 * Static, so every instance shares it; the static block below adds its only entry.
	 */
	private static Map<String, String> actionExpressionKeys = new HashMap<String, String>();
	static {
		actionExpressionKeys.put(PropertyKeys.storePreferences.name(), PropertyKeys.storePreferencesExpression.name());
	}

	/**
	 * constructor
	 */
	public DragToResizeColumnsBehavior() {
		setRendererType(TYPE);
	}

	@Override
	public UIComponent getForComponent() {
		// Give priority to the non-null "for" attribute value.
		String forValue = getFor();
		// The id lookup is tried only for a non-empty "for"; if it finds nothing, the search
		// continues among ancestors.
		if (!ConvertUtils.isEmpty(forValue)) {
			UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, forValue);
			if (forThis != null)
				return forThis;
		}
		// Traverse parents' component tree upwards and stop at
		// the first available datatable.
		UIComponent parent = getParent();
		// Each step moves one level up until a UIData is found or the root's null parent ends the
		// loop, which yields null.
		while (parent != null) {
			if (parent instanceof UIData)
				return parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Returns columnWidths property.
	 * 
	 * @return columnWidths property.
	 */
	public String getColumnWidths() {
		// Null until a width string has been set.
		return (String) getStateHelper().eval(PropertyKeys.columnWidths, null);
	}

	/**
	 * Sets columnWidths property.
	 * 
	 * @param columnWidths
	 *            - columnWidths property.
	 */
	public void setColumnWidths(String columnWidths) {
		getStateHelper().put(PropertyKeys.columnWidths, columnWidths);
		// Besides the state helper write, the value is also passed to setBindingValue under
		// "columnWidths".
		setBindingValue(PropertyKeys.columnWidths.toString(), columnWidths);
	}

	/** @deprecated */
	@Deprecated
	public MethodBinding getStorePreferences() {
		// This reads through the new getter, so it reflects a value stored by either setter.
		return ComponentUtils.wrapExpression(getStorePreferencesExpression());
	}

	/** @deprecated */
	@Deprecated
	public void setStorePreferences(MethodBinding storePreferences) {
		// The adapter turns the old MethodBinding into a MethodExpression stored under the new
		// key.
		setStorePreferencesExpression(new MethodExpressionMethodBindingAdapter(storePreferences));
	}

	public MethodExpression getStorePreferencesExpression() {
		return (MethodExpression) getStateHelper().eval(PropertyKeys.storePreferencesExpression, null);
	}

	public void setStorePreferencesExpression(MethodExpression storePreferences) {
		getStateHelper().put(PropertyKeys.storePreferencesExpression, storePreferences);
	}
	
	@Override
	public Map<String, Object> getAttributes()
	{
		if (attrs == null) {
			// Created lazily once per instance; later calls return this same map.
			attrs = new ExpressionAdapterAttributesMap(super.getAttributes(), null, actionExpressionKeys);
		}
		return attrs;
	}
	
	@Override
	public ValueExpression getValueExpression(String name)
	{
		// A request for "storePreferences" is answered from "storePreferencesExpression"; names
		// without an alias are used unchanged.
		if (actionExpressionKeys.containsKey(name)) {
			name = actionExpressionKeys.get(name);
		}
		return super.getValueExpression(name);
	}
	
	@Override
	public void setValueExpression(String name, ValueExpression expression)
	{
		// This renames exactly as getValueExpression does, so an expression set under the alias
		// can be read back under either name.
		if (actionExpressionKeys.containsKey(name)) {
			name = actionExpressionKeys.get(name);
		}
		super.setValueExpression(name, expression);
	}

}
