/* Stand-in for the portal server's calendar system, IWorkdayCalendar (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import java.util.List;

public interface IWorkdayCalendar extends ICalendar
{
	String getTimeZone();

	void setTimeZone(String timeZone);

	List<Workday> getWorkdays();

	/** The periods off (holidays and other period events). */
	List<Event> getEvents();
}
