/* Stand-in for the portal server's calendar system, CalendarSystemFactory (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import com.talrero.sc.calendar.impl.CalendarSystem;

public class CalendarSystemFactory
{
	public static ICalendarSystem getCalendarSystem()
	{
		return CalendarSystem.get();
	}

	public static ICalendarSystem getCalendarSystem(Transport transport)
	{
		return CalendarSystem.get();
	}
}
