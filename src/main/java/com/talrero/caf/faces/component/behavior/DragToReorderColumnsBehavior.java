/*
 * Configures a column-reordering behavior for a table and resolves which table it acts on, using
 * the "for" id first and otherwise the nearest UIData ancestor. The column order is kept as a
 * String array in the state helper. The deprecated MethodBinding accessors and the alias map both
 * lead to the storePreferencesExpression entry, so old and new attribute names share one stored
 * value.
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
public class DragToReorderColumnsBehavior extends BaseBehavior {

	/**
	 * storePreferences never holds a value in this class; its name serves only as the alias key in
	 * actionExpressionKeys.
	 */
	enum PropertyKeys {
		/** @deprecated use {@link #storePreferencesExpression} */
		@Deprecated
		storePreferences, storePreferencesExpression, columnDisplay
	}

	/**
	 * component type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.DragToReorderColumns";

	private Map<String, Object> attrs = null;
	/**
	 * Shared by all instances and filled once at class load with a single alias; the shown code
	 * only reads it after that.
	 */
	private static Map<String, String> actionExpressionKeys = new HashMap<String, String>();
	static {
		actionExpressionKeys.put(PropertyKeys.storePreferences.name(), PropertyKeys.storePreferencesExpression.name());
	}

	/**
	 * constructor
	 */
	public DragToReorderColumnsBehavior() {
		setRendererType(TYPE);
	}

	@Override
	public UIComponent getForComponent() {
		// Give priority to the non-null "for" attribute value.
		String forValue = getFor();
		// An empty "for" skips the id lookup, and an id that matches nothing falls through to the
		// ancestor search instead of returning null.
		if (!ConvertUtils.isEmpty(forValue)) {
			UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, forValue);
			if (forThis != null)
				return forThis;
		}
		// Traverse parents' component tree upwards and stop at
		// the first available datatable.
		UIComponent parent = getParent();
		// Unlike BaseBehavior, which falls back to the direct parent, this climbs to the nearest
		// UIData, so a behavior inside a table column resolves to the table itself; the result is
		// null when no ancestor is a UIData.
		while (parent != null) {
			if (parent instanceof UIData)
				return parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Returns the "columnDisplay" property value.
	 * 
	 * @return the "columnDisplay" property value.
	 */
	public String[] getColumnDisplay() {
		return (String[]) getStateHelper().eval(PropertyKeys.columnDisplay, null);
	}

	/**
	 * Sets the "columnDisplay" property value.
	 * 
	 * @param columnDisplay
	 *            the "columnDisplay" property value.
	 */
	public void setColumnDisplay(String[] columnDisplay) {
		getStateHelper().put(PropertyKeys.columnDisplay, columnDisplay);
		// The same array also goes to setBindingValue under the name "columnDisplay".
		setBindingValue(PropertyKeys.columnDisplay.toString(), columnDisplay);
	}

	/** @deprecated */
	@Deprecated
	public MethodBinding getStorePreferences() {
		return ComponentUtils.wrapExpression(getStorePreferencesExpression());
	}

	/** @deprecated */
	@Deprecated
	public void setStorePreferences(MethodBinding storePreferences) {
		// The legacy binding is adapted and stored under storePreferencesExpression, so
		// getStorePreferencesExpression returns it too.
		setStorePreferencesExpression(new MethodExpressionMethodBindingAdapter(storePreferences));
	}

	public MethodExpression getStorePreferencesExpression() {
		return (MethodExpression) getStateHelper().eval(PropertyKeys.storePreferencesExpression, null);
	}

	public void setStorePreferencesExpression(MethodExpression storePreferences) {
		getStateHelper().put(PropertyKeys.storePreferencesExpression, storePreferences);
	}

	@Override
	public Map<String, Object> getAttributes() {
		if (attrs == null) {
			// Built on the first call and reused afterwards, wrapping the inherited map together
			// with the alias table.
			attrs = new ExpressionAdapterAttributesMap(super.getAttributes(), null, actionExpressionKeys);
		}
		return attrs;
	}

	@Override
	public ValueExpression getValueExpression(String name) {
		// For example "storePreferences" becomes "storePreferencesExpression", while every other
		// name passes through; setValueExpression renames the same way, so reads and writes meet
		// at one key.
		if (actionExpressionKeys.containsKey(name)) {
			name = actionExpressionKeys.get(name);
		}
		return super.getValueExpression(name);
	}

	@Override
	public void setValueExpression(String name, ValueExpression expression) {
		if (actionExpressionKeys.containsKey(name)) {
			name = actionExpressionKeys.get(name);
		}
		super.setValueExpression(name, expression);
	}

}
