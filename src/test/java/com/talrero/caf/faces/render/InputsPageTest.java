package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import org.junit.Test;

/**
 * W3: posted text, date, date range, number and select values reach the page bean, and an empty optional
 * email passes; an empty required field, a bad email and a bad number come back with their messages.
 */
public class InputsPageTest {
	@Test
	public void convertsPostedValuesAndReportsBadOnes() throws Exception {
		Pages browser = new Pages();
		browser.get("/render/inputs.xhtml");

		String bad = browser.post("/render/inputs.xhtml", "jsf:f:save", "Save", "jsf:f:name", "", "jsf:f:email", "al@",
				"jsf:f:count", "1.5");
		String messages = Pages.text(bad.replace("</li>", " "), "jsf:f:msgs");
		assertTrue(messages, messages.contains("Value is required"));
		assertTrue(messages, messages.contains("al@ is not a valid email address."));
		assertTrue(messages, messages.contains("The value is not valid."));

		String good = browser.post("/render/inputs.xhtml", "jsf:f:save", "Save", "jsf:f:name", "Ann", "jsf:f:email", "",
				"jsf:f:date__date", "2024-03-05", "jsf:f:date__hour", "10", "jsf:f:date__minute", "30",
				"jsf:f:date__ampm", "AM", "jsf:f:range__range", "PREVIOUS_WEEK", "jsf:f:count", "1,234", "jsf:f:color",
				"blue", "jsf:f:notes", "hello");
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(2024, 2, 5, 10, 30);
		assertEquals("", Pages.text(good, "jsf:f:msgs"));
		assertEquals("name=Ann;email=;date=" + c.getTimeInMillis()
				+ ";range=PREVIOUS_WEEK/0;count=1234;color=blue;notes=hello", Pages.text(good, "jsf:f:summary"));
	}
}
