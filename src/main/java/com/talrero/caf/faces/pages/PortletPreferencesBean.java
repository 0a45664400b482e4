package com.talrero.caf.faces.pages;

import com.talrero.caf.faces.bean.BaseFacesPreferencesBean;

/**
 * The preferences bean of the web app's portlet (portlet/edit.xhtml names it as its preferencesBean):
 * the greeting preference.
 */
public class PortletPreferencesBean extends BaseFacesPreferencesBean {
	/**
	 * The "greeting" entry must match the key that getGreeting and setGreeting pass to the base
	 * class.
	 */
	public static final String[] PREFERENCES_NAMES = { "greeting" };

	public PortletPreferencesBean() {
		super(PREFERENCES_NAMES);
	}

	/** Writes the edited preferences to the portlet preferences and stores them. */
	public void storePreferences() throws Exception {
		// updatePreferences runs first so that store() persists the edited values.
		updatePreferences();
		getPreferences().store();
	}

	public String getGreeting() throws Exception {
		return (String) getPreferenceValue("greeting", String.class);
	}

	public void setGreeting(String greeting) throws Exception {
		setPreferenceValue("greeting", greeting);
	}
}
