package com.talrero.caf.faces.portlet;

/**
 * A wrapper class for {@link com.talrero.caf.faces.bean.PreferencesPhaseListener}
 * when working in a portlet environment. 
 */
public class PreferencesPhaseListenerWrapper extends BasePortletPhaseListenerWrapper {
	private static final long serialVersionUID = 7060705815337233458L;

	/**
	 * Gets the class name for {@link com.talrero.caf.faces.bean.PreferencesPhaseListener}
	 */
	protected String getWrappedClassName() {
		// Loaded by name only when the wrapper is constructed.
		return "com.talrero.caf.faces.bean.PreferencesPhaseListener";
	}
}
