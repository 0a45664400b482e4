package com.talrero.caf.faces.component.table.html;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.calendar.CalendarEventProvider;
import com.talrero.caf.faces.data.calendar.CalendarUnit;
import com.talrero.caf.faces.data.calendar.ICalendarDay;
import com.talrero.caf.faces.data.calendar.ICalendarEvent;
import com.talrero.caf.faces.data.calendar.ICalendarEventProvider;
import com.talrero.caf.faces.data.calendar.ICalendarProvider;
import com.talrero.caf.faces.data.object.DefaultCalendarProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p>A calendar (a specialized data group) can display one or more time units,
 * including days, weeks, months, and years. It can optionally show events
 * for each time unit.</p>
 */
public class CalendarTable extends AsyncTable
{
    private static final long serialVersionUID = 1L;

	 /**
     * Unique component type.
     */
    public final static String TYPE = "com.talrero.caf.faces.table.Calendar";

    //======================================================================
    //== Public Constants
    //======================================================================

    /** Component family. */
    public static final String FAMILY = "com.talrero.caf.faces.table.Calendar";
    
    /** Default display units. */
    public static final String DEFAULT_DISPLAY_UNITS = "month";
    /** Days unit display value. */
    public static final String UNIT_DAY = "day";
    /** Week unit display value. */
    public static final String UNIT_WEEK = "week";
    /** Month unit display value. */
    public static final String UNIT_MONTH = "month";
    /** Year unit display value. */
    public static final String UNIT_YEAR = "year";
	
	/**
     * Constants for properties not covered by the standard ones.  Note that this
     * does not include any standard table properties, which are separately kept
     * by the parent <code>DataTable</code>.
     */
    enum PropertyKeys {
        /**
         * These keys are local to this class; table keys from the parent enum are stored under
         * their own names.
         */
        calendarStartDate, calendarEndDate, allDay, displayUnits, dayVar, eventVar,
        initialDate, events
    }

	// Overrides
	@Override
	public String getFamily() {
		 return FAMILY;
	}
	
	//======================================================================
    //== Private Members
    //======================================================================
	protected transient CalendarContext         m_calendarContext = null;      // Current calendar context.
	/**
	 * Transient caches, rebuilt on demand after deserialization and dropped by clearContent.
	 */
	protected transient ICalendarEventProvider  m_eventProvider = null;     // Calendar event provider.

	/**
     * <p>Sets the date range to use in the calendar display. Attributes
     * "displayUnits", "calendarStartDate", "calendarEndDate", "ContentProvider",
     * and "initialDate" are coordinated only at the time the first row of data
     * is queried during render. If "calendarStartDate" and "calendarEndDate"
     * are unset, the date range begins populated with the specified "initialDate"
     * or the current date if that is unset, and enough days populated be before
     * and after that date to fill the current "displayUnits" and number of rows.</p>
     * @return Start date for generating content.
     */
    public Date getCalendarStartDate()
    {
        return (Date) getStateHelper().eval(PropertyKeys.calendarStartDate, null);
    }

    /**
     * <p>See {@link #getCalendarEndDate}</p>
     * @param startDate Start date to display.
     * @see #getCalendarEndDate()
     */
    public void setCalendarStartDate(Date startDate)
    {
        getStateHelper().put(PropertyKeys.calendarStartDate, startDate);
    }

    /**
     * <p>Sets the date range to use in the calendar display. Attributes
     * "displayUnits", "calendarStartDate", "calendarEndDate", "ContentProvider",
     * and "initialDate" are coordinated only at the time the first row of data
     * is queried during render. If "calendarStartDate" and "calendarEndDate"
     * are unset, the date range begins populated with the specified "initialDate"
     * or the current date if that is unset, and enough days populated be before
     * and after that date to fill the current "displayUnits" and number of rows.</p>
     * @return End date for generating content.
     */
    public Date getCalendarEndDate()
    {
        return (Date) getStateHelper().eval(PropertyKeys.calendarEndDate, null);
    }

    /**
     * <p>See {@link #getCalendarStartDate()}</p>
     * @see #getCalendarStartDate()
     * @param endDate End date to display.
     */
    public void setCalendarEndDate(Date endDate)
    {
        getStateHelper().put(PropertyKeys.calendarEndDate, endDate);
    }

    /**
     * <p>If the calendar is set for an event provider, this determines if
     * an "All Day" time line is displayed.</p>
     * @return True if "All Day" events are to be shown; False if not.
     */
    public Boolean getAllDay()
    {
        return (Boolean) getStateHelper().eval(PropertyKeys.allDay, Boolean.FALSE);
    }

