/* Stand-in for the portal server's calendar system, Transport (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar;

/** How the calendar system is reached; the stand-in is always in process. */
public enum Transport
{
	INPROC
}
