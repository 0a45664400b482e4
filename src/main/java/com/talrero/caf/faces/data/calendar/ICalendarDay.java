package com.talrero.caf.faces.data.calendar;

import java.util.Date;

/**
 * 
 * Interface that represents a calendar day
 *
 */
public interface ICalendarDay
{
    /**
     * Get the date for this day
     * @return the date
     */
    public Date getDay();
}
