package com.talrero.caf.faces.component.behavior;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;

import javax.faces.component.UIComponent;

/**
 * Base class for all behavior.
 *
 */
public class BaseBehavior extends BaseComponent implements IBehavior {
	/**
	 * component family
	 */
	public static final String FAMILY = "com.talrero.caf.faces.behavior.IBehavior";

	/**
	 * Enum constant names become state keys; "for" is a Java keyword, so the constant is named
	 * _for and toString supplies the real key.
	 */
	enum PropertyKeys {
		_for {
			@Override
			public String toString() {
				return "for";
			}
		}
	}

	@Override
	public String getFamily() {
		return FAMILY;
	}

	/**
	 * Gets the component this behavior is for.
	 * 
	 * @return the component this behavior is for.
	 */
	public UIComponent getForComponent() {
		// Look up the "for" component; fall back to the parent if none is found.
		UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, getFor());
		// When "for" is unset or matches nothing, the parent becomes the target, so a behavior
		// nested in a component applies to it by default.
		if (forThis != null)
			return forThis;
		return getParent();
	}

	/**
	 * Returns value of "for" attribute.
	 * 
	 * @return value of "for" attribute.
	 */
	public String getFor() {
		// Returns null when unset; the value may come from a value expression evaluated at call
		// time.
		return (String) getStateHelper().eval(PropertyKeys._for, null);
	}

	/**
	 * Sets value of "for" attribute.
	 * 
	 * @param forValue
	 *            - value of "for" attribute.
	 */
	public void setFor(String forValue) {
		getStateHelper().put(PropertyKeys._for, forValue);
	}

}
