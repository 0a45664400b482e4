/*
 * Portlet preferences bean that holds four string settings: the calendar storage folder, a
 * calendar ID, and the IDs of the workday and holiday being edited. The name array is given to the
 * base class at construction. Each getter and setter reads or writes the value under the same key
 * through the base class. storePreferences calls updatePreferences before it persists the portlet
 * preferences with store(). The application bean is looked up lazily on first request.
 */
package com.talrero.caf.calendaradmin;

import com.talrero.caf.Wm_calendar_admin;
import com.talrero.caf.faces.bean.BaseFacesPreferencesBean;

import javax.portlet.PortletPreferences;

public class CalendarAdmin extends BaseFacesPreferencesBean {
	// Application bean
	private Wm_calendar_admin wm_calendar_admin = null;
	
	// Preferences names
	static public final String PREFERENCES_NAMES[] = { "calendarStorageFolder",	"calendarID", "editedWorkdayID", "editedHolidayID" };

	/**
	 * Construct a new preferences bean instance.
	 */
	public CalendarAdmin() {
		// These names must match the keys used by the accessor methods below.
		super(PREFERENCES_NAMES);
	}
	
	/**
	 * Store preferences 
	 */
	public void storePreferences() throws Exception {
		// Runs before the preferences are fetched and stored, so this order must be kept.
		updatePreferences();
		PortletPreferences preferences = getPreferences();
		preferences.store();
	}
	
	/**
	 * Get application bean 
	 */
	public Wm_calendar_admin getWm_calendar_admin() {
		// Resolved only on the first call and cached in the field, so later calls reuse the same
		// instance.
		if (wm_calendar_admin == null)
			wm_calendar_admin = (Wm_calendar_admin)resolveExpression("#{Wm_calendar_admin}");
		return wm_calendar_admin;
	}
	
	// Property access methods
	public String getCalendarStorageFolder() throws Exception {
		// Each getter asks for the value as String.class and casts the result to String.
		return (String) getPreferenceValue("calendarStorageFolder", String.class);
	}
	public void setCalendarStorageFolder(String calendarStorageFolder) throws Exception {
		setPreferenceValue("calendarStorageFolder", calendarStorageFolder);
	}
	public String getCalendarID() throws Exception {
		return (String) getPreferenceValue("calendarID", String.class);
	}
	public void setCalendarID(String calendarID) throws Exception {
		setPreferenceValue("calendarID", calendarID);
	}
	public String getEditedWorkdayID() throws Exception {
		return (String) getPreferenceValue("editedWorkdayID", String.class);
	}
	public void setEditedWorkdayID(String editedWorkdayID) throws Exception {
		setPreferenceValue("editedWorkdayID", editedWorkdayID);
	}
	public String getEditedHolidayID() throws Exception {
		return (String) getPreferenceValue("editedHolidayID", String.class);
	}
	public void setEditedHolidayID(String editedHolidayID) throws Exception {
		setPreferenceValue("editedHolidayID", editedHolidayID);
	}
}