    /**
     * <p>See {@link #getAllDay}</p>
     * @param allDay True if to show the All Day event line.
     * @see #getAllDay()
     */
    public void setAllDay(Boolean allDay)
    {
        getStateHelper().put(PropertyKeys.allDay, allDay);
    }

    /**
     * <p>Sets display units for the calendar. Default is "UNIT_MONTH". Legal values
     * are {@link #UNIT_DAY}, {@link #UNIT_MONTH}, {@link #UNIT_WEEK}, {@link #UNIT_YEAR}.</p>
     * @return Display units for the calendar.
     */
    public String getDisplayUnits()
    {
        return (String) getStateHelper().eval(PropertyKeys.displayUnits, DEFAULT_DISPLAY_UNITS);
    }

    /**
     * <p>See {@link #getDisplayUnits}.</p>
     * @param units Units to view, which can be {@link #UNIT_DAY}, {@link #UNIT_WEEK},
     *  {@link #UNIT_MONTH}, or {@link #UNIT_YEAR}
     * @see #getDisplayUnits()
     */
    public void setDisplayUnits(String units)
    {
        getStateHelper().put(PropertyKeys.displayUnits, units);
    }

    /**
     * <p>Sets initial date for the calendar.</p>
     * @return Initial date to display.
     */
    public Date getInitialDate()
    {
        return (Date) getStateHelper().eval(PropertyKeys.initialDate, null);
    }

    /**
     * <p>See{@link #getInitialDate}.</p>
     * @param initialDate Initial date to view.
     * @see #getInitialDate()
     */
    public void setInitialDate(Date initialDate)
    {
        getStateHelper().put(PropertyKeys.initialDate, initialDate);
    }

    /** 
     * Clear the cached content and event providers.
     */
    @Override
    protected void clearContent()
    {
    	// Both the table content provider and the event provider are dropped.
    	content = null;
    	m_eventProvider = null;
    }

    /**
     * Return the calendar provider for this calendar. If value binding is not a provider,
     * this will return <code>NULL</code>.
     * @return Calendar provider for control if existing, or <code>NULL</code> if not.
     */
    protected ICalendarProvider getCalendarProvider()
    {
        ITableContentProvider prov = getContentProvider();
        // A non-calendar provider yields null, so callers that dereference the result need an
        // ICalendarProvider value.
        if ((prov == null) || ! (prov instanceof ICalendarProvider))
            return null;
        
        ICalendarProvider calProv = (ICalendarProvider) prov;
        // Initialization happens once, when the provider is first reached, with the attribute
        // values current at that moment.
        if (! calProv.isInitialized())
            calProv.initialize(getDisplayUnits(), getCalendarStartDate(), getCalendarEndDate(), getInitialDate(), getRows());
        
        return calProv;
    }

    /**
     * Return content for this calendar. If the calendar value is not set, a provider
     * is created using the user's locale and time zone.
     * @return Content provider for the calendar.
     */
    @Override
    public ITableContentProvider getContentProvider()
    {
        if (content != null)
            return content;

        // A value that is neither null nor a calendar provider leaves content null, and null is
        // then returned.
        Object current = getValue();
        if (current == null)
        {
            Locale   locale = DateUtils.getUserLocale(getFacesContext());
            // The zone is looked up again by id to obtain an ICU TimeZone from the user's zone.
            TimeZone tz = TimeZone.getTimeZone(DateUtils.getUserTimeZone(getFacesContext()).getID());
            content = new DefaultCalendarProvider(locale, tz);
        }
        else if (current instanceof ICalendarProvider)
        {
            content = (ICalendarProvider) current;
        }
        // Providers given as the value are initialized here too if they have not been already.
        if (content instanceof ICalendarProvider)
        {
            ICalendarProvider calProv = (ICalendarProvider) content;
            if (!calProv.isInitialized())
            {
                calProv.initialize(getDisplayUnits(), getCalendarStartDate(), getCalendarEndDate(), getInitialDate(), getRows());
            }
        }
        
        return content;
    }

    /**
     * <p>Calendar events can be supplied for the calendar. It can contain
     * an implementation of the {@link ICalendarEventProvider} interface
     * or an object which can be used to construct one (such as a list of events).</p>
     * @return List of calendar events for calendar.
     * @see ICalendarEvent
     * @see #getCalendarEventProvider()
     */
    public Object getEvents()
    {
        return getStateHelper().eval(PropertyKeys.events, null);
    }

    /**
     * <p>See{@link #getEvents}.</p>
     * @param events Events for event provider.
     * @see #getEvents()
     */
    public void setEvents(Object events)
    {
        getStateHelper().put(PropertyKeys.events, events);
    }

