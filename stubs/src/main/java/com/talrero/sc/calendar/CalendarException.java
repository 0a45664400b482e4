/* Stand-in for the portal server's calendar system, CalendarException (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

public class CalendarException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CalendarException(String message)
	{
		super(message);
	}
}
