package com.talrero.caf.faces.data.calendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 
 * Basic implementation for a Calendar Event Provider.
 * 
 * This class provides a way to filter events based on a
 * start and end date to display within a calendar.
 *
 */
public class CalendarEventProvider implements ICalendarEventProvider
{

    // instance attributes
    protected List<ICalendarEvent> m_eventList = null;
    /**
     * Cached output of the filter; it stays valid only while neither filter date changes, and both
     * setters null it to force a rebuild.
     */
    protected List<ICalendarEvent> m_filteredEventList = null;
    protected Date m_filterStartDate = null;
    protected Date m_filterEndDate = null;

    /**
     * Construct a CalendarEventProvider object
     */
    public CalendarEventProvider()
    {


    }

    /**
     * Construct a CalendarEventProvider object based on the
     * specified List of events
     * 
     * @param eventsList
     */
    public CalendarEventProvider(List<ICalendarEvent> eventsList)
    {
        // The caller's list is held by reference, not copied; if it is changed later, a cached
        // filtered list does not see the change.
        m_eventList = eventsList;
    }


    /**
     * Construct a CalendarEventProvider object based on the
     * specified array of events
     * 
     * @param eventsArray
     */
    public CalendarEventProvider(ICalendarEvent[] eventsArray)
    {
        // Arrays.asList is a fixed-size view backed by the array, so adding to or removing from
        // the returned event list throws.
        m_eventList = Arrays.asList(eventsArray);
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEventProvider#getEventList()
     */
    public List<ICalendarEvent> getEventList()
    {
        
        // With no filter set this returns m_eventList as is, which is null if no list was ever
        // given.
        List<ICalendarEvent> retList = Collections.emptyList();

        // do we filter the event list
        if (hasFilter())
        {
            // yes, use the filtered list
            retList = getFilteredEventList();
        }
        else
        {
            // no, use the original list
            retList = m_eventList;
        }
        return retList;
    }

    /**
     * Set the list of events maintained by this object
     * @param eventList the list of events
     */
    public void setEventList(List<ICalendarEvent> eventList)
    {
        // Replacing the list clears m_filteredEventList, so the filtered result is rebuilt
        // from the new list.
        m_eventList = eventList;
        m_filteredEventList = null;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEventProvider#setStartDate(java.util.Date)
     */
    public void setStartDate(Date startDate)
    {
        m_filterStartDate = startDate;
        // clear the filtered list
        m_filteredEventList = null;
    }

    /**
     * Get the filter start date for this object
     * @return the start date
     */
    public Date getStartDate()
    {
        return m_filterStartDate;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.calendar.ICalendarEventProvider#setEndDate(java.util.Date)
     */
    public void setEndDate(Date endDate)
    {
        m_filterEndDate = endDate;
        // clear the filtered list
        m_filteredEventList = null;
    }

    /**
     * Get the filter end date for this object
     * @return the end date
     */
    public Date getEndDate()
    {
        return m_filterEndDate;
    }

    /**
     * Convenience method to determine if this object
     * has a filter set
     * @return true if filter is set, false otherwise
     */
    protected boolean hasFilter()
    {
        // An end date on its own counts as a filter, yet filterCalendarEventList does nothing
        // without a start date, so that case yields an empty list rather than every event.
        return getStartDate() != null || getEndDate() != null;
    }

    /**
     * Return the filtered event list.  The list is
     * first created if required.
     * 
     * @return the filtered event list.
     */
    protected List<ICalendarEvent> getFilteredEventList()
    {
        if (m_filteredEventList == null)
        {
            // The empty list is assigned before filling, so a null input list or a null start date
            // caches an empty result.
            m_filteredEventList = new ArrayList<ICalendarEvent>();
            // filter the incoming list
            filterCalendarEventList(m_eventList, m_filteredEventList, getStartDate(), getEndDate());
        }
        return m_filteredEventList;
    }

    /**
     * Filter the input list of events and only return events 
     * that fall within the scope of startDate and endDate 
     * 
     * @param in the input list of events
     * @param out the output list of filtered events
     * @param startDate the start date for which to filter
     * @param endDate the end date for which to filter
     */
    public static void filterCalendarEventList(List<ICalendarEvent> in, List<ICalendarEvent> out, Date startDate, Date endDate)
    {
        // A null start date skips filtering completely, leaving out untouched, even when an end
        // date is set.
        if (in == null || startDate == null)
        {
            // there is no filter start date or no input list 
            // so don't filter
            return;
        }

        // using two different criteria for start/end date based on whether it is all day or not.
        // allDay: (filterEnd == null || event.start <= filterEnd)
        // non-allDay: (event.start >= filterStart && (filterEnd == null || event.start < filterEnd))
        //         OR: ((filterEnd == null || event.start <= filterEnd) && event.start >= filterStart)

        for (ICalendarEvent event : in)
        {
            // An event with a null start date makes the comparisons below throw a
            // NullPointerException.
            boolean include = false;
            // test the non-allDay include rules
            if (before_or_eq(startDate, event.getStartDate()) 
                    && (endDate == null || !before_or_eq(endDate, event.getStartDate())))
            {
                // First rule: start >= filter start and strictly < filter end, e.g. window 1st to
                // 8th takes an event on the 7th but not one on the 8th.
                include = true;
            }
            // test the allDay include rules
            if (endDate == null || after_or_eq(endDate, event.getStartDate()))
            {
                // Second rule lets the end bound be inclusive; timed events still have to start on
                // or after the filter start.
                if (!event.isAllDay())
                {
                    if (before_or_eq(startDate, event.getStartDate()))
                    {
                        include = true;
                    }
                }
                else
                {
                    // All-day events need only start on or before the filter end, so one that
                    // started before the window is still included.
                    include = true;
                }
            }
            if (include)
            {
                // Events are appended in input order; this method does not sort them.
                out.add(event);
            }
        }
    }

    private static boolean after_or_eq(Date d1, Date d2)
    {
        // Equality is tested through getTime() so that equal instants count regardless of the Date
        // subclass.
        return (d1.after(d2) || d1.getTime() == d2.getTime());
    }

    private static boolean before_or_eq(Date d1, Date d2)
    {
        return (d1.before(d2)  || d1.getTime() == d2.getTime());
    }


}
