/*
 * A component in its own portlet family with two string properties, portlet and portletLayout.
 * Each is kept in the component's state helper, so it outlives state saving and can come from a
 * value expression. Both are null when unset.
 */
package com.talrero.caf.faces.component.portlet;

import com.talrero.caf.faces.component.BaseComponent;

public class PortletInclude extends BaseComponent {
	public static final String COMPONENT_FAMILY = "com.talrero.caf.faces.component.portlet";

	enum PropertyKeys {
		portlet, portletLayout
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	public String getPortlet() {
		return (String) getStateHelper().eval(PropertyKeys.portlet, null);
	}

	public void setPortlet(String portlet) {
		getStateHelper().put(PropertyKeys.portlet, portlet);
	}

	public String getPortletLayout() {
		return (String) getStateHelper().eval(PropertyKeys.portletLayout, null);
	}

	public void setPortletLayout(String portletLayout) {
		getStateHelper().put(PropertyKeys.portletLayout, portletLayout);
	}
}
