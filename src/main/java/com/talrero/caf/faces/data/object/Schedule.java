package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.rtl.date.DateFields;

import java.io.Serializable;
import java.util.Date;

/**
 * Encapsulates the information about a schedule. A schedule has an "interval"
 * attribute and optional "at" attribute. The interval specifies the length of
 * time between each occurrence. The "at" attribute is used to specify an
 * optional date/time to force the start date to.
 * <p>
 * Schedule objects are mutable in order to be edited easily on a web page.
 */
public class Schedule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Date to force all operations to
     */
    protected DateFields m_at;

    /**
     * Interval with which to increment or decrement the date
     */
    protected DateFields m_interval;

    /**
     * Creates Schedule object with no attributes.
     */
    public Schedule() {
    }

    /**
     * Creates Schedule object of specified interval.
     * @param interval DateFields representing the interval.
     */
    public Schedule(DateFields interval) {
        this();
        setInterval(interval);
    }

    /**
     * Creates a Schedule with the specified interval and at attribute.
     * @param interval DateFields representing the interval.
     * @param at DateFields representing the at attribute.
     */
    public Schedule(DateFields interval, DateFields at) {
        this(interval);
        setAt(at);
    }

    /**
     * Gets the next scheduled date.
     * @param d basis date.
     * @return next scheduled date.
     * @throws IllegalStateException if the Schedule does not have a valid
     * interval attribute.
     */
    public Date nextDate(Date d) {
        // check state to ensure interval is non-null
        if(m_interval == null) {
            // This throws an IllegalStateException when no interval has been set.
            throw new IllegalStateException(
                    ContextUtils.localizeMessage("POP.016.0015")); //NON-NLS-1$
        }

        // determine starting point
        Date next = d;
        // The "at" fields are applied before the interval is added. A daily interval with "at" set
        // to 09:00 yields 09:00 on the following day, whatever the time of the basis date.
        if(m_at != null) {
            // put 'at' fields ensuring accuracy in date calculation
            next = m_at.put(next);
        }

        // add interval
        long l = m_interval.addToDate(next);
        return new Date(l);
    }

    /**
     * Gets the previous date.
     * @param d basis date.
     * @return previous scheduled date.
     * @throws IllegalStateException if the Schedule does not have a valid
     * interval attribute.
     */
    public Date previousDate(Date d) {
        // check state to ensure interval is non-null
        if(m_interval == null) {
            throw new IllegalStateException(
                    ContextUtils.localizeMessage("POP.016.0015")); //NON-NLS-1$
        }

        // determine starting point
        Date prev = d;
        // "at" is applied before the interval is subtracted, just as in nextDate, so previousDate
        // and nextDate share the same anchor time.
        if(m_at != null) {
            // put 'at' fields ensuring accuracy in date calculation
            prev = m_at.put(prev);
        }

        // subtract interval
        long l = m_interval.substractFromDate(prev);
        return new Date(l);
    }

    /**
     * @return at DateFields.
     */
    public DateFields getAt() {
        return m_at;
    }

    /**
     * Sets the at attribute.
     * @param at new at value.
     */
    public void setAt(DateFields at) {
        m_at = at;
    }

    /**
     * @return interval DateFields object
     */
    public DateFields getInterval() {
        return m_interval;
    }

    /**
     * Sets the interval.
     * @param interval new interval for the schedule.
     */
    public void setInterval(DateFields interval) {
        // Setting null is allowed, but nextDate and previousDate then throw until an interval is
        // set.
        m_interval = interval;
    }

}
