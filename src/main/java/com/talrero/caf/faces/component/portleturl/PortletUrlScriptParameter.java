package com.talrero.caf.faces.component.portleturl;

import com.talrero.caf.faces.component.script.ScriptParameter;

/**
 * Script parameter that can name a target portlet; unset returns an empty string, not null.
 */
public class PortletUrlScriptParameter extends ScriptParameter {
	enum PropertyKeys {
		portlet
	}

	/**
	 * "portlet" only applies to portlet url scripts!
	 * 
	 * @return Portlet name
	 */
	public String getPortlet() {
		return (String) getStateHelper().eval(PropertyKeys.portlet, "");
	}

	/**
	 * Specify the portlet name
	 * 
	 * @param portlet - the name of the portlet
	 */	
	public void setPortlet(String portlet) {
		getStateHelper().put(PropertyKeys.portlet, portlet);
	}
}
