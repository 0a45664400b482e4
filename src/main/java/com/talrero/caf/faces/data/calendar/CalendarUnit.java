package com.talrero.caf.faces.data.calendar;

import java.util.Date;

/**
 * Class used to hold information about a calendar unit.
 *
 */
public class CalendarUnit
{

    /**
     * Plain value holder; the dates are stored by reference and nothing checks that start comes
     * before end.
     */
    protected Date startDate = null;
    protected Date endDate = null;
    /**
     * Zero-based position of this unit; the default 0 is also the first unit, so an unset index
     * cannot be told apart from index 0.
     */
    protected int unitIndex = 0;
    /**
     * The units string is stored as given, with no check against known values such as "day",
     * "week" or "month".
     */
    protected String units = null;


    /**
     * Construct a CalendarUnit object
     */
    public CalendarUnit()
    {

    }
    /**
     * Construct a CalendarUnit object with specified initial values
     *
     * @param startDate the start date
     * @param endDate the end date
     * @param unitIndex the zero based unit index
     * @param units the units for the calendar object (e.g. "day", "week", "month")
     */
    public CalendarUnit(Date startDate, Date endDate, int unitIndex, String units)
    {
        this.startDate = startDate;
        this.endDate = endDate;
        this.unitIndex = unitIndex;
        this.units = units;
    }

    /**
     * Get the endDate
     *
     * @return the endDate
     */
    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * Set the endDate
     *
     * @param _endDate the endDate to set
     */
    public void setEndDate(Date _endDate)
    {
        this.endDate = _endDate;
    }

    /**
     * Get the startDate
     *
     * @return the startDate
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * Set the startDate
     *
     * @param _startDate the startDate to set
     */
    public void setStartDate(Date _startDate)
    {
        this.startDate = _startDate;
    }

    /**
     * Get the unitIndex
     *
     * @return the unitIndex
     */
    public int getUnitIndex()
    {
        return unitIndex;
    }

    /**
     * Set the unitIndex
     *
     * @param _unitIndex the unitIndex to set
     */
    public void setUnitIndex(int _unitIndex)
    {
        this.unitIndex = _unitIndex;
    }

    /**
     * Get the units
     *
     * @return the units
     */
    public String getUnits()
    {
        return units;
    }

    /**
     * Set the units
     *
     * @param _units the units to set
     */
    public void setUnits(String _units)
    {
        this.units = _units;
    }

}
