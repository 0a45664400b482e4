/* Stand-in for the portal server's calendar system, WorkdayCalendar (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar.impl;

import com.talrero.sc.calendar.Event;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.Workday;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkdayCalendar implements IWorkdayCalendar, Serializable
{
	private static final long serialVersionUID = 1L;
	String m_id;
	private String m_name;
	private String m_timeZone;
	private final List<Workday> m_workdays = new ArrayList<Workday>();
	private final List<Event> m_events = new ArrayList<Event>();

	public WorkdayCalendar(String name, String timeZone)
	{
		m_name = name;
		m_timeZone = timeZone;
	}

	WorkdayCalendar copy()
	{
		WorkdayCalendar c = new WorkdayCalendar(m_name, m_timeZone);
		c.m_id = m_id;
		c.m_workdays.addAll(m_workdays);
		c.m_events.addAll(m_events);
		return c;
	}

	@Override
	public String getID()
	{
		return m_id;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	@Override
	public String getTimeZone()
	{
		return m_timeZone;
	}

	@Override
	public void setTimeZone(String timeZone)
	{
		m_timeZone = timeZone;
	}

	@Override
	public List<Workday> getWorkdays()
	{
		return m_workdays;
	}

	@Override
	public List<Event> getEvents()
	{
		return m_events;
	}
}
