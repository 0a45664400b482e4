/* Stand-in for the portal server's calendar system, CalendarSystem (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar.impl;

import com.talrero.sc.calendar.CalendarException;
import com.talrero.sc.calendar.ICalendar;
import com.talrero.sc.calendar.ICalendarBuilder;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.ICalendarSystem;
import com.talrero.sc.calendar.IWorkdayCalendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calendars, each stored in a folder (by the folder's alias) and handed out as copies: an edit
 * counts once the calendar is stored again.
 */
public class CalendarSystem implements ICalendarSystem, ICalendarBuilder, ICalendarManager
{
	private static final CalendarSystem INSTANCE = new CalendarSystem();
	private final Map<String, WorkdayCalendar> m_calendars = new LinkedHashMap<String, WorkdayCalendar>();
	private final Map<String, String> m_folders = new HashMap<String, String>();
	private String m_defaultID;
	private int m_nextID = 1;

	public static CalendarSystem get()
	{
		return INSTANCE;
	}

	@Override
	public ICalendarManager getCalendarManager()
	{
		return this;
	}

	@Override
	public ICalendarBuilder getCalendarBuilder()
	{
		return this;
	}

	@Override
	public IWorkdayCalendar createWorkdayCalendar(String name, String description, String timeZone)
	{
		return new WorkdayCalendar(name, timeZone);
	}

	@Override
	public synchronized List<ICalendar> listCalendars(String folder)
	{
		List<ICalendar> result = new ArrayList<ICalendar>();
		for (WorkdayCalendar c : m_calendars.values()) {
			if (folder == null || folder.equals(m_folders.get(c.getID()))) {
				result.add(c.copy());
			}
		}
		return result;
	}

	@Override
	public synchronized ICalendar getCalendarByID(String calendarID)
	{
		WorkdayCalendar c = m_calendars.get(calendarID);
		return c != null ? c.copy() : null;
	}

	/** Only the default calendar (alias null) has an alias here. */
	@Override
	public synchronized ICalendar getCalendarByAlias(String alias) throws CalendarException
	{
		return alias == null ? getCalendarByID(m_defaultID) : null;
	}

	@Override
	public synchronized String getDefaultCalendarID()
	{
		return m_defaultID;
	}

	@Override
	public synchronized void setDefaultCalendarID(String calendarID) throws CalendarException
	{
		if (calendarID != null && !m_calendars.containsKey(calendarID)) {
			throw new CalendarException("no calendar " + calendarID);
		}
		m_defaultID = calendarID;
	}

	/** Stores the calendar in the folder; a new calendar gets its ID here. */
	@Override
	public synchronized void storeCalendar(String folder, ICalendar calendar) throws CalendarException
	{
		WorkdayCalendar c = ((WorkdayCalendar) calendar).copy();
		if (c.getID() == null || c.getID().isEmpty()) {
			c.m_id = "calendar." + (m_nextID++);
			((WorkdayCalendar) calendar).m_id = c.m_id;
		}
		m_calendars.put(c.getID(), c);
		m_folders.put(c.getID(), folder);
	}

	@Override
	public synchronized void deleteCalendar(String calendarID) throws CalendarException
	{
		if (m_calendars.remove(calendarID) == null) {
			throw new CalendarException("no calendar " + calendarID);
		}
		m_folders.remove(calendarID);
		if (calendarID.equals(m_defaultID)) {
			m_defaultID = null;
		}
	}

	@Override
	public void close()
	{
	}
}
