/*
 * Checks that JAXBUtil turns XML strings into maps, lists, URIs, hashtables and arrays, and that
 * it rejects an element it does not know. The element name picks the Java type: string, list, map
 * or hashtable, a class name such as java.net.URI, or a name ending in -array for an Object array.
 */
package com.talrero.caf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrero.caf.common.parse.xml.JAXBUtil;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

/**
 * JAXBUtil reads the map and list XML of parse.xml.
 */
public class JAXBUtilTest {

	@Test
	public void readsMapsListsAndHashtables() throws Exception {
		JAXBUtil util = new JAXBUtil();
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("name", "Ann");
		expected.put("tags", Arrays.asList("a", "b"));
		expected.put("home", new URI("http://example.org/x"));
		// Map equality ignores order and the map class, so this compares only the entries; the
		// home value must come back as an equal URI object, not as its string.
		assertEquals(expected, util.unmarshal("<map>"
				+ "<entry><string>name</string><string>Ann</string></entry>"
				+ "<entry><string>tags</string><list><string>a</string><string>b</string></list></entry>"
				+ "<entry><string>home</string><java.net.URI>http://example.org/x</java.net.URI></entry>"
				+ "</map>"));
		Object table = util.unmarshal("<hashtable><entry><string>k</string><string>v</string></entry></hashtable>");
		assertEquals(new Hashtable<String, String>(Collections.singletonMap("k", "v")), table);
		// The equality above would pass for any Map with the same entries, so the exact class is
		// checked on its own.
		assertEquals(Hashtable.class, table.getClass());
		Object[] maps = (Object[]) util.unmarshal("<java.util.HashMap-array>"
				+ "<hashtable><entry><string>k</string><string>v</string></entry></hashtable></java.util.HashMap-array>");
		assertEquals(Collections.singletonMap("k", "v"), maps[0]);
	}

	@Test
	public void refusesUnknownElements() throws Exception {
		try {
			new JAXBUtil().unmarshal("<list><string>a</string><oops/></list>");
			fail();
		} catch (RuntimeException e) {
			// expected: any validation event aborts
		}
	}
}
