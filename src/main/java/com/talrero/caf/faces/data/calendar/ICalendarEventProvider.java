package com.talrero.caf.faces.data.calendar;

import java.util.Date;
import java.util.List;

/**
 * 
 * Interface representing a calendar event provider.
 * Basically, a provider for ICalendarEvent objects
 *
 */
public interface ICalendarEventProvider
{
    /**
     * Get the list of calendar events from this provider
     * @return list of ICalendarEvent objects
     */
    public List<ICalendarEvent> getEventList();

    /**
     * Set the starting date for the desired event list
     * 
     * @param startDate starting date for the event list
     */
    public void setStartDate(Date startDate);

    /**
     * Set the ending date for the desired event list
     * 
     * @param endDate ending date for the event list
     */
    public void setEndDate(Date endDate);
}
