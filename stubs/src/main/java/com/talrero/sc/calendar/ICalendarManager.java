/* Stand-in for the portal server's calendar system, ICalendarManager (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import java.util.List;

public interface ICalendarManager extends AutoCloseable
{
	List<ICalendar> listCalendars(String folder) throws CalendarException;

	/** The calendar with the ID, or null. */
	ICalendar getCalendarByID(String calendarID);

	/** The calendar with the alias; a null alias names the default calendar. */
	ICalendar getCalendarByAlias(String alias) throws CalendarException;

	String getDefaultCalendarID() throws CalendarException;

	void setDefaultCalendarID(String calendarID) throws CalendarException;

	void storeCalendar(String folder, ICalendar calendar) throws CalendarException;

	void deleteCalendar(String calendarID) throws CalendarException;

	@Override
	void close() throws CalendarException;
}
