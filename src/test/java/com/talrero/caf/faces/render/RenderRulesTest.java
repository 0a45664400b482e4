/*
 * Checks utility rules directly, without a page. Date range bounds are computed from a fixed UTC
 * calendar and compared as UTC ISO strings through the iso helper, so the result does not depend
 * on the machine's zone. URL, JavaScript and CSS helpers are checked for what they accept, refuse
 * and escape.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.faces.data.calendar.CalendarDay;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.render.util.CSSUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rules the renderers and inputs rest on: date range bounds, URL safety and encoding, JavaScript
 * identifiers and CSS lengths.
 */
public class RenderRulesTest {
	@Test
	public void dateRangesCalculateTheirBounds() {
		// UTC with the US locale makes weeks start on Sunday, which fixes the bounds below.
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
		now.clear();
		now.set(2024, Calendar.MARCH, 6, 15, 30); // a Wednesday
		DateRange week = new DateRange();
		week.setRelativeRange("PREVIOUS_WEEK");
		// From Wednesday 6 March 2024 the current week runs Sunday 3 to Saturday 9 March. The
		// previous week therefore starts Sunday 25 February and ends Saturday 2 March at the last
		// millisecond.
		assertEquals("2024-02-25T00:00:00.000", iso(week.calculateStart(null, now)));
		assertEquals("2024-03-02T23:59:59.999", iso(week.calculateEnd(null, now)));
		DateRange year = new DateRange();
		year.setRelativeRange("NEXT_YEAR");
		assertEquals("2025-01-01T00:00:00.000", iso(year.calculateStart(null, now)));
		assertEquals("2025-12-31T23:59:59.999", iso(year.calculateEnd(null, now)));

		Date anchor = now.getTime();
		// A negative offset of one hour makes the range end at the anchor and start 3,600,000 ms
		// before it.
		DateRange past = new DateRange(-3600000L, anchor);
		assertEquals(anchor.getTime() - 3600000L, past.calculateStart().getTime());
		assertEquals(anchor, past.calculateEnd());
		// Offsets of Long.MIN_VALUE and Long.MAX_VALUE yield the shared BEGINNING_OF_TIME and
		// END_OF_TIME instances, checked by identity with assertSame.
		assertSame(DateRange.BEGINNING_OF_TIME, new DateRange(Long.MIN_VALUE, anchor).calculateStart());
		assertSame(DateRange.END_OF_TIME, new DateRange(Long.MAX_VALUE, anchor).calculateEnd());
		// A range with neither a relative range nor an offset has no start.
		assertNull(new DateRange().calculateStart());

		// CalendarDay with an ICU calendar truncates the 15:30 anchor to midnight of its day.
		com.ibm.icu.util.Calendar icu = com.ibm.icu.util.Calendar.getInstance(com.ibm.icu.util.TimeZone.getTimeZone("UTC"), Locale.US);
		assertEquals("2024-03-06T00:00:00.000", iso(new CalendarDay(icu, anchor).getDay()));
	}

	/**
	 * Formats in UTC so the expected strings hold whatever the default time zone is.
	 */
	private static String iso(Date d) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	@Test
	public void urlsAreCheckedAndEncoded() {
		assertTrue(URLUtils.isSafeURLScheme("/img/a.png"));
		assertTrue(URLUtils.isSafeURLScheme("https://127.0.0.1/a"));
		// The javascript: text appears only in the query, after a relative path, so the URL is
		// accepted.
		assertTrue(URLUtils.isSafeURLScheme("pages/a?x=javascript:1"));
		// A leading space and mixed case are still refused. Empty and null inputs are refused too.
		assertFalse(URLUtils.isSafeURLScheme(" JavaScript:alert(1)"));
		assertFalse(URLUtils.isSafeURLScheme(""));
		assertFalse(URLUtils.isSafeURLScheme(null));

		// Characters outside the unreserved set -_.!~*'() are UTF-8 percent-encoded, including the
		// surrogate pair, which becomes four bytes.
		assertEquals("a%20b%26c%3D%C3%A9%F0%9F%98%80-_.!~*'()", URLUtils.encodeURIComponent("a b&c=\u00e9\ud83d\ude00-_.!~*'()"));
		// Decoding turns + into a space and leaves the malformed %zz as it is.
		assertEquals("a b&c=\u00e9\ud83d\ude00 %zz", URLUtils.decodeURIComponent("a+b%26c%3D%C3%A9%F0%9F%98%80%20%zz"));

		// A LinkedHashMap fixes the order of the appended parameters. The Locale becomes its
		// language code, the array repeats its key, and the null entry is skipped. The parameters
		// are joined with & because the URL already has a query.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("l", Locale.GERMAN);
		params.put("id", new String[] { "1", "2" });
		params.put("none", null);
		assertEquals("/s.js?v=1&l=de&id=1&id=2", URLUtils.appendURLParameters("/s.js?v=1", params));
	}

	@Test
	public void scriptIdentifiersAndCssLengths() {
		// A colon becomes an underscore, and a leading digit gets an underscore prefix.
		assertEquals("form_s", JSUtils.identifier("form:s"));
		assertEquals("_1a_b", JSUtils.identifier("1a-b"));
		// Each non-ASCII character is replaced by an underscore.
		assertEquals("caf_r_", JSUtils.asciiIdentifier("caf\u00e9r\u00e9"));
		// The apostrophe is backslash-escaped, and < and > become octal escapes so the string
		// cannot close a script tag.
		assertEquals("it\\'s \\074b\\076", JSUtils.quote("it's <b>"));
		assertTrue(CSSUtils.isValidLength("1.5em"));
		// A length with a semicolon appended is refused, as is null.
		assertFalse(CSSUtils.isValidLength("12;color:red") || CSSUtils.isValidLength(null));
	}
}
