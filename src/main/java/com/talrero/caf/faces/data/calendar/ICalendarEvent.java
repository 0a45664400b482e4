package com.talrero.caf.faces.data.calendar;

import java.util.Date;

/**
 * 
 * Interface which represents a calendar event
 *
 */
public interface ICalendarEvent extends Comparable<ICalendarEvent>
{

    /**
     * Get the beginning date for this calendar event
     * @return the starting Date
     */
    public abstract Date getStartDate();

    /**
     * Get the ending date for this calendar event
     * @return the ending Date
     */
    public abstract Date getEndDate();

    /**
     * Does this calendar event occur all day (no specific time)
     * @return true if this event occurs all day, false if the it has a specific time
     * interval (start/end)
     */
    public abstract boolean isAllDay();

    /**
     * Get the body text of the event
     * @return the body text
     */
    public abstract String getEventBody();

    /**
     * Get the header text of the event
     * @return the header text
     */
    public abstract String getEventHeader();

    /**
     * Get the event type for this event (e.g. "event" or "deadline")
     * @return the event type as a string
     */
    public abstract String getEventType();

}
