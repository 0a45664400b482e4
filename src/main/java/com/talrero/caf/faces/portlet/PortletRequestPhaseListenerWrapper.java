package com.talrero.caf.faces.portlet;

/**
 * A wrapper class for {@link com.talrero.caf.faces.portlet.PortletRequestPhaseListener}
 * when working in a portlet environment. 
 */
public class PortletRequestPhaseListenerWrapper extends BasePortletPhaseListenerWrapper {
	private static final long serialVersionUID = 7091114193587842370L;

	/**
	 * Retrieve the class name for the concrete implementation of this wrapper.
	 * @return {@link com.talrero.caf.faces.portlet.PortletRequestPhaseListener}
	 */
	protected String getWrappedClassName() {
		// Loaded by name at runtime through the context class loader.
		return "com.talrero.caf.faces.portlet.PortletRequestPhaseListener";
	}
}
