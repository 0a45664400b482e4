/*
 * Runs a case-insensitive keyword search over four fixed titles, using the keywords held by the
 * bound SearchBar, and lists the names of the bar's saved searches. search stores the matches for
 * getResults, so it must run before they are read, and it needs bar to be set first.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.component.search.SearchBar;
import com.talrero.caf.faces.search.saved.ISavedSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Page bean of render/search.xhtml: runs the search bar's keyword search over a few documents and lists
 * the saved searches.
 */
public class SearchPageBean {
	private static final String[] DOCUMENTS = { "Annual report", "Travel policy", "Report template", "Holiday plan" };

	private SearchBar bar;
	private String results = "";

	public SearchBar getBar() { return bar; }
	public void setBar(SearchBar bar) { this.bar = bar; }

	public String search() {
		String keywords = bar.getControlBean().getActiveSearchQuery().getKeywordsField();
		List<String> found = new ArrayList<String>();
		// Trimmed keywords match as substrings, ignoring case. "report" finds "Annual report,
		// Report template", blank keywords match all four titles, and null matches none.
		for (String d : DOCUMENTS)
			if (keywords != null && d.toLowerCase().contains(keywords.trim().toLowerCase()))
				found.add(d);
		results = String.join(", ", found);
		// Returning null keeps the current view.
		return null;
	}

	public String getResults() { return results; }

	public String getSaved() {
		if (bar == null)
			return "";
		List<String> names = new ArrayList<String>();
		for (ISavedSearch s : bar.getControlBean().getSavedSearchProvider().getSavedSearches())
			names.add(s.getDisplayName());
		return String.join(", ", names);
	}
}
