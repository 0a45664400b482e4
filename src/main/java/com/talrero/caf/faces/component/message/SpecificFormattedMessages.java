package com.talrero.caf.faces.component.message;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * View: A specific formatted error messages component renders only those
 * messages related to components identified using a "for" attribute.
 */
public class SpecificFormattedMessages extends FormattedMessages {
	// ------------------------------------------------------------ Properties
	/**
	 * Default constructor sets the renderer type to the built-in
	 * SpecificErrorMessages renderer.
	 */
	public SpecificFormattedMessages() {
		setRendererType(TYPE);
	}

	enum PropertyKeys {
		/**
		 * The enum constant cannot be named "for" because it is a Java keyword; toString supplies
		 * the attribute name used as the state key.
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
		// This reads from this class's own state key rather than UIMessages' storage, so "for"
		// values are kept only here.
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
		// The "for" value may list several ids separated by commas; for example "a,b" yields two
		// lookups.
		for (final Object f : ListTools.stringToList(getFor())) {
			// Ids are resolved relative to this component; ids that match nothing are silently
			// skipped.
			final UIComponent _for = ComponentUtils.findComponent(getFacesContext(), this, (String) f);
			if (_for != null) {
				list.add(_for);
			}
		}
		// When no id resolves, or "for" is unset, messages fall back to the parent, so the list is
		// never empty.
		if (list.isEmpty()) {
			// If this component has no parent, the single entry is null.
			list.add(getParent());
		}
		return list;
	}

	public static final String TYPE = "com.talrero.caf.faces.output.SpecificErrorMessages";
}
