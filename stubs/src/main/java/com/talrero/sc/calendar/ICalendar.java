/* Stand-in for the portal server's calendar system, ICalendar (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

public interface ICalendar
{
	String getID();

	String getName();
}
