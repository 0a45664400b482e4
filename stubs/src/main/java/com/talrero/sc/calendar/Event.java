/* Stand-in for the portal server's calendar system, Event (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

import java.io.Serializable;

/** An event of a calendar, with a type and a name. */
public abstract class Event implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String m_type;
	private final String m_name;

	protected Event(String type, String name)
	{
		m_type = type;
		m_name = name;
	}

	public String getType()
	{
		return m_type;
	}

	public String getName()
	{
		return m_name;
	}
}
