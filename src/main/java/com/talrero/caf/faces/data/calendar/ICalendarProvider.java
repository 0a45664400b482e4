package com.talrero.caf.faces.data.calendar;

import com.talrero.caf.faces.data.ITableContentProvider;

import java.util.Date;

/**
 * 
 *  This interface represents the provider for a simple
 *  calendar model that enables the formation of a calendar
 *  (or portions of a calendar) by day, week, month, or year.
 *
 */
public interface ICalendarProvider extends ITableContentProvider
{

    /**
     * Return whether or not this model has been initialized
     * @return true if the calendar is initialized
     */
    public boolean isInitialized();

    /**
     * Initialize this object with the supplied parameters
     * 
     * @param units the units of the calendar being displayed
     * @param initialDate the initial date for this model
     * @param startDate the start date for this model
     * @param endDate the end date for this model
     * @param numUnits the number of units to be used when moving forward/backward
     * by the "unit" rather that by day.
     */
    public void initialize(String units, Date initialDate, Date startDate, Date endDate, int numUnits);

    /**
     * Get the starting date of the calendar being displayed
     * @return the starting date
     */
    public Date getStartDate();

    /**
     * Set the starting date of the calendar's display
     * @param startDate the starting date to use
     */
    public void setStartDate(Date startDate);

    /**
     * Get the ending date of the calendar
     * @return a Date object representing the ending date
     */
    public Date getEndDate();

    /**
     * Set the ending date of calendar to use
     * @param endDate the date to set
     */
    public void setEndDate(Date endDate);

    /**
     * Get the initial date that this model is focused upon
     * 
     * NOTE: the "initial" date object might get adjusted to mark the beginning
     * of the unit (e.g. beginning of a week or month)
     * 
     * @return the initial Date object
     */
    public Date getInitialDate();

    /**
     * Set the initial date for this model
     * @param initialDate initial date to set
     */
    public void setInitialDate(Date initialDate);

    /**
     * Get the units of this calendar model
     * 
     * e.g. "day", "week", "month", 
     * 
     * @return the units
     */
    public String getUnits();

    /**
     * Set the units of this calendar model
     * 
     * e.g. "day", "week", "month", etc
     * @param units the units to set
     */
    public void setUnits(String units);

    /**
     * Get the number of units to advance when moving forward/backward
     * by units
     * 
     * e.g. 1 for only advancing 1 unit, 2 for advancing two units, etc
     * @return the numUnits
     */
    public int getNumUnits();

    /**
     * Set the number of units to advance by units
     * 
     * @param numUnits the numUnits to set
     */
    public void setNumUnits(int numUnits);

    /**
     * Set the calendar index value.  This causes a reset
     * of the day iterator for the calendar
     * 
     * @param unitIndex The zero based index value to set
     */
    public void setUnitIndex(int unitIndex);

    /**
     * Get the current calendar unit
     * @return the current calendar unit
     */
    public CalendarUnit getCurrentUnit();

    /**
     * Get the name of the variable to related to this object
     * (for use in a nested UI component tree).
     * @return the variable name
     */
    public abstract String getUnitVariable();

    /**
     * Set the name of the variable to use when 
     * including a nested UI component tree.
     * @param variable the name of the variable
     */
    public abstract void setUnitVariable(String variable);

    /**
     * Get the count of calendar units available
     * @return the count of calendar units
     */
    public int getUnitCount();

    /**
     * Get the starting date for the current calendar unit being displayed this
     * value marks the actual beginning of the associated unit.
     * 
     * e.g. for a 'week' unit in a month view, this value would be
     * sunday for the particular week
     * 
     * @return Date the starting date
     */
    public Date getUnitStartDate();

    /**
     * Get the ending date for the current calendar unit being displayed
     * This value marks the actual ending of the associated unit.
     * 
     * e.g. for a 'week' unit in a month view, this value would be
     * saturday for the particular week
     * 
     * @return Date the ending date
     */
    public Date getUnitEndDate();

    /**
     * Set the index of the day to use.  This causes the 
     * Current day to be set.
     * 
     * NOTE: the day index MUST be a 0 based value and not dependent on
     * the first day of the week for this particular locale.
     * 
     * @param dayIndex the zero based day index
     */
    public void setDayIndex(int dayIndex);

    /**
     * Get the number of days available within the iterator for this 
     * object, i.e. the number of days that the iterator can access
     * without having to call the advance, previous, etc methods.
     * 
     * @return the day count available.  
     */
    public int getDayCount();

    /**
     * Get the current day that the calendar model is pointed to.
     * @return the current day object
     */
    public ICalendarDay getCurrentDay();

    /**
     * Determine whether a day is available at the current day index.
     * @return true if there are more days, false otherwise
     */
    public boolean isDayAvailable();

}
