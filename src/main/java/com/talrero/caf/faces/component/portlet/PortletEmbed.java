/*
 * Adds a portletType string to the portlet include component; it is kept in the state helper and
 * is null when unset.
 */
package com.talrero.caf.faces.component.portlet;

public class PortletEmbed extends PortletInclude {
	enum PropertyKeys {
		portletType
	}

	public String getPortletType() {
		return (String) getStateHelper().eval(PropertyKeys.portletType, null);
	}

	public void setPortletType(String portletType) {
		getStateHelper().put(PropertyKeys.portletType, portletType);
	}
}
