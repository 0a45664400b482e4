/*
 * Drives the table page through a pager post, a sort post and a selection post, and reads the
 * visible row names back from each response. It also writes a temporary fixed-height page to check
 * that a table without a row limit renders every row and no caf-empty markup. Every check except
 * the selected-names one reads rows through names.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;
import com.talrero.caf.test.WebApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A table renders its rows from a list content provider; the next page, a sort by a column and a
 * row selection, posted as the table's client script posts them, work.
 */
public class TablePageTest {
	/**
	 * Collects the text of each name cell, matched by its row-scoped id, in document order and
	 * joins the names with single spaces; no match gives an empty string.
	 */
	private static String names(String html) {
		List<String> names = new ArrayList<String>();
		for (Matcher m = Pattern.compile("id=\"jsf:f:t:__row\\w+:n\">([^<]*)<").matcher(html); m.find();)
			names.add(m.group(1));
		return String.join(" ", names);
	}

	@Test
	public void pagesSortsAndSelectsRows() throws Exception {
		Pages browser = new Pages();
		String page = browser.get("/render/table.xhtml");
		assertEquals("Dora Al Eve", names(page));
		assertTrue(page.contains("name=\"jsf:f:t__selection\" value=\"selected:\""));
		// __first set to 3 moves to the second page of three rows: rows four to six of the
		// unsorted list, Bob Cy Fay.
		assertEquals("Bob Cy Fay", names(browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__first", "3")));
		// age+ sorts ascending by age from row 0: Cy 23, Al 29, Gus 31, the three youngest of the
		// seven.
		assertEquals("Cy Al Gus",
				names(browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__first", "0", "jsf:f:t__sort", "age+")));
		// The sort is posted again with the selection, so the rendered rows stay sorted; the
		// selection is posted as Eve,Cy and comes back as Cy Eve.
		String selected = browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__sort", "age+",
				"jsf:f:t__selection", "selected:Eve,Cy");
		assertEquals("Cy Eve", Pages.text(selected, "jsf:f:selected"));
		assertEquals("Cy Al Gus", names(selected));
	}

	@Test
	public void aFixedHeightTableWithoutARowLimitHasNoPadding() throws Exception {
		Path file = WebApp.page("render/fixed-table.xhtml", "<caf:data-table id=\"t\" value=\"#{tables.people}\""
				+ " var=\"person\" fixedHeight=\"true\"><caf:table-column id=\"name\"><h:outputText id=\"n\""
				+ " value=\"#{person.name}\"/></caf:table-column></caf:data-table>");
		try {
			String page = new Pages().get("/render/fixed-table.xhtml");
			assertEquals("Dora Al Eve Bob Cy Fay Gus", names(page));
			assertFalse(page.contains("caf-empty"));
		} finally {
			// The generated page is deleted in finally, so a failed assertion does not leave it in
			// the web app for later tests.
			Files.delete(file);
		}
	}
}
