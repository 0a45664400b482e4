package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.FacesRequest;
import com.talrero.caf.calendaradmin.CalendarAdminDefaultviewView;
import com.talrero.caf.calendaradmin.CalendarAdminEditView;
import com.talrero.caf.calendarattributeprovider.CalendarAttributeProviderDefaultviewView;
import com.talrero.sc.calendar.CalendarSystemFactory;
import com.talrero.sc.calendar.IWorkdayCalendar;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** P5: the calendar admin views and the user calendar attribute view, as their pages bind them. */
public class CalendarAdminViewsTest {
	/** The calendar of the given name or time zone. */
	private static IWorkdayCalendar find(IWorkdayCalendar[] calendars, String name) {
		for (IWorkdayCalendar c : calendars) {
			if (name.equals(c.getName()) || name.equals(c.getTimeZone())) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void editListSetDefaultAndDeleteCalendars() throws Exception {
		MockHttpSession session = new MockHttpSession();
		FacesRequest.open("Administrator", session);
		try {
			FacesRequest.set("#{CalendarAdmin.calendarID}", "");
			CalendarAdminEditView edit = (CalendarAdminEditView) FacesRequest.get("#{CalendarAdminEditView}");
			edit.setEditedWorkday(Calendar.SATURDAY);
			edit.setEditredWorkdayStartHour("20");
			edit.setEditredWorkdayStartMinute("00");
			edit.setEditredWorkdayEndHour("23");
			edit.setEditredWorkdayEndMinute("30");
			edit.addWorkday();
			edit.setEditedHolidayName("Festival");
			edit.setEditedHolidayStartDate(new Date(1798761600000L));
			edit.setEditedHolidayLength(2);
			edit.addHoliday();
			edit.setTimezone("Europe/Berlin");
			edit.updateCalendar();
		} finally {
			FacesRequest.close();
		}
		FacesRequest.open("Administrator", session);
		try {
			CalendarAdminDefaultviewView list = (CalendarAdminDefaultviewView) FacesRequest.get("#{CalendarAdminDefaultviewView}");
			IWorkdayCalendar night = find(list.getCalendars(), "Europe/Berlin");
			assertEquals(20, night.getWorkdays().get(0).getStartHour());
			assertEquals("Festival", ((com.talrero.sc.calendar.PeriodEvent) night.getEvents().get(0)).getName());

			list.getCalendarsList().setRowSelectedIds(Arrays.asList(night.getID()));
			list.updateDefaultCalendar();
			assertEquals(night.getID(), CalendarSystemFactory.getCalendarSystem().getCalendarManager().getDefaultCalendarID());
			list.deleteCalendars();
			assertEquals(null, find(list.getCalendars(), "Europe/Berlin"));
			assertFalse(list.isDefaultCalendarExist());
		} finally {
			FacesRequest.close();
		}
	}

	/** Carol's calendar attribute view, in a faces request of the user. */
	private static CalendarAttributeProviderDefaultviewView carolsCalendarsAs(String user) throws Exception {
		FacesRequest.open(user, new MockHttpSession());
		FacesRequest.set("#{CalendarAttributeProvider.principalURI}", "carol");
		return (CalendarAttributeProviderDefaultviewView) FacesRequest.get("#{CalendarAttributeProviderDefaultviewView}");
	}

	@Test
	public void usersSetTheirOwnCorporateCalendarOnly() throws Exception {
		String corporate = find(CalendarSystemFactory.getCalendarSystem().getCalendarManager()
				.listCalendars("folder.calendar.corporate").toArray(new IWorkdayCalendar[0]), "Corporate").getID();
		try {
			CalendarAttributeProviderDefaultviewView view = carolsCalendarsAs("carol");
			assertFalse(view.isReadonly());
			assertTrue(view.getCorporateCalendars().containsValue(corporate));
			view.setUserCorporateCalendar(corporate);
			view.saveAction();
			assertEquals(corporate, view.getUserCorporateCalendar());
		} finally {
			FacesRequest.close();
		}
		try {
			CalendarAttributeProviderDefaultviewView view = carolsCalendarsAs("bob");
			assertTrue(view.isReadonly());
			view.setUserCorporateCalendar("");
			try {
				view.saveAction();
			} catch (Exception refused) {
			}
			assertEquals(corporate, view.getUserCorporateCalendar());
		} finally {
			FacesRequest.close();
		}
	}
}
