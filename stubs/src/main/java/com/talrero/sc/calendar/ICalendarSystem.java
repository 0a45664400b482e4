/* Stand-in for the portal server's calendar system, ICalendarSystem (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

public interface ICalendarSystem
{
	ICalendarManager getCalendarManager();

	ICalendarBuilder getCalendarBuilder();
}
