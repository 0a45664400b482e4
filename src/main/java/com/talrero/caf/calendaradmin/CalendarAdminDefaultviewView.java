/*
 * Page bean behind a table of calendars. getCalendars reads the storage folder from the
 * CalendarAdmin preferences bean and lists that folder's calendars through the calendar manager.
 * The calendarsList table provider is bound to that array, with each row exposed as "calendar" and
 * keyed by its ID. The per-row getters resolve #{calendar...} expressions, so they depend on that
 * row variable being set. The action methods act on the table's selected row IDs to set the
 * default calendar, delete calendars or fetch them. Each method gets the manager from
 * CalendarSystemFactory when it needs it.
 */
package com.talrero.caf.calendaradmin;

import com.zallador.g11n.ui.TimeZoneInfo;
import com.talrero.caf.faces.bean.BasePageBean;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendar;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class CalendarAdminDefaultviewView extends BasePageBean {
	// Preferences bean
	private CalendarAdmin calendarAdmin = null;
	
	// Components beans
	private SelectableListTableContentProvider calendarsList = null;
	
	// Properties bindings
	private static final String CALENDARSLIST_PROPERTY_BINDINGS[][] = {
		{ "#{calendarsList.rowVariable}", "calendar" },
		{ "#{calendarsList.rowIdExpression}", "#{calendar.ID}" },
		{ "#{calendarsList.array}", "#{CalendarAdminDefaultviewView.calendars}" }
	};

	/*
	 * Application/preferences beans 
	 */
	public CalendarAdmin getCalendarAdmin() {
		// Looked up once and cached, like the application bean in CalendarAdmin.
		if (calendarAdmin == null)
			calendarAdmin = (CalendarAdmin)resolveExpression("#{CalendarAdmin}");
		return calendarAdmin;
	}
	
	/**
	 * Return list of all calendars in the storage folder 
	 */
	public IWorkdayCalendar[] getCalendars() throws Exception {
		String storageFolder = getCalendarAdmin().getCalendarStorageFolder();
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		List calendars = cm.listCalendars(storageFolder);
        // toArray with a typed empty array returns an IWorkdayCalendar[] sized to the list, so the
        // cast holds as long as every element is an IWorkdayCalendar.
        return (IWorkdayCalendar[])calendars.toArray(new IWorkdayCalendar[0]);
	}
	
	// Components beans
	public SelectableListTableContentProvider getCalendarsList() {
		if (calendarsList == null)
			calendarsList = (SelectableListTableContentProvider)resolveExpression("#{CalendarsList}");
		// Bindings are reapplied on every call, not only when the provider is first resolved.
		resolveDataBinding(CALENDARSLIST_PROPERTY_BINDINGS, calendarsList, "calendarsList", false, false);
		return calendarsList;
	}
	
	/**
	 * Return time zone display name 
	 */
	public String getTimeZoneDisplayName() throws Exception {
		// Reads the time zone of the row currently bound to "calendar".
		String timeZoneName = (String)resolveExpression("#{calendar.timeZone}");
		return getTimeZoneDisplayName(timeZoneName);
	}
	
	public static String getTimeZoneDisplayName(String timeZoneName) throws Exception {
		// The locale of the acquired context sets the language of the returned display name.
		Locale l = ContextFactory.acquireContext(true).getLocale();
		TreeMap tz = TimeZoneInfo.getTimeZoneList(l, true);
		for (Iterator it = tz.values().iterator(); it.hasNext(); ) {
			// Each map value is a String array: element 0 is compared with the zone name and
			// element 1 is returned as its display name.
			String[] s = (String[])it.next();
			if (s[0].equals(timeZoneName))
				return s[1];
		}
		// With no match, the raw name comes back unchanged.
		return timeZoneName;
	}
	
	/**
	 * Return true if current calendar is default calendar 
	 */
	public boolean isDefaultCalendar() throws Exception {
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		String calendarID = (String)resolveExpression("#{calendar.ID}");
		String defaultCalendarID = cm.getDefaultCalendarID();
		// A row without an ID throws NullPointerException here, while a null default ID simply
		// gives false.
		return calendarID.equals(defaultCalendarID);
	}
	
	/**
	 * Set default calendar 
	 */
	public void updateDefaultCalendar() throws Exception {
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		Collection selectedIDs = getCalendarsList().getRowSelectedIds();
		// Only the first selected ID is used because the loop breaks after one, and an empty
		// selection leaves the default unchanged.
		for (Iterator it = selectedIDs.iterator(); it.hasNext(); ) {
			String calendarID = (String) it.next();
			cm.setDefaultCalendarID(calendarID);
			break;
		}
	}

	/**
	 * Remove default calendar
	 */
	public void removeDefaultCalendar() throws Exception {
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		// Passing null clears the default calendar ID.
		cm.setDefaultCalendarID(null);
	}
	
	/**
	 * Check if default calendar exists
	 */
	public boolean isDefaultCalendarExist() throws Exception {
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		return cm.getDefaultCalendarID() != null;
	}
	
	/**
	 * Delete calendars 
	 */
	public void deleteCalendars() throws Exception {
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		Collection selectedIDs = getCalendarsList().getRowSelectedIds();
		for (Iterator it = selectedIDs.iterator(); it.hasNext(); ) {
			String calendarID = (String) it.next();
			cm.deleteCalendar(calendarID);
		}
		
		// The selection is reset so the deleted IDs no longer count as selected rows.
		getCalendarsList().setRowSelectedIds(new ArrayList<String>());
	}
	
	/**
	 * Get selected calendars
	 */
	public List<ICalendar> getSelectedCalendars() {
		List<ICalendar> result = new ArrayList<ICalendar>();
		
		ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager();
		Collection selectedIDs = getCalendarsList().getRowSelectedIds();
		// Adds one calendar per selected ID, in the selection's iteration order; with nothing
		// selected, the list stays empty.
		for (Iterator it = selectedIDs.iterator(); it.hasNext(); ) 
			result.add(cm.getCalendarByID((String)it.next()));
		
		return result;
	}
}
