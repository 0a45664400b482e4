/* Stand-in for the portal server's calendar system, PeriodEvent (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import java.util.Date;

/** An event from a start to an end date: time off in a workday calendar. */
public class PeriodEvent extends Event
{
	private static final long serialVersionUID = 1L;
	private final Date m_start;
	private final Date m_end;

	public PeriodEvent(String type, String name, Date start, Date end)
	{
		super(type, name);
		m_start = start;
		m_end = end;
	}

	public Date getStartDate()
	{
		return m_start;
	}

	public Date getEndDate()
	{
		return m_end;
	}
}
