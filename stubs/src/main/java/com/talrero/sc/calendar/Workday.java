/* Stand-in for the portal server's calendar system, Workday (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import java.io.Serializable;

/** The working hours of one day of the week (java.util.Calendar day numbers). */
public class Workday implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final int m_day;
	private final int m_startHour;
	private final int m_startMinute;
	private final int m_endHour;
	private final int m_endMinute;

	public Workday(int day, int startHour, int startMinute, int endHour, int endMinute)
	{
		m_day = day;
		m_startHour = startHour;
		m_startMinute = startMinute;
		m_endHour = endHour;
		m_endMinute = endMinute;
	}

	public int getDay()
	{
		return m_day;
	}

	public int getStartHour()
	{
		return m_startHour;
	}

	public int getStartMinute()
	{
		return m_startMinute;
	}

	public int getEndHour()
	{
		return m_endHour;
	}

	public int getEndMinute()
	{
		return m_endMinute;
	}
}