    /**
     * <p>Returns the event provider for this calendar, creating it from
     * {@link #getEvents()} if needed.</p>
     * @return Calendar event provider.
     */
    public ICalendarEventProvider getCalendarEventProvider()
    {
    	if (m_eventProvider == null)
    	{
    		// Create if needed.
    		Object events = getEvents();
    		// No events gives an empty provider, so callers never get null for that case.
    		if (events == null)
    		{
    			m_eventProvider = new CalendarEventProvider();
    		}
    		else if (events instanceof ICalendarEventProvider)
    		{
    			m_eventProvider = (ICalendarEventProvider) events;
    		}
    		else if (events instanceof List)
    		{
    			// Unchecked: the list is assumed to hold calendar events.
    			List<ICalendarEvent> eventList = (List<ICalendarEvent>) events;
				// A value of any other type leaves the provider null, and getEventCount then
				// throws NullPointerException.
				m_eventProvider = new CalendarEventProvider(eventList);
    		}
    	}
    	
    	return m_eventProvider;
    }
    
    /**
     * Get list of events for the specified range
     * @param startDate Range start date.
     * @param endDate Range end date.
     * @return List of events in range.
     */
    public List<ICalendarEvent> getEventsInRange(Date startDate, Date endDate)
    {
        ICalendarEventProvider prov = getCalendarEventProvider();
        if (prov != null)
        {
            List<ICalendarEvent> out = new ArrayList<ICalendarEvent>();
            // Events are copied into a new list, so the caller can change it without touching the
            // provider.
            CalendarEventProvider.filterCalendarEventList(prov.getEventList(), out, startDate, endDate);
            return out;
        }
        
        return Collections.emptyList();
    }
    
    /**
     * Return the number of rows to display. Note that number of rows is always at least 1.
     */
    @Override
    public int getRows()
    {
        int numRows = super.getRows();
        // Zero or negative row counts are raised to 1, so the provider is never initialized with
        // fewer than one row.
        if (numRows < 1)
            numRows = 1;
        return numRows;
    }
    
    /**
     * Set row index for next row.
     */
    @Override
    public void setRowIndex(int rowIndex)
    {
        super.setRowIndex(rowIndex);
    }
    
    /**
     * Set the index of the next day for the calendar.
     * @param dayIndex New row index.
     */
    public void setDayIndex(int dayIndex)
    {
        ICalendarProvider content = getCalendarProvider();
        // Throws NullPointerException when the content is not a calendar provider.
        content.setDayIndex(dayIndex);
        
        String var = getDayVar();
        // The day variable is set whenever a day variable name is available.
        if (var != null)
        {
            Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();

            // Restore?
            if (dayIndex == -1)
            {
                requestMap.remove(getDayVar());
            }
            else
            {
                // When the index lands past the data, the variable is removed so stale day data is
                // not left behind.
                if (isRowAvailable())
                    requestMap.put(getDayVar(), getRowData());
                else
                    requestMap.remove(getDayVar());
            }
        }
    }

    /**
     * Each event can be stored in the "eventVar" property so it can be
     * used as a variable for the duration of the event.
     * @param event Event or <code>NULL</code> to clear
     */
    public void setCurrentEvent(ICalendarEvent event)
    {
        String eventVar = getEventVar();
        // With no event variable name, nothing is published into the request map.
        if (eventVar != null)
        {
            Map<String, Object> requestMap = getFacesContext().getExternalContext().getRequestMap();

            // Restore?
            if (event == null)
            {
                requestMap.remove(eventVar);
            }
            else
            {
                requestMap.put(eventVar, event);
            }
        }
    }
    
    /**
     * Get the current day from the calendar provider.
     * @return Current day, or <code>NULL</code> if no day is available.
     */
    public ICalendarDay getDay()
    {
        // Only read at time of access
        ICalendarDay day = null;
        // The provider is looked up on each call, so the day reflects its current position.
        if (getCalendarProvider().isDayAvailable())
            day = getCalendarProvider().getCurrentDay();
        return day;
    }

    /** 
     * Return the current row.
     * @return {@link CalendarUnit} for current unit
     */
    public Object getCurrentRow()
    {
        return getCurrentUnit();
    }

    /** 
     * Return the current row. This is the CalendarUnit, which represents a week or a month.
     * The DataGroup table control always presents the calendar one row (unit) element at
     * a time.
     * <p>If the row is not available, this returns <code>NULL</code>.</p>
     * @return CalendarUnit for current row
     */
    public CalendarUnit getCurrentUnit()
    {
        // Undefined if not available. 
        CalendarUnit unit = null;
        // Outside a valid row the provider is not asked, so callers get null rather than an error.
        if (isRowAvailable())
        {
            unit = (CalendarUnit) getCalendarProvider().getCurrentRow();
        }
        
        return unit;
    }
 
