package com.talrero.caf.faces.component.message;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIMessages;

/**
 * View: A specific messages component renders only those messages related to
 * components identified using a "for" attribute.
 */
public class SpecificMessages extends UIMessages {
	/**
	 * Default constructor sets the renderer type to the built-in SpecificMessages
	 * renderer.
	 */
	public SpecificMessages() {
		setRendererType(TYPE);
	}

	enum PropertyKeys {
		/**
		 * Named _for because "for" is reserved in Java; toString makes the state key "for".
		 */
		_for {
			@Override
			public String toString() {
				return "for";
			}
		},
	}

	/**
	 * Return the attribute holding the client identifier of the control with which
	 * this group of errors is associated.
	 * 
	 * @return the <code>for</code> id
	 */
	@Override
	public String getFor() {
		// Kept under this class's own key, so getFor and setFor must stay paired.
		return (String) getStateHelper().eval(PropertyKeys._for, null);
	}

	/**
	 * Sets the for property with the specified value.
	 * 
	 * @param forValue
	 *            the new for property
	 */
	public void setFor(final String forValue) {
		getStateHelper().put(PropertyKeys._for, forValue);
	}

	/**
	 * Locate all components with the client IDs listed in the comma separated list
	 * in the "for" attribute. If none of these components are found, return the
	 * parent component.
	 * 
	 * @return the components identified by the "for" parameter
	 */
	public List<UIComponent> getForComponents() {
		final List<UIComponent> list = new ArrayList<UIComponent>(8);
		// Splits the comma separated "for" value into ids, each resolved relative to this
		// component.
		for (final Object f : ListTools.stringToList(getFor())) {
			final UIComponent _for = ComponentUtils.findComponent(getFacesContext(), this, (String) f);
			if (_for != null) {
				list.add(_for);
			}
		}
		// With no match the parent becomes the only target, so callers always get at least one
		// entry.
		if (list.isEmpty()) {
			// A component without a parent produces a list holding null.
			list.add(getParent());
		}
		return list;
	}

	public static final String TYPE = "com.talrero.caf.faces.output.SpecificMessages";
}
