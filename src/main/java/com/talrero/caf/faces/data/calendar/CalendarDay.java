package com.talrero.caf.faces.data.calendar;

import com.ibm.icu.util.Calendar;

import java.util.Date;

/**
 * 
 * Basic implementation of a calendar day.
 * This is largely a wrapper class for a java Date object
 * but ensures that the hours, minutes, seconds are set to zero.
 * This makes for faster sorting and comparisons
 *
 */
public class CalendarDay implements ICalendarDay
{

    // instance attributes
    protected Date m_date = null;

    /**
     * Construct a calendar day object
     *
     * @param calendar the calendar to use for naming conventions
     * @param date the date of the day object
     */
    public CalendarDay(Calendar calendar, Date date)
    {

        // first set the calendar to the given date/time
        calendar.setTime(date);

        // zero out the time of day and the hours
        calendar.set(Calendar.HOUR, 0);
        // MILLISECONDS_IN_DAY is set last so that it decides the time of day; a later HOUR would
        // bring back the minutes, seconds and AM/PM half of the given date.
        calendar.set(Calendar.MILLISECONDS_IN_DAY, 0); 

        // get the modified date.
        m_date = calendar.getTime();

    }

    /**
     * Get the date for this day
     * @see com.talrero.caf.faces.data.calendar.ICalendarDay#getDay()
     */
    public Date getDay()
    {
        // Every instance built from the same calendar day yields an equal Date, so days compare
        // and sort by time value alone.
        return m_date;
    }

}
