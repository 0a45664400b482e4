package com.talrero.caf.faces.component.behavior;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;

/**
 * A behavior automatically synchronizing values in two or more components.
 *
 */
public class SynchronizeValuesBehavior extends BaseBehavior {

	enum PropertyKeys {
		with
	}

	/**
	 * component type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.SynchronizeValues";

	/**
	 * constructor
	 */
	public SynchronizeValuesBehavior() {
		setRendererType(TYPE);
	}

	/**
	 * Returns a list of UIComponent's for the "for" and "with" properties.
	 * 
	 * @return a list of UIComponent's for the "for" and "with" properties.
	 */
	@SuppressWarnings("unchecked")
	public List<UIComponent> getForAndWithComponents() {
		// Holds the target first, then each resolved "with" component in order.
		List<UIComponent> list = new ArrayList<UIComponent>(8);
		UIComponent _for = getForComponent();

		// If the component has a value
		// or the attribute "for" is specified explicitly, add it
		if (_for instanceof ValueHolder || !ConvertUtils.isEmpty(getFor()))
			list.add(_for);

		// The "with" string is split into ids by ListTools; ids that resolve to nothing are
		// skipped silently.
		for (String withId : ListTools.stringToList(getWith())) {
			UIComponent with = ComponentUtils.findComponent(getFacesContext(), this, withId);
			if (with != null)
				list.add(with);
		}
		return list;
	}

	/**
	 * Returns "with" property.
	 * 
	 * @return "with" property.
	 */
	public String getWith() {
		return (String) getStateHelper().eval(PropertyKeys.with, null);
	}

	/**
	 * Sets "with" property.
	 * 
	 * @param _with
	 *            - "with" property.
	 */
	public void setWith(String _with) {
		getStateHelper().put(PropertyKeys.with, _with);
	}

}