    /**
     * Return the number of events tracked for this calendar
     * @return Number of events
     */
    public int getEventCount()
    {
        // Counts every event held by the provider, not just those in the visible range.
        return getCalendarEventProvider().getEventList().size();
    }
    
    /**
     * Return the unit start date for the current row from the calendar provider.
     * @return Row start date, <code>NULL</code> if isRowAvailable is false
     */
    public Date getUnitStartDate()
    {
        // Undefined if not available. 
        Date date = null;
        if (isRowAvailable())
        {
            date = getCalendarProvider().getUnitStartDate();
        }
        
        return date;
    }

    /**
     * Return the unit end date for the current row from the calendar provider.
     * @return Row end date, <code>NULL</code> if isRowAvailable is false
     */
    public Date getUnitEndDate()
    {
        // Undefined if not available. 
        Date date = null;
        if (isRowAvailable())
        {
            date = getCalendarProvider().getUnitEndDate();
        }
        
        return date;
    }
    
    /**
     * Return whether a day is available at the calendar provider's current position.
     * @return <code>True</code> if a day is available
     */
    public boolean isDayAvailable()
    {
        return getCalendarProvider().isDayAvailable();
    }
    
    /**
     * Return local context for the table, based on the user's locale and time zone.
     * @return Calendar context for the table.
     */
    public CalendarContext getCalendarContext()
    {
        if (m_calendarContext == null)
        {
            Locale locale = DateUtils.getUserLocale(getFacesContext()); 
           
            TimeZone tz = TimeZone.getTimeZone(DateUtils.getUserTimeZone(getFacesContext()).getID());
            final String tzID = tz.getID();
            // A plain GMT zone without an offset falls back to the server's default time zone.
            if (tzID.contains("GMT") && !tzID.contains("+") && !tzID.contains("-"))
            {
                tz = TimeZone.getDefault();
            }

            // Built once per component instance; later changes to the user's locale or zone are
            // not picked up.
            m_calendarContext = new CalendarContext(locale, tz);
        }
        
        return m_calendarContext;
    }
    
    /**
     * This formats the input date according to the specified locale.
     * @param locale Locale to format with.
     * @param format Format to use for input date (see {@link java.text.SimpleDateFormat}).
     * @param date Date to format.
     * @return Formatted string for the date value.
     */
    public static String formatDate(Locale locale, String format, Date date)
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; a null
        // or bad pattern throws.
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        return formatter.format(date);
    }

    /**
     * Get the request variable name bound for the current day. Default is "day".
     * @return Variable used to hold current day in request context.
     */
    public String getDayVar()
    {
        return (String) getStateHelper().eval(PropertyKeys.dayVar, "day");
    }

    /**
     * Set the request variable name bound for the current day.
     * @param dayVar Variable used to hold current day in request context.
     */
    public void setDayVar(String dayVar)
    {
        getStateHelper().put(PropertyKeys.dayVar, dayVar);
    }

    /**
     * Get the name bound for the current event. This can be
     * used to get components on the day table. {@link ICalendarEvent}
     * is used as the var bound for each row.
     * @return Variable used to hold current event in request context.
     */
    public String getEventVar()
    {
        return (String) getStateHelper().eval(PropertyKeys.eventVar, "event");
    }

    /**
     * Set the name bound for the current event. This can be
     * used to get components on the day table. {@link ICalendarEvent}
     * is used as the var bound for each row.
     * @param eventVar Variable used to hold current event in request context.
     */
    public void setEventVar(String eventVar)
    {
        getStateHelper().put(PropertyKeys.eventVar, eventVar);
    }
    
    /**
     * Holds an instance of calendar for a fixed timezone.
     */
	public class CalendarContext
	{
		protected Calendar  	m_calendar   = null;
        protected Locale        m_locale   = null;
        protected TimeZone      m_timeZone = null;
        protected java.util.TimeZone    m_javaTimeZone = null;
        
        public CalendarContext(Locale locale, TimeZone timeZone)
        {
            m_locale   = locale;
            m_timeZone = timeZone;

            // Use the calendar implementation for the locale.
            m_calendar = Calendar.getInstance(timeZone, locale);
        }
		
		public Calendar getCalendar()
		{
			return m_calendar;
		}

		public Locale getLocale()
        {
            return m_locale;
        }

        public TimeZone getTimeZone()
        {
            return m_timeZone;
        }

        
        
        public java.util.TimeZone getJavaTimeZone()
		{
			if (m_javaTimeZone == null)
			{
                // Converted lazily by id and cached; an id unknown to the JDK maps to GMT there.
                m_javaTimeZone = java.util.TimeZone.getTimeZone(m_timeZone.getID());
			}
			return m_javaTimeZone;
		}
	}
	
}
