/*
 * Each test drives a page of the test web app through a Pages browser, posts form fields by their
 * client ids, and reads the rendered messages and the bean's summary back out of the returned
 * HTML. Before every post, the same Pages object first gets the page. Three tests write their own
 * page with WebApp.page and delete it in a finally block, so the test leaves no page behind even
 * when an assertion fails. The first test checks failing and passing conversions in turn on one
 * browser. The others check one input rule each: a date input's time zone, a double range's
 * default minimum, and messages that are shown once.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;
import com.talrero.caf.test.WebApp;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Posted text, date, date range, number and select values reach the page bean, and an empty optional
 * email passes; an empty required field, a bad email and a bad number come back with their messages. A double
 * range with its default minimum takes zero and negative numbers. A messages list that shows each message once
 * also hands it to its client script.
 */
public class InputsPageTest {
	@Test
	public void convertsPostedValuesAndReportsBadOnes() throws Exception {
		Pages browser = new Pages();
		browser.get("/render/inputs.xhtml");

		// Each bad field here produces exactly one of the three messages asserted below: the empty
		// required name, the email "al@" without a domain, and "1.5" for an integer count.
		String bad = browser.post("/render/inputs.xhtml", "jsf:f:save", "Save", "jsf:f:name", "", "jsf:f:email", "al@",
				"jsf:f:count", "1.5");
		// Closing list-item tags become spaces so that the text of adjacent messages does not run
		// together into one string before the contains checks.
		String messages = Pages.text(bad.replace("</li>", " "), "jsf:f:msgs");
		assertTrue(messages, messages.contains("Value is required"));
		assertTrue(messages, messages.contains("al@ is not a valid email address."));
		assertTrue(messages, messages.contains("The value is not valid."));

		// The date input is split into __date, __hour, __minute and __ampm fields. "1,234" uses a
		// grouping separator that must convert to 1234. The empty email shows that an optional
		// email passes.
		String good = browser.post("/render/inputs.xhtml", "jsf:f:save", "Save", "jsf:f:name", "Ann", "jsf:f:email", "",
				"jsf:f:date__date", "2024-03-05", "jsf:f:date__hour", "10", "jsf:f:date__minute", "30",
				"jsf:f:date__ampm", "AM", "jsf:f:range__range", "PREVIOUS_WEEK", "jsf:f:count", "1,234", "jsf:f:color",
				"blue", "jsf:f:notes", "hello");
		// The expected instant is built in the default time zone. clear() zeroes seconds and
		// milliseconds so the millis match, and month 2 is March because Calendar months start at
		// zero.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(2024, 2, 5, 10, 30);
		// An empty message list means every posted value converted and validated.
		assertEquals("", Pages.text(good, "jsf:f:msgs"));
		assertEquals("name=Ann;email=;date=" + c.getTimeInMillis()
				+ ";range=PREVIOUS_WEEK/0;count=1234;color=blue;notes=hello", Pages.text(good, "jsf:f:summary"));

		// a number past the int range is refused, not wrapped to another one
		String big = browser.post("/render/inputs.xhtml", "jsf:f:save", "Save", "jsf:f:name", "Ann", "jsf:f:count",
				"3,000,000,000");
		// 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so the count must fail
		// conversion rather than overflow.
		assertTrue(Pages.text(big, "jsf:f:msgs"), Pages.text(big, "jsf:f:msgs").contains("The value is not valid."));
		// count=null shows the failed value never reached the bean.
		assertTrue(Pages.text(big, "jsf:f:summary"), Pages.text(big, "jsf:f:summary").contains("count=null;"));
	}

	@Test
	public void aTimeIsTakenInTheTimeZoneOfTheDateInput() throws Exception {
		// The page's date input carries its own timezone attribute, so the posted wall-clock time
		// is read in Asia/Kolkata rather than the default zone.
		Path file = WebApp.page("render/kolkata-date.xhtml", "<caf:date-input id=\"date\" value=\"#{inputs.date}\""
				+ " pattern=\"yyyy-MM-dd\" timezone=\"Asia/Kolkata\"/><h:commandButton id=\"save\" value=\"Save\"/>"
				+ "<h:outputText id=\"summary\" value=\"#{inputs.summary}\"/>");
		try {
			Pages browser = new Pages();
			browser.get("/render/kolkata-date.xhtml");
			String saved = browser.post("/render/kolkata-date.xhtml", "jsf:f:save", "Save", "jsf:f:date__date", "2024-03-05",
					"jsf:f:date__hour", "10", "jsf:f:date__minute", "30", "jsf:f:date__ampm", "AM");
			// 2024-03-05 10:30 in Kolkata (UTC+5:30) is 05:00 UTC
			assertTrue(Pages.text(saved, "jsf:f:summary"), Pages.text(saved, "jsf:f:summary").contains(";date=1709614800000;"));
		} finally {
			Files.delete(file);
		}
	}

	@Test
	public void doubleRangeWithTheDefaultMinimumTakesZeroAndNegativeNumbers() throws Exception {
		// The FormattedDoubleRange validator is attached with no minimum attribute, so its default
		// minimum applies.
		Path file = WebApp.page("render/amount.xhtml", "<caf:input-text id=\"amount\"><f:validator validatorId="
				+ "\"com.talrero.caf.faces.validator.FormattedDoubleRange\"/></caf:input-text>"
				+ "<h:commandButton id=\"save\" value=\"Save\"/><h:messages id=\"msgs\"/>");
		try {
			Pages browser = new Pages();
			browser.get("/render/amount.xhtml");
			// Both zero and a negative value must pass the default minimum.
			for (String amount : new String[] { "0", "-2.5" }) {
				String posted = browser.post("/render/amount.xhtml", "jsf:f:save", "Save", "jsf:f:amount", amount);
				// The input echoes back the posted string unchanged, and the message list stays
				// empty.
				assertEquals(amount, Pages.attr(posted, "jsf:f:amount", "value"));
				assertEquals("", Pages.text(posted, "jsf:f:msgs"));
			}
		} finally {
			Files.delete(file);
		}
	}

	@Test
	public void messagesShownOnceAlsoReachTheClientScript() throws Exception {
		// With redisplay="false" the messages component shows each message once; the test checks
		// that the message still reaches the client script.
		Path file = WebApp.page("render/once.xhtml", "<caf:input-text id=\"name\" required=\"true\"/>"
				+ "<h:commandButton id=\"save\" value=\"Save\"/><caf:messages id=\"msgs\" redisplay=\"false\"/>");
		try {
			Pages browser = new Pages();
			browser.get("/render/once.xhtml");
			String posted = browser.post("/render/once.xhtml", "jsf:f:save", "Save", "jsf:f:name", "");
			// __alert0 is the element rendered for the first message.
			assertTrue(Pages.text(posted, "jsf:f:msgs__alert0"), Pages.text(posted, "jsf:f:msgs__alert0").contains("Value is required"));
			// Besides the visible text, the page script must push the message for the name field
			// and give its element the alert role.
			assertTrue(posted, posted.contains("e.messages.push({'for':'jsf:f:name'")
					&& posted.contains("Element.setRole('jsf:f:msgs__alert0','alert');"));
		} finally {
			Files.delete(file);
		}
	}
}
