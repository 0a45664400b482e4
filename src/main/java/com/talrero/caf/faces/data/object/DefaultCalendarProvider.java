package com.talrero.caf.faces.data.object;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.calendar.CalendarDay;
import com.talrero.caf.faces.data.calendar.CalendarUnit;
import com.talrero.caf.faces.data.calendar.ICalendarDay;
import com.talrero.caf.faces.data.calendar.ICalendarProvider;

import java.util.Date;
import java.util.Locale;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * Implementation of the ICalendarProvider interface that uses presets to control
 * the presentation and filtering of the data.
 * <p />
 * This provider is most often configured using EL. The following map shows the corresponding
 * tag attributes and the expected format:
 * start="date" end="date" units="day|week|month|year" numUnits="1..n"
 * <p />
 * The provider may also be created programatically with one of the following paramters:
 * <li> the start date and locale
 * <li> the start and end dates and locale
 * <p />
 * May be overriden to provide customized behavior
 * <p />
 * Refer to {@link ICalendarProvider} for additional information
 */
public class DefaultCalendarProvider extends PageFlowScopeAdapter
    implements ICalendarProvider
{


  /**
   * Default constructor
   */
  public DefaultCalendarProvider()
  {
    // The field initializers run before the rest of this body, so m_calendar is still null here
    // and is built only after the locale and time zone are known.
    super();
    m_locale = Locale.getDefault();
    m_timeZone = TimeZone.getDefault();
    // Use the default timezone and locale for now
    m_calendar = Calendar.getInstance(
        m_timeZone, m_locale);
  }

  /**
   * Constructor
   */
  public DefaultCalendarProvider(Locale locale, TimeZone timeZone)
  {
    super();
    // Neither argument is checked for null; the calendar below is built straight from them.
    m_locale = locale;
    m_timeZone = timeZone;
    m_calendar = Calendar.getInstance(
        m_timeZone, m_locale);
  }

  /**
   * Constructor
   */
  public DefaultCalendarProvider(Date startDate, Locale locale,
      TimeZone timeZone)
  {
    this(locale, timeZone);
    // Assigned directly without calcUnitStartDate, so the time of day is kept until setStartDate
    // is called.
    m_startDate = startDate;
  }

  /**
   * Constructor
   */
  public DefaultCalendarProvider(Date startDate, Date endDate, Locale locale,
      TimeZone timeZone)
  {
    this(locale, timeZone);
    m_startDate = startDate;
    // The end date is stored as given, without being moved to the last millisecond of its day as
    // setEndDate would do.
    m_endDate = endDate;
  }

  /**
   * Init flag
   */
  protected boolean m_init = false;

  /**
   * The index of the current unit 0..n
   */
  protected int m_unitIndex = -1;

  /**
   * The index of the current day 0..(day count-1)
   */
  protected int m_dayIndex = -1;

  /**
   * The display units of this calendar
   */
  protected String m_units = null;

  /**
   * The start date. Units prior to this date will be disabled.
   * The time of this date will not be used (e.g. if this calendar
   * contains days is it will be set to midnight).
   */
  protected Date m_startDate = null;

  /**
   * The end date. Units after this date will be disabled.
   * The time of this date will not be used.
   */
  protected Date m_endDate = null;

  /**
   * The initial date on which the calendar will focus. The user
   * may adjust this date forwards or backwards.
   * The time of this date will not be used (e.g. if this calendar
   * displays days is it will be set to midnight).
   */
  protected Date m_initialDate = null;

  /**
   * The number of units to display at one time
   */
  protected int m_numUnits = 1;

  /**
   * The calendar unit for the current unit 0..n
   */
  protected CalendarUnit m_calendarUnit = null;

  /**
   * The calendar being used.
   */
  protected Calendar m_calendar = null;

  /**
   * The locale.
   */
  protected Locale m_locale = null;

  /**
   * The time zone
   */
  protected TimeZone m_timeZone = null;

  /**
   * The name used to identify a day
   */
  protected String m_dayVar = null;

  /**
   * Units - Day
   */
  public static final String UNIT_DAY = "day";

  /**
   * Units - Week
   */
  public static final String UNIT_WEEK = "week";

  /**
   * Units - Month
   */
  public static final String UNIT_MONTH = "month";

  /**
   * Units - Year
   */
  public static final String UNIT_YEAR = "year";

  /**
   * The value of eac day in miliseconds
   */
  protected static final long MS_IN_DAY = (1000 * 60 * 60 * 24);

  /**
   * Indicates if the provider has been initialized by calling initialize()
   * by the environment or not
   * @return true if the provider has been initialized initialized
   */
  public boolean isInitialized()
  {
    return m_init;
  }

  /**
   * The calling environment will initialize the data provider
   */
  public void initialize(String units, Date startDate, Date endDate,
      Date initialDate, int numDisplayUnits)
  {
    // Units must be set first because setStartDate and setInitialDate snap their dates to the
    // start of the unit returned by getUnits().
    setUnits(units);
    setNumUnits(numDisplayUnits);
    setStartDate(startDate);
    setEndDate(endDate);
    setInitialDate(initialDate);
    // Set last, so isInitialized() reports true only after every setter has run.
    m_init = true;
  }

  /**
   * Get the start date. Units prior to this date will be disabled.
   * The time of the returned date will be the first millisecond
   * of the period. If a start date was not explictly set the default
   * start date will be that for the previous unit, and it will be
   * used internally by getStartDate and returned directly.
   * @return the start date
   */
  public Date getStartDate()
  {
    if (m_startDate == null)
    {
      // The default is computed once and cached, so a provider created on one day keeps that day's
      // default start date.
      m_startDate = calcDefaultStartDate();
    }
    return m_startDate;
  }

  /**
   * Set the start date. The start date should be the first millisecond
   * of the period
   * @param date the start date
   */
  public void setStartDate(Date date)
  {
    m_startDate = date;
    if (date != null)
    {
      // Snapping depends on the current units, so a later setUnits call leaves this stored value
      // as it was.
      m_startDate = calcUnitStartDate(date);
    }
  }

  /**
   * Get the end date. Units after this date will be disabled.
   * If the end date is null, it defaults to the calendar's current
   * date moved to the maximum year the calendar supports.
   * @return the end date
   */
  public Date getEndDate()
  {
    // If no end date exists, use the maximum year of the calendar
    if (m_endDate == null)
    {
      // Only the year is changed; month, day and time stay as the shared calendar last left them,
      // so the result depends on the previous call that used m_calendar.
      m_calendar.set(Calendar.YEAR, m_calendar.getActualMaximum(Calendar.YEAR));
      m_endDate = m_calendar.getTime();
    }

    return m_endDate;
  }

  /**
   * Set the end date. The time of the provided date will be the last
   * millisecond of the day
   * @param date the end date
   */
  public void setEndDate(Date date)
  {
    if (date != null)
    {
      // The end date values we are interested in are the
      // ms....so we need to make sure it's max value
      m_calendar.setTime(date);
      // Forces the time to the last millisecond of the day, so a date that falls on the end day
      // still compares as not after the end.
      m_calendar.set(Calendar.MILLISECONDS_IN_DAY, m_calendar.getActualMaximum(Calendar.MILLISECONDS_IN_DAY));
      m_endDate = m_calendar.getTime();
    }
  }

  /**
   * Get the initial date on which the calendar will focus.
   * @return the initial date
   */
  public Date getInitialDate()
  {
    return m_initialDate;
  }

  /**
   * Set the initial date on which the calendar will focus.
   * @param date the initial date
   */
  public void setInitialDate(Date initialDate)
  {
    m_initialDate = initialDate;
    if (initialDate != null)
    {
      m_initialDate = calcUnitStartDate(initialDate);
    }
  }

  /**
   * Get the display units of this calendar. Defaults to month.
   *
   * @return the display units
   */
  public String getUnits()
  {
    if (m_units == null)
    {
      // Default units
      m_units = UNIT_MONTH;
    }
    return m_units;
  }

  /**
   * Set the display units of this calendar.
   *
   * @param units the display units
   */
  public void setUnits(String units)
  {
    m_units = units;
  }

  /**
   * Get the number of units to display at one time
   *
   * @return the number of units to display at one time
   */
  public int getNumUnits()
  {
    return m_numUnits;
  }

  /**
   * Set the number of units to display at one time
   *
   * @param units the number of units to display at one time
   */
  public void setNumUnits(int units)
  {
    m_numUnits = units;
  }

  /**
   * Returns the string form of the current row, or an empty
   * string if no row is available.
   *
   * @return the string form of the current row
   */
  public String toString()
  {
    String retVal = "";
    if (isRowAvailable())
    {
      Object row = getCurrentRow();
      if (row != null)
      {
        retVal = row.toString();
      }
    }

    return retVal;
  }

  /**
   * Return the number of days for the current unit
   * including all disabled days
   * @return the day count
   */
  public int getDayCount()
  {
    // Difference in miliseconds is the differene in dates
    long diffMs = getUnitEndDate().getTime() - getUnitStartDate().getTime();
    // Integer division floors the difference; for example, a month unit from the 1st at 00:00:00
    // to the 31st at 23:59:59 gives 30 whole days plus 1, which is 31.
    int days = (int) (diffMs / MS_IN_DAY) + 1;
    return days;
  }

  /**
   * Gets the unit start date
   *
   * @return The unit start date. The first ms of the unit.
   */
  public Date getUnitStartDate()
  {
    Date unitStart = null;
    if (m_unitIndex > -1)
    {
      // Every call recalculates from the start date on the shared m_calendar, overwriting whatever
      // state a caller had left in it.
      m_calendar.setTime(getStartDate());

      // Increment based on the unit index
      String displayUnits = getUnits();
      if (UNIT_DAY.equals(displayUnits))
      {
        m_calendar.add(Calendar.DAY_OF_YEAR, m_unitIndex);
      }
      else if (UNIT_WEEK.equals(displayUnits))
      {
        m_calendar.add(Calendar.WEEK_OF_YEAR, m_unitIndex);
      }
      else if (UNIT_MONTH.equals(displayUnits))
      {
        // Set to the first day of the month, then go forwards
        m_calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The day is set to 1 before adding months, so a start on the 31st cannot roll over into
        // the following month.
        m_calendar.add(Calendar.MONTH, m_unitIndex);

      }
      else if (UNIT_YEAR.equals(displayUnits))
      {
        // Set to the first day of the year, then go forwards
        m_calendar.set(Calendar.DAY_OF_YEAR, 1);
        m_calendar.add(Calendar.YEAR, m_unitIndex);

      }

      // The unit start time is the first ms of the unit
      m_calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);
      // Unknown units skip every branch, so the result is the start date at midnight whatever the
      // index.
      unitStart = m_calendar.getTime();
    }

    return unitStart;
  }

  /**
   * Gets the unit end date
   *
   * @return the unit end time
   */
  public Date getUnitEndDate()
  {
    Date unitEnd = null;
    // Both this method and getUnitStartDate return null when m_unitIndex is -1; getDayCount would
    // then throw a NullPointerException.
    if (m_unitIndex > -1)
    {
      // Set the calendar to the start of the current unit
      m_calendar.setTime(getUnitStartDate());

      // Increment and subtract based on the number of unit sizes
      String displayUnits = getUnits();
      if (UNIT_DAY.equals(displayUnits))
      {
        m_calendar.add(Calendar.DAY_OF_YEAR, getNumUnits() - 1);
      }
      else if (UNIT_WEEK.equals(displayUnits))
      {
        // Get the max days in a week and increment by one
        // less as we're starting with the first days
        int days = m_calendar.getActualMaximum(
            Calendar.DAY_OF_WEEK);
        // One week of a 7-day calendar with numUnits 2 adds 13 days, so the range covers two weeks
        // and ends at 00:00 of the last day.
        m_calendar.add(Calendar.DAY_OF_YEAR, (days * getNumUnits()) - 1);
      }
      else if (UNIT_MONTH.equals(displayUnits))
      {
        // Add the number of days in the month of the unit start
        // date, then subtract one second to get to the last
        // second of the previous day
        int days = m_calendar.getActualMaximum(
            Calendar.DAY_OF_MONTH);
        m_calendar.add(Calendar.DAY_OF_MONTH, days);
        // Only the month and year cases subtract a second, and they ignore numUnits, so a unit
        // always spans exactly one month or one year.
        m_calendar.add(Calendar.SECOND, -1);
      }
      else if (UNIT_YEAR.equals(displayUnits))
      {
        // Add the number of days in the year of the unit start
        // date, then subtract one second to get to the last
        // second of the previous day
        int days = m_calendar.getActualMaximum(
            Calendar.DAY_OF_YEAR);
        m_calendar.add(Calendar.DAY_OF_YEAR, days);
        m_calendar.add(Calendar.SECOND, -1);
      }

      unitEnd = m_calendar.getTime();
    }

    return unitEnd;

  }

  public Object[] getPropertyKeys()
  {
    Object row = getCurrentRow();
    if (row == null)
    {
      return null;
    }
    return ContentProviderUtils.getPropertyKeys(row);
  }

  public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
  {
    Object row = getCurrentRow();
    if (row == null)
    {
      // The literal "null" is used in the exception message so that a null key still gives a
      // readable message.
      throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString() : "null");
    }
    return ContentProviderUtils.getType(row, propertyKey);
  }

  public Object getValue(Object propertyKey) throws ELException,
      PropertyNotFoundException
  {
    if (!isRowAvailable())
    {
      // Unlike hasProperty, which returns false when no row is available, this method throws.
      throw new IllegalStateException();
    }
    Object row = getCurrentRow();
    return ContentProviderUtils.getValue(row, propertyKey);
  }

  public boolean hasProperty(Object propertyKey)
  {
    if (!isRowAvailable())
    {
      return false;
    }
    Object row = getCurrentRow();
    return ContentProviderUtils.hasProperty(row, propertyKey);
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.faces.model.DataModel#getRowCount()
   */
  public int getRowCount()
  {
    // A result of -1 means the units are not one of the four known values.
    int unitCount = -1;
    if (getEndDate() != null)
    {
      Date startDate = getStartDate();
      Date endDate = getEndDate();
      m_calendar.setTime(startDate);

      String displayUnits = getUnits();
      if (UNIT_DAY.equals(displayUnits))
      {
        // fieldDifference moves m_calendar forward toward the target, so m_calendar no longer
        // holds the start date afterwards. The count is inclusive, so the same start and end day
        // gives 1.
        unitCount = m_calendar.fieldDifference(
            endDate, Calendar.DAY_OF_YEAR) + 1;
      }
      else if (UNIT_WEEK.equals(displayUnits))
      {
        unitCount = m_calendar.fieldDifference(
            endDate, Calendar.WEEK_OF_YEAR) + 1;
      }
      else if (UNIT_MONTH.equals(displayUnits))
      {
        unitCount = m_calendar.fieldDifference(
            endDate, Calendar.MONTH) + 1;
      }
      else if (UNIT_YEAR.equals(displayUnits))
      {
        unitCount = m_calendar.fieldDifference(
            endDate, Calendar.YEAR) + 1;
      }
    }

    return unitCount;
  }

  /**
   * Gets the zero-relative index counting unit array elements
   * starting from the array configured by the start and end dates
   *
   * @return zero-relative index of current unit
   * @see javax.faces.model.DataModel#getRowIndex()
   */
  public int getRowIndex()
  {
    if (m_unitIndex < 0)
    {
      // Reading the index moves the cursor from -1 to 0, so this getter can make rows available.
      m_unitIndex = 0;
    }
    return m_unitIndex;
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.faces.model.DataModel#isRowAvailable()
   */
  public boolean isRowAvailable()
  {
    if (m_unitIndex < 0)
    {
      return false;
    }

    // A row is available when:
    // start date <= current unit start date <= end date
    Date start = getStartDate();
    Date end = getEndDate();
    // Only the start of the unit is checked, so a last unit that runs past the end date is still
    // reported as available.
    Date dateAtIndex = getUnitStartDate();

    // Break out if it's out of bounds
    if (dateAtIndex.before(start))
    {
      return false;
    }
    if (end != null && dateAtIndex.after(end))
    {
      return false;
    }

    return true;
  }

  /**
   * This method is identical to isRowAvailable()
   * @return true if the current unit is available
   */
  public boolean isUnitAvailable()
  {
    return isRowAvailable();
  }

  /**
   * Sets the current unit index
   */
  public void setUnitIndex(int unitIndex)
  {
    setRowIndex(unitIndex);
  }

  /**
   * Attempts to move the data provider forwards or backwards.
   * If the unit is out of bounds
   * it will cause isUnitAvailable() to return false.
   *
   * @param unitIndex
   *          zero-relative index of element going forwards or backwards
   *
   * @exception IllegalArgumentException
   *              if unitIndex is less than -1
   */
  public void setRowIndex(int unitIndex)
  {
    if (unitIndex < -1)
    {
      // -1 is allowed and means no current row.
      throw new IllegalArgumentException(
          String.valueOf(unitIndex));
    }

    m_unitIndex = unitIndex;

    // Reset the current unit in case needed
    m_calendarUnit = null;
  }

  /**
   * Get the name used to identify the day in a calendar day page
   * @return the name used to identify the day
   */
  public String getRowVariable()
  {
    if (m_dayVar == null)
    {
      // Defaults lazily to "day" when no variable name has been set.
      m_dayVar = "day";
    }
    return m_dayVar;
  }

  /**
   * Get the name used to identify the day in a calendar day page
   * @return the name used to identify the day
   */
  public String getUnitVariable()
  {
    return getRowVariable();
  }

  /**
   * For compatibility's sake
   * @return getRowCount
   */
  public int getUnitCount()
  {
    return getRowCount();
  }

  /**
   * Set the name used to identify the day in a calendar day page
   * @param var the name used to identify the day
   */
  public void setRowVariable(String var)
  {
    m_dayVar = var;
  }

  /**
   * Set the name used to identify the day in a calendar day page
   * @param var the name used to identify the day
   */
  public void setUnitVariable(String var)
  {
    setRowVariable(var);
  }

  /**
   * Get the current day of the current unit in navigation child
   * @return the current day
   */
  public ICalendarDay getCurrentDay()
  {
    ICalendarDay calendarDay = null;
    if (isRowAvailable() && m_dayIndex > -1)
    {
      m_calendar.setTime(getUnitStartDate());
      // The day index is not checked against getDayCount here, unlike in isDayAvailable.
      m_calendar.add(Calendar.DAY_OF_YEAR, m_dayIndex);
      Date dayDate = m_calendar.getTime();
      // CalendarDay receives the shared m_calendar, which later calls on this provider will move.
      calendarDay = new CalendarDay(m_calendar,
          dayDate);
    }

    return calendarDay;
  }

  /**
   * Verify that the current day for the current unit
   * will return a valid, enabled result.
   * @return true if the day is available
   */
  public boolean isDayAvailable()
  {
    boolean avail = false;
    if (isRowAvailable() && m_dayIndex > -1 &&
        m_dayIndex < getDayCount())
    {
      avail = true;
    }
    return avail;
  }

  /**
   * Set a specific, valid day for the current unit.
   * Note that this may only be used within a calendar day page.
   * <p />
   * If the index is out of range (dayIndex &lt; -1) then
   * it will be set to -1
   * @param dayIndex the day
   */
  public void setDayIndex(int dayIndex)
  {
    if (dayIndex < -1)
    {
      // Indexes below -1 are clamped to -1, whereas setRowIndex throws on them.
      dayIndex = -1;
    }
    m_dayIndex = dayIndex;
  }

  /**
   * Delegates to the implementation specific getCurrentUnit()
   * @return the current row
   */
  public Object getCurrentRow()
  {
    return getCurrentUnit();
  }

  /**
   * Get the current unit
   * @return the current unit
   */
  public CalendarUnit getCurrentUnit()
  {
    // Set the calendar unit to null whenever the 'cursor'
    // is moved

    if (m_calendarUnit == null)
    {
      // We need new start and end dates for this unit
      m_calendarUnit = new CalendarUnit(
          getUnitStartDate(), getUnitEndDate(),
          m_unitIndex, getUnits());
    }

    // Else simply return the cached calendar unit
    return m_calendarUnit;
  }

  /**
   * Calculate the corresponding unit index for the provided date
   * of the calendar. If the date is out of range the method will
   * return -1.
   * @param date the date
   */
  protected int calcIndexFromDate(Date date)
  {
    // Make sure the date is within the bounds of this calendar
    if (date == null || date.before(
        getStartDate()) || date.after(getEndDate()))
    {
      // Dates outside the start and end range, and null, give -1.
      return -1;
    }

    // Get the unit and determine the new index accordingly
    String unit = getUnits();
    m_calendar.setTime(getStartDate());
    int newIndex = -1;
    if (unit.equals(DefaultCalendarProvider.UNIT_DAY))
    {
      // fieldDifference counts whole field steps from the start to the target date, so a date in
      // the same unit as the start gives index 0.
      newIndex = m_calendar.fieldDifference(
          date, Calendar.DAY_OF_YEAR);
    }
    else if (unit.equals(DefaultCalendarProvider.UNIT_WEEK))
    {
      newIndex = m_calendar.fieldDifference(
          date, Calendar.WEEK_OF_YEAR);
    }
    else if (unit.equals(DefaultCalendarProvider.UNIT_MONTH))
    {
      newIndex = m_calendar.fieldDifference(
          date, Calendar.MONTH);
    }
    else if (unit.equals(DefaultCalendarProvider.UNIT_YEAR))
    {
      newIndex = m_calendar.fieldDifference(
          date, Calendar.YEAR);
    }

    return newIndex;
  }

  /**
   * Calculates the beginning date for the unit
   * containing the provided date
   * @param date the date
   * @return the date
   */
  protected Date calcUnitStartDate(Date date)
  {
    // The new value of the start date should be:
    // start of the unit
    // midnight
    Date unitStartDate = date;
    if (unitStartDate != null)
    {
      // Uses the shared calendar, so its time is overwritten as a side effect.
      m_calendar.setTime(unitStartDate);

      // The time should be set to the first ms of the day
      m_calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);

      // Set the day to the first day of its unit
      String displayUnits = getUnits();
      // Day units need only the time reset done above.
      if (!UNIT_DAY.equals(displayUnits))
      {
        if (UNIT_WEEK.equals(displayUnits))
        {
          // First day of week
          m_calendar.set(Calendar.DAY_OF_WEEK,
              m_calendar.getFirstDayOfWeek());
        }
        else if (UNIT_MONTH.equals(displayUnits))
        {
          // First day of month
          m_calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        else if (UNIT_YEAR.equals(displayUnits))
        {
          // First day of year
          m_calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
      }
      unitStartDate = m_calendar.getTime();
    }

    return unitStartDate;
  }

  /**
   * Gets the default start date: the start of the previous unit,
   * or the first day of the current month in the case of a day
   * @return the default start date
   */
  protected Date calcDefaultStartDate()
  {
    // Start from the current date
    m_calendar.setTime(new Date());

    // The time should be set to the first ms of the day
    m_calendar.set(Calendar.MILLISECONDS_IN_DAY, 0);

    ///
    // Set the calendar to the start of the current unit,
    // then work back one unit
    ///

    String displayUnits = getUnits();
    if (UNIT_DAY.equals(displayUnits))
    {
      // First day of month
      m_calendar.set(Calendar.DAY_OF_MONTH, 1);
    }
    else if (UNIT_WEEK.equals(displayUnits))
    {
      // First day of the previous week
      m_calendar.set(Calendar.DAY_OF_WEEK, m_calendar.getFirstDayOfWeek());
      // The calendar is set to the first day of the current week before going back one, which
      // gives the start of the previous week.
      m_calendar.add(Calendar.WEEK_OF_YEAR, -1);
    }
    else if (UNIT_MONTH.equals(displayUnits))
    {
      // First day of month
      m_calendar.set(Calendar.DAY_OF_MONTH, 1);
      m_calendar.add(Calendar.MONTH, -1);
    }
    else if (UNIT_YEAR.equals(displayUnits))
    {
      // First day of year
      m_calendar.set(Calendar.DAY_OF_YEAR, 1);
      m_calendar.add(Calendar.YEAR, -1);
    }

    return m_calendar.getTime();
  }

}
