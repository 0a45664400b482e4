/*
 * Loads the table page and posts its form twice with an export request: once for CSV with a file
 * name and a forced download, and once for Atom. It then checks the returned bodies. Each export
 * post follows a fresh GET of the same page with the same browser object.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import org.junit.Test;

/**
 * The table of render/table.xhtml exported to CSV and to Atom (the table's export request, handled
 * by ExportActionHelper) comes back with all its rows.
 */
public class ExportPageTest {
	@Test
	public void exportsTheRowsAsCsvAndAtom() throws Exception {
		Pages browser = new Pages();
		browser.get("/render/table.xhtml");
		String csv = browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__export", "csv", "fileName", "rows.csv",
				"forceDownload", "true");
		assertTrue(browser.response.header("Content-Disposition").startsWith("attachment"));
		// The body is trimmed and its carriage returns dropped, so the comparison holds whether
		// rows end in CRLF or LF; all seven rows come back, not just the three the page shows.
		assertEquals("Name,Age\nDora,41\nAl,29\nEve,35\nBob,52\nCy,23\nFay,47\nGus,31", csv.trim().replace("\r", ""));

		browser.get("/render/table.xhtml");
		String atom = browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__export", "atom");
		assertTrue(atom, atom.startsWith("<?xml") && atom.contains("<feed ") && atom.contains("http://www.w3.org/2005/Atom"));
		// Splitting on "<entry>" with limit -1 keeps trailing empty pieces, so the piece count
		// minus one is the entry count: seven entries give eight pieces.
		assertEquals(7, atom.split("<entry>", -1).length - 1);
		// Gus (31) and age 52 (Bob) come from different rows, so entries from more than one row
		// must carry the x: fields.
		assertTrue(atom, atom.contains("<x:name>Gus</x:name>") && atom.contains("<x:age>52</x:age>"));
	}
}
