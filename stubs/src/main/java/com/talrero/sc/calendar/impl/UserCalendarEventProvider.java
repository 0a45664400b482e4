/* Stand-in for the portal server's calendar system, UserCalendarEventProvider (the host the code runs inside): in memory, called members only. */
package com.talrero.sc.calendar.impl;

import com.talrero.caf.faces.data.calendar.CalendarEvent;
import com.talrero.caf.faces.data.calendar.CalendarEventProvider;
import com.talrero.caf.faces.data.calendar.ICalendarEvent;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.system.PortalSystem;
import com.talrero.sc.calendar.CalendarException;
import com.talrero.sc.calendar.Event;
import com.talrero.sc.calendar.IWorkdayCalendar;
import com.talrero.sc.calendar.PeriodEvent;
import com.talrero.sc.calendar.Workday;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The calendar events of a user: the working hours and periods off of the user's corporate
 * calendar (attribute "userCorporateCalendar", else the default calendar) from the start date
 * (default a week ago) to the end date (default four weeks on), plus the periods of the user's
 * personal calendar (attribute "userPersonalCalendar").
 */
public class UserCalendarEventProvider extends CalendarEventProvider
{
	private static final long serialVersionUID = 1L;
	private List<ICalendarEvent> m_userEvents = new ArrayList<ICalendarEvent>();

	public void setPrincipalURI(String principalURI) throws PortalException, CalendarException
	{
		IDirPrincipal user = (IDirPrincipal) DirSystem.get().lookup(PortalSystem.getPortalSystem().acquireURI(principalURI));
		if (user == null) {
			throw new PortalException(UserCalendarEventProvider.class, "no principal", new Object[] {principalURI});
		}
		Object corporateID = user.getAttributes().get("userCorporateCalendar");
		IWorkdayCalendar corporate = (IWorkdayCalendar) (corporateID != null && !"".equals(corporateID)
				? CalendarSystem.get().getCalendarByID(corporateID.toString()) : CalendarSystem.get().getCalendarByAlias(null));
		Object personalID = user.getAttributes().get("userPersonalCalendar");
		IWorkdayCalendar personal = personalID != null ? (IWorkdayCalendar) CalendarSystem.get().getCalendarByID(personalID.toString()) : null;
		Date start = getStartDate() != null ? getStartDate() : new Date(System.currentTimeMillis() - 7 * 86400000L);
		Date end = getEndDate() != null ? getEndDate() : new Date(System.currentTimeMillis() + 28 * 86400000L);
		List<ICalendarEvent> events = new ArrayList<ICalendarEvent>();
		if (corporate != null) {
			Calendar day = Calendar.getInstance(TimeZone.getTimeZone(corporate.getTimeZone()));
			day.setTime(start);
			day.set(Calendar.HOUR_OF_DAY, 0);
			day.set(Calendar.MINUTE, 0);
			day.set(Calendar.SECOND, 0);
			day.set(Calendar.MILLISECOND, 0);
			for (; day.getTime().before(end); day.add(Calendar.DATE, 1)) {
				for (Workday w : corporate.getWorkdays()) {
					if (w.getDay() == day.get(Calendar.DAY_OF_WEEK)) {
						Calendar from = (Calendar) day.clone();
						from.set(Calendar.HOUR_OF_DAY, w.getStartHour());
						from.set(Calendar.MINUTE, w.getStartMinute());
						Calendar to = (Calendar) day.clone();
						to.set(Calendar.HOUR_OF_DAY, w.getEndHour());
						to.set(Calendar.MINUTE, w.getEndMinute());
						events.add(CalendarEvent.create(from.getTime(), to.getTime(), false, corporate.getName(), null, "workday"));
					}
				}
			}
			addPeriods(corporate, events);
		}
		m_userEvents = new ArrayList<ICalendarEvent>();
		if (personal != null) {
			addPeriods(personal, m_userEvents);
			events.addAll(m_userEvents);
		}
		setEventList(events);
	}

	private static void addPeriods(IWorkdayCalendar calendar, List<ICalendarEvent> events)
	{
		for (Event e : calendar.getEvents()) {
			PeriodEvent p = (PeriodEvent) e;
			events.add(CalendarEvent.create(p.getStartDate(), p.getEndDate(), true, p.getName(), null, p.getType()));
		}
	}

	public List<ICalendarEvent> getUserCalendarEventList()
	{
		return m_userEvents;
	}
}
