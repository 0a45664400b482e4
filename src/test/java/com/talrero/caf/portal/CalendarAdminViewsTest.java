/*
 * Opens a portlet window with the web app's class loader as the thread's context loader. It walks
 * a calendar through create, edit, save, make-default and delete, and checks a user's calendar
 * attribute as an editor who may change it and as one who may not. Every step posts the last
 * rendered page with some fields changed, so each form carries the state left by the step before.
 * Both tests put the previous context class loader back in finally, because open replaces it.
 */
package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.faces.portlet.FacesPortletTest.Portal;
import com.talrero.caf.test.Pages;
import com.talrero.caf.test.WebApp;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The calendar admin portlets of WEB-INF/portlet.xml, driven through their views by render and action
 * requests of the portal that FacesPortletTest plays.
 */
public class CalendarAdminViewsTest {
	/** Posts the rendered form with some fields set, as the portal's action request, and renders again. */
	private static String post(Portal portal, String page, String... fields) throws Exception {
		// The action runs first and the render after it, so the returned HTML shows the result of
		// the post.
		portal.action(Pages.form(page, fields));
		return portal.render();
	}

	/** A window of the portlet, with the portal's current user set. */
	private static Portal open(String portlet, String user) throws Exception {
		WebAppContext app = WebApp.start();
		// The app's class loader becomes the context loader, so code the portlet runs looks
		// classes and resources up in the app; callers restore the earlier loader.
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		Tasks.as(user);
		return new Portal(app.getServletContext(), null, portlet);
	}

	@Test
	public void createsListsMakesDefaultAndDeletesANamedCalendar() throws Exception {
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try {
			Portal portal = open("calendaradmin", "Administrator");
			// New with an empty calendarID opens the edit form for a calendar that has no ID yet.
			String page = post(portal, portal.render(), "jsf:defaultForm:new", "New", "calendarID", "");
			page = post(portal, page, "jsf:editForm:name", "Night shift", "jsf:editForm:timezone", "Europe/Berlin",
					"jsf:editForm:workday", "7", "jsf:editForm:startHour", "20", "jsf:editForm:endHour", "23",
					"jsf:editForm:addWorkday", "Add workday");
			// Workday 7 shows as Saturday, the same day numbering as java.util.Calendar's day
			// constants.
			assertEquals("Saturday", Pages.text(page, "jsf:editForm:workdays:__row0:dayText"));
			// Adding day 7 a second time is refused with the message checked below.
			page = post(portal, page, "jsf:editForm:workday", "7", "jsf:editForm:addWorkday", "Add workday");
			assertEquals("The calendar already has a workday on this day.", Pages.text(page, "jsf:editForm:messages"));
			page = post(portal, page, "jsf:editForm:holidayName", "Festival", "jsf:editForm:holidayStart", "1/1/27",
					"jsf:editForm:holidayLength", "2", "jsf:editForm:addHoliday", "Add holiday");
			// A two-day holiday starting 1/1/27 ends 1/2/27: the end is the start plus the length
			// minus one day.
			assertEquals("1/2/27", Pages.text(page, "jsf:editForm:holidays:__row0:endText"));
			// Save is posted first and Cancel on the page it returns, which leads from the edit
			// form back to the list.
			page = post(portal, post(portal, page, "jsf:editForm:save", "Save"), "jsf:editForm:cancel", "Cancel");

			String row = "jsf:defaultForm:calendars:__rowcalendar.";
			// Cuts the calendar's generated ID out of the id of the list row whose name cell reads
			// Night shift; those row ids are calendar. followed by the ID.
			String id = page.replaceFirst("(?s).*id=\"" + row + "([^:\"]+):nameText\">Night shift<.*", "$1");
			row += id + ":";
			assertTrue(Pages.text(page, row + "timeZoneText").contains("Europe/Berlin"));
			String selected = "selected:calendar." + id;
			// The selection field names the row as selected:calendar.<id>, in the form the table's
			// selection posts use.
			page = post(portal, page, "jsf:defaultForm:calendars__selection", selected, "jsf:defaultForm:makeDefault", "Make default");
			assertEquals("default", Pages.text(page, row + "defaultText"));
			page = post(portal, page, "jsf:defaultForm:calendars__selection", selected, "jsf:defaultForm:delete", "Delete");
			assertFalse(page, page.contains("Night shift"));
			// After the delete no row shows default.
			assertFalse(page.contains(">default<"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	@Test
	public void savesAUsersCorporateCalendarWhereTheCurrentUserMayModifyIt() throws Exception {
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try {
			Portal portal = open("calendarattributeprovider", "carol");
			// principalURI set to carol makes the portlet edit carol's attribute while carol is
			// also the current user.
			portal.preferences.setValue("principalURI", "carol");
			String page = portal.render();
			// Before any save, the list offers the default-calendar choice.
			assertTrue(page, page.contains(">(default calendar)</option>"));
			page = post(portal, page, "jsf:defaultForm:calendar", "calendar.1", "jsf:defaultForm:save", "Save");
			assertTrue(page, page.contains("<option value=\"calendar.1\" selected=\"selected\">Corporate</option>"));

			// A new window as bob on carol's attribute renders the choice disabled and with no
			// save button.
			portal = open("calendarattributeprovider", "bob");
			portal.preferences.setValue("principalURI", "carol");
			page = portal.render();
			assertTrue(page, page.contains("disabled=\"disabled\"") && !page.contains("jsf:defaultForm:save"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
