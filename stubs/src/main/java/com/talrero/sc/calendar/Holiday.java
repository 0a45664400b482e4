/* Stand-in for the portal server's calendar system, Holiday (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import java.util.Date;

/** Whole days off from the start date, for the given number of days. */
public class Holiday extends PeriodEvent
{
	private static final long serialVersionUID = 1L;
	private final int m_duration;

	public Holiday(String name, Date start, int duration)
	{
		super("holiday", name, start, new Date(start.getTime() + duration * 86400000L));
		m_duration = duration;
	}

	public int getDuration()
	{
		return m_duration;
	}
}
