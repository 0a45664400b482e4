/* Stand-in for the portal server's calendar system, ICalendarBuilder (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

public interface ICalendarBuilder
{
	IWorkdayCalendar createWorkdayCalendar(String name, String description, String timeZone);
}
