package com.talrero.caf.faces.portlet;

/**
 * A wrapper class for {@link com.talrero.caf.faces.component.ClearSubmittedValuesPhaseListener}
 * when working in a portlet environment. 
 */
public class ClearSubmittedValuesPhaseListenerWrapper extends BasePortletPhaseListenerWrapper {
	private static final long serialVersionUID = -8245796861649239984L;

	/**
	 * Gets the class name for {@link com.talrero.caf.faces.component.ClearSubmittedValuesPhaseListener}
	 */
	protected String getWrappedClassName() {
		// Loaded by name at runtime, so this module needs no compile-time dependency on the class.
		return "com.talrero.caf.faces.component.ClearSubmittedValuesPhaseListener";
	}
}
