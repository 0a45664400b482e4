package com.talrero.common.search.util;

import com.talrero.caf.common.SearchTools;

/**
 * Search helpers.
 */
public class SearchUtil {

	/**
	 * Converts a search term with * wildcards to a regular expression.
	 *
	 * @see SearchTools#buildRegExForTerm(String)
	 */
	public static String buildRegExForTerm(String term) {
		// Delegates unchanged; null or empty terms behave as SearchTools handles them.
		return SearchTools.buildRegExForTerm(term);
	}
}
