package com.talrero.caf.faces.data.calendar;

import java.util.Date;

/**
 * 
 * Basic implementation of a calendar event
 *
 */
public class CalendarEvent implements ICalendarEvent
{

    // instance attributes
    private Date m_startDate = null;
    /**
     * Only the start date is private; subclasses reach it through the accessors, while the other
     * fields are open to them directly.
     */
    protected Date m_endDate = null;
    protected boolean m_allDay = false;
    protected String m_eventHeader = null;
    protected String m_eventBody = null;
    /**
     * Nothing in this class reads or writes the style field; create() leaves it null.
     */
    protected String m_eventStyle = null;
    protected String m_eventType = null;

    /**
     * Construct an (empty) calendar event
     */
    protected CalendarEvent()
    {
    
    }

    /**
     * Factory method to create a CalendarEvent object and
     * initialize it with the suppled parameters.
     * 
     * @param start the event start date
     * @param end the event end date
     * @param allDay boolean, if true, the event takes place all day (so only show the date value,
     * not the time component.  If false, show only the time component
     * @param header the event header
     * @param body the event body
     * @param type the event type
     * @return the new calendar object
     */
    public static CalendarEvent create(Date start, Date end, boolean allDay, String header, String body, String type)
    {
        // Every argument is stored as given, with no null check and no test that end follows
        // start.
        CalendarEvent event = new CalendarEvent();
        event.setStartDate(start);
        event.setEndDate(end);
        event.setAllDay(allDay);
        event.setEventHeader(header);
        event.setEventBody(body);
        event.setEventType(type);
        return event;
    }

    /**
     * Set the starting date for the event
     *
     * @param _startDate
     */
    public void setStartDate(Date _startDate)
    {
        // The Date is kept by reference, so a caller changing it later also changes this event's
        // place in sorting and filtering.
        this.m_startDate = _startDate;
    }

    public Date getStartDate()
    {
        return m_startDate;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEvent#getEndDate()
     */
    public Date getEndDate()
    {
        return m_endDate;
    }

    /**
     * Set the ending date for this event
     *
     * @param date 
     */
    public void setEndDate(Date date)
    {
        m_endDate = date;
    }
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEvent#isAllDay()
     */
    public boolean isAllDay()
    {
        return m_allDay;
    }
    /**
     * Set the flag if this event starts/ends at a specific time
     * or if it takes place all day.
     * 
     * @param day if true, the event takes place all day (so only show the date value,
     * not the time component.  If false, show only the time component
     */
    public void setAllDay(boolean day)
    {
        m_allDay = day;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEvent#getEventBody()
     */
    public String getEventBody()
    {
        return m_eventBody;
    }

    /**
     * Set the body text of the event
     * 
     * @param body
     */
    public void setEventBody(String body)
    {
        m_eventBody = body;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEvent#getEventHeader()
     */
    public String getEventHeader()
    {
        return m_eventHeader;
    }

    /**
     * Set the text for the event header
     * 
     * @param header
     */
    public void setEventHeader(String header)
    {
        m_eventHeader = header;
    }
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEvent#getEventType()
     */
    public String getEventType()
    {
        return m_eventType;
    }

    /**
     * Set the event type
     *
     * @param type
     */
    public void setEventType(String type)
    {
        m_eventType = type;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(ICalendarEvent that)
    {
        // check if the start dates are equal
        if (this.getStartDate() == null && that.getStartDate() == null)
        {
            // both start dates are null, so indicate equality
            return 0;
        }
        else if (this.getStartDate() == null)
        {
            // this start date is null, but not that
            // so that is greater that this
            return -1;
        }
        else if (that.getStartDate() == null)
        {
            // this start date isn't null, but that one is
            // so this is greater than that
            return 1;
        }
        // Ordering is by start date first, then end date, with a null date sorting before any
        // non-null one; for example, starts of 9:00 and 10:00 give a negative result whatever the
        // end dates are.
        int result = this.getStartDate().compareTo(that.getStartDate());
        // Header, body, type and the all-day flag play no part in ordering, so two distinct events
        // with the same start and end compare as 0.
        if (result != 0)
        {
            // one of the start dates is greater than the other
            // so return the difference
            return result;
        }

        // at this point, the two dates start at the same time
        
        // check if the end dates are equal
        if (this.getEndDate() == null && that.getEndDate() == null)
        {
            // both end dates are null, so indicate equality
            return 0;
        }
        else if (this.getEndDate() == null)
        {
            // this end date is null, but not that
            // so that is greater that this
            return -1;
        }
        else if (that.getEndDate() == null)
        {
            // this end date isn't null, but that one is
            // so this is greater than that
            return 1;
        }
        
        // return the difference of this end date from that end date
        return this.getEndDate().compareTo(that.getEndDate());

    }

}
