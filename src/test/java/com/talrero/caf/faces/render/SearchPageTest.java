package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import org.junit.Test;

/**
 * The search bar runs a keyword search through the page's search action; a search is saved, listed,
 * and opened again after the form is cleared; an empty or a saved name is refused with its message.
 */
public class SearchPageTest {
	@Test
	public void searchesSavesAndOpensASavedSearch() throws Exception {
		// One browser runs every step, so the search saved below still exists when it is opened
		// again.
		Pages browser = new Pages();
		browser.get("/render/search.xhtml");
		String found = browser.post("/render/search.xhtml", "__fc", "jsf:f:bar:simpleSearchGoButton",
				"jsf:f:bar:keywordsTextInput", "report");
		assertEquals("Annual report, Report template", Pages.text(found, "jsf:f:results"));

		String saved = browser.post("/render/search.xhtml", "__fc", "jsf:f:bar:saveSearchQueryButton",
				"jsf:f:bar:saveSearchName", "Reports");
		assertEquals("Reports", Pages.text(saved, "jsf:f:saved"));
		assertTrue(saved.contains("<option value=\"Reports\">Reports</option>"));
		// An empty name and the name just saved are each refused; "Reports" counts as a duplicate
		// only because the save above went through.
		for (String[] refused : new String[][] { { "", "Enter a name for the search." },
				{ "Reports", "A saved search with this name already exists." } })
			assertEquals(refused[1], Pages.text(browser.post("/render/search.xhtml", "__fc",
					"jsf:f:bar:saveSearchQueryButton", "jsf:f:bar:saveSearchName", refused[0]), "jsf:f:msgs"));

		// Clearing first shows that the keywords come back from the saved search, not from the
		// form.
		String cleared = browser.post("/render/search.xhtml", "__fc", "jsf:f:bar:clearSearchFormButton");
		assertEquals(null, Pages.attr(cleared, "jsf:f:bar:keywordsTextInput", "value"));
		String opened = browser.post("/render/search.xhtml", "__fc", "jsf:f:bar:changeActiveSearchCommand",
				"jsf:f:bar:savedSearchesDropdown", "Reports");
		assertEquals("report", Pages.attr(opened, "jsf:f:bar:keywordsTextInput", "value"));
	}
}
