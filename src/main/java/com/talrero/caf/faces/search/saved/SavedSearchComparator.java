package com.talrero.caf.faces.search.saved;

import java.util.Comparator;

/**
 * Orders saved searches by display name, ignoring case as the saved search names do; a missing
 * name sorts first.
 */
public class SavedSearchComparator implements Comparator<ISavedSearch>
{
	public int compare(final ISavedSearch search1, final ISavedSearch search2)
	{
		final String name1 = search1.getDisplayName();
		final String name2 = search2.getDisplayName();
		if (name1 == null)
			return (name2 == null) ? 0 : -1;
		if (name2 == null)
			return 1;
		final int diff = name1.compareToIgnoreCase(name2);
		// Names equal apart from case are then ordered case-sensitively, so "Alpha" and "alpha"
		// always sort the same way.
		return (diff != 0) ? diff : name1.compareTo(name2);
	}
}
