package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.data.calendar.BusinessCalendarModel;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.sc.calendar.CalendarException;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.ICalendarSystem;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.Transport;

import java.util.Date;

/**
 * Task BusinessCalendarModel implementation to support task due date
 * calculations.
 * 
 * The calendar used when no calendar ID is given is controlled through a
 * system property.
 */
public class TaskBusinessCalendarModel extends BusinessCalendarModel
{
    private static final String PROP_TASK_USE_DEFAULT_CALENDAR =
            "task.events.use.default.calendar";

    /**
     * Calculate the base date for the calendar evaluator. In this specific case
     * the calculation is based on the task creation as provided by the task's
     * {@link ITaskInfo} object.
     */
    @Override
    protected Date getCalendarEvaluatorBaseDate() throws Exception
    {
        // With no current task, the superclass decides the base date.
        ITaskServiceProvider tsp =
                TaskServiceProviderFactory.getTaskServiceProvider();
        ITaskInfo ti= tsp.getCurrentTask();
        
        if (ti != null)
            return ti.getCreatedDate();
        else
            return super.getCalendarEvaluatorBaseDate();
    }


    /**
     * Switches the calendar lookup based on a system property. When the
     * property is false and no calendar ID is given, the calendar manager is
     * asked for the calendar with a null alias; otherwise the lookup is left
     * to {@link BusinessCalendarModel}.
     */
    @Override
    protected IWorkdayCalendar getCalendarByID(String calendarID)
            throws CalendarException
    {

        // Boolean.parseBoolean yields false for anything but a case-insensitive "true", so an
        // unset or misspelled property keeps the null-alias lookup below.
        boolean useDefaultCalendar = Boolean.parseBoolean(System.getProperty(
                PROP_TASK_USE_DEFAULT_CALENDAR, "false"));

        // Only an empty ID with the property unset or false takes the in-process path; a non-empty
        // ID always goes to the superclass, whatever the property says.
        if (StringTools.isEmpty(calendarID) && !useDefaultCalendar)
        {
            ICalendarSystem calendarSystem =
                    CalendarSystemFactory.getCalendarSystem(Transport.INPROC);

            // try-with-resources closes the calendar manager even when the lookup or the cast
            // throws.
            try (ICalendarManager cm = calendarSystem.getCalendarManager())
            {
                // The cast throws ClassCastException if the calendar returned for a null alias is
                // not a workday calendar.
                return (IWorkdayCalendar) cm.getCalendarByAlias(null);
            }

        }
        else
        {
            return super.getCalendarByID(calendarID);
        }
    }
}
