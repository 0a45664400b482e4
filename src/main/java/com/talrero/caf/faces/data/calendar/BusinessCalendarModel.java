package com.talrero.caf.faces.data.calendar;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.CalendarException;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.Event;
import com.talrero.sc.calendar.ICalendarManager;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.PeriodEvent;
import com.talrero.sc.calendar.Workday;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Computes a date over a business calendar: the first working moment at or after a base date
 * (adjusted by the base adjustment). A working moment lies in the working hours of a workday and in
 * no period off (holiday) of the calendar, nor, when the user's personal calendar is used, in a
 * period of that calendar.
 * <p>
 * The calendar is the user's corporate calendar when a user is set (attribute
 * "userCorporateCalendar"), else the calendar with the calendar ID, else the default calendar.
 */
public class BusinessCalendarModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String ADJUST_CURRENT_DAY_START = "current day start";
	public static final String ADJUST_NEXT_DAY_START = "next day start";
	public static final String ATTRIBUTE_CORPORATE_CALENDAR = "userCorporateCalendar";
	public static final String ATTRIBUTE_PERSONAL_CALENDAR = "userPersonalCalendar";

	/** Searching for a working moment stops after this many days. */
	private static final int MAX_DAYS = 3660;

	protected String m_calendarID;
	protected Object m_userCalendar;
	protected boolean m_useUserPersonalCalendar;
	protected Date m_baseDateTime;
	protected String m_baseAdjustment;

	public void setCalendarID(String calendarID)
	{
		m_calendarID = calendarID;
	}

	/**
	 * @param userURI the user (URI, DN or ID) whose calendars to use, or null
	 */
	public void setUserCalendar(Object userURI)
	{
		m_userCalendar = userURI;
	}

	public void setUseUserPersonalCalendar(boolean useUserPersonalCalendar)
	{
		m_useUserPersonalCalendar = useUserPersonalCalendar;
	}

	public void setBaseDateTime(Date baseDateTime)
	{
		m_baseDateTime = baseDateTime;
	}

	/**
	 * @param baseAdjustment null, "current day start" or "next day start"
	 */
	public void setBaseAdjustment(String baseAdjustment)
	{
		m_baseAdjustment = baseAdjustment;
	}

	/**
	 * @return the date computed from the base, or null when no calendar is found or the calendar has
	 *         no working time
	 */
	public Date getResultDateTime()
	{
		try {
			IDirPrincipal user = getUser();
			// With no user, or an empty "userCorporateCalendar" attribute, the calendar ID is
			// used. A null or empty ID then selects the default calendar.
			IWorkdayCalendar calendar = getCalendarByID(getUserAttribute(user, ATTRIBUTE_CORPORATE_CALENDAR, m_calendarID));
			if (calendar == null) {
				return null;
			}
			// The events are copied into a new list, so adding the personal periods below leaves
			// the calendar's own event list unchanged.
			List<Event> periods = new ArrayList<Event>(calendar.getEvents());
			String personalID = getUserAttribute(user, ATTRIBUTE_PERSONAL_CALENDAR, null);
			// The personal calendar counts only when the flag is set and the user found has a
			// non-empty "userPersonalCalendar" attribute.
			IWorkdayCalendar personal = (m_useUserPersonalCalendar && personalID != null) ? getCalendarByID(personalID) : null;
			if (personal != null) {
				periods.addAll(personal.getEvents());
			}
			// Day boundaries and working hours are taken in the calendar's time zone, not the
			// server's. Java maps an unknown zone ID to GMT.
			Calendar time = Calendar.getInstance(TimeZone.getTimeZone(calendar.getTimeZone()));
			time.setTime(m_baseDateTime != null ? m_baseDateTime : getCalendarEvaluatorBaseDate());
			// Any other adjustment value, including null, leaves the base time as it is.
			if (ADJUST_CURRENT_DAY_START.equals(m_baseAdjustment) || ADJUST_NEXT_DAY_START.equals(m_baseAdjustment)) {
				startOfDay(time);
				if (ADJUST_NEXT_DAY_START.equals(m_baseAdjustment)) {
					time.add(Calendar.DATE, 1);
				}
			}
			if (!nextWorkingMoment(calendar, periods, time)) {
				return null;
			}
			return time.getTime();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the date computed from when no base date is set: now
	 */
	protected Date getCalendarEvaluatorBaseDate() throws Exception
	{
		return new Date();
	}

	/**
	 * @param calendarID a calendar ID, or null or empty for the default calendar
	 */
	protected IWorkdayCalendar getCalendarByID(String calendarID) throws CalendarException
	{
		// The manager is closed when this method returns, and the calendar read from it is used
		// after that.
		try (ICalendarManager cm = CalendarSystemFactory.getCalendarSystem().getCalendarManager()) {
			if (calendarID == null || calendarID.length() == 0) {
				return (IWorkdayCalendar) cm.getCalendarByAlias(null);
			}
			return (IWorkdayCalendar) cm.getCalendarByID(calendarID);
		}
	}

	private IDirPrincipal getUser() throws Exception
	{
		if (m_userCalendar == null) {
			return null;
		}
		IDirSystem dirSystem = (IDirSystem) PortalSystem.getComponentProvider(IDirSystem.class);
		return (IDirPrincipal) dirSystem.lookup(PortalSystem.getPortalSystem().acquireURI(m_userCalendar.toString()));
	}

	private static String getUserAttribute(IDirPrincipal user, String name, String defaultValue)
	{
		Object value = (user != null) ? user.getAttributes().get(name) : null;
		// An empty attribute value counts as missing and gives the default.
		return (value != null && value.toString().length() > 0) ? value.toString() : defaultValue;
	}

	private static void startOfDay(Calendar time)
	{
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.set(Calendar.MINUTE, 0);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Moves the time forward to the first working moment at or after it.
	 * @return false when none is found
	 */
	private static boolean nextWorkingMoment(IWorkdayCalendar calendar, List<Event> periods, Calendar time)
	{
		// 3660 days is 316,224,000,000 ms, about ten years. The long literal keeps the product
		// from overflowing int.
		long limit = time.getTimeInMillis() + MAX_DAYS * 86400000L;
		while (time.getTimeInMillis() < limit) {
			PeriodEvent off = null;
			for (Event e : periods) {
				PeriodEvent p = (PeriodEvent) e;
				// Periods are half-open, so a moment equal to a period's end lies outside it.
				// Every event must be a PeriodEvent, or the cast throws ClassCastException.
				if (!time.getTime().before(p.getStartDate()) && time.getTime().before(p.getEndDate())) {
					off = p;
					break;
				}
			}
			if (off != null) {
				// After jumping past a period the loop starts over, since another period or
				// non-working hours may follow.
				time.setTime(off.getEndDate());
				continue;
			}
			// Seconds are ignored. For example, 16:59:59 gives minute 1019, which is still inside
			// hours ending at 17:00 (minute 1020), because the end minute is exclusive.
			int minuteOfDay = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
			int next = -1;
			for (Workday w : calendar.getWorkdays()) {
				// Workday days must use the numbering of Calendar.DAY_OF_WEEK. A day may have
				// several entries, and the earliest start still ahead is kept.
				if (w.getDay() != time.get(Calendar.DAY_OF_WEEK)) {
					continue;
				}
				int start = w.getStartHour() * 60 + w.getStartMinute();
				int end = w.getEndHour() * 60 + w.getEndMinute();
				if (minuteOfDay >= start && minuteOfDay < end) {
					return true;
				}
				if (minuteOfDay < start && (next < 0 || start < next)) {
					next = start;
				}
			}
			if (next >= 0) {
				// For example, 07:45 with a workday starting at 09:00 (minute 540) moves to
				// 09:00:00.000 the same day, and the loop checks periods again.
				startOfDay(time);
				time.set(Calendar.HOUR_OF_DAY, next / 60);
				time.set(Calendar.MINUTE, next % 60);
			} else {
				startOfDay(time);
				time.add(Calendar.DATE, 1);
			}
		}
		// A calendar with no workdays ends here after about 3660 passes, one per day.
		return false;
	}
}
