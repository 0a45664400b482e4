/*
 * Keeps saved searches in a map keyed by ID. The map is loaded lazily from a string the subclass
 * supplies, and each change is written back through the subclass's persist hook. A second map,
 * from lowercased ID to stored ID, lets getSavedSearch match names in any case. Both maps are
 * created together in getSavedSearchesMap, so every public method calls that first before touching
 * either map. Saving uses the display name as the ID.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseSavedSearchProvider implements ISavedSearchProvider, Serializable
{
	private static final long	serialVersionUID	= 2300834267580870894L;
	protected ISearchQueryFactory        fSearchQueryFactory			= null;
	/**
	 * Null until the first call to getSavedSearchesMap, which fills it.
	 */
	protected Map<String, ISavedSearch>  fSavedSearchesMap			= null;
	/**
	 * Case insensitive names mapped to case sensitive ones
	 */
	protected Map<String, String>        fSavedSearchCaseInsensitiveNames = null;

	public BaseSavedSearchProvider(final ISearchQueryFactory searchQueryFactory)
	{
		fSearchQueryFactory = searchQueryFactory;
	}

	public ISavedSearch createSavedSearch()
	{
		return new SavedSearch();
	}

	public void deleteSavedSearch(final String savedSearchID)
	{
		final Map<String, ISavedSearch> savedSearchesMap = getSavedSearchesMap();
		// Matches the stored ID exactly. The hook persists only when an entry was actually
		// removed.
		if (savedSearchesMap.containsKey(savedSearchID))
		{
			savedSearchesMap.remove(savedSearchID);
			persistSavedSearchesString();
		}
	}

	public ISavedSearch getSavedSearch(final String savedSearchID)
	{
		final Map<String, ISavedSearch> savedSearchesMap = getSavedSearchesMap();
		// Resolves the case first. For example, a search stored as "Report" is found for "REPORT"
		// through the key "report".
		final String key = fSavedSearchCaseInsensitiveNames.get(savedSearchID.toLowerCase());
		
		if (key == null)
			return null;
		
		return savedSearchesMap.get(key);
	}

	public ISavedSearch[] getSavedSearches()
	{
		// Returns a new sorted array on each call. It holds the same search objects that are in
		// the map.
		ISavedSearch[] array = getSavedSearchesMap().values().toArray(new ISavedSearch[getSavedSearchesMap().size()]);
		Arrays.sort(array, new SavedSearchComparator());
		return array;
	}

	public boolean getSupportsPublicSavedSearch()
	{
		return false;
	}

	public boolean hasSavedSearches()
	{
		return getSavedSearchesMap().isEmpty() == false;
	}

	public void saveSearch(final ISavedSearch savedSearch)
	{
		// The display name becomes the ID and the map key, so saving under an existing name
		// replaces that entry. The cast requires a SavedSearch instance.
		final Map<String, ISavedSearch> savedSearchesMap = getSavedSearchesMap();
		((SavedSearch) savedSearch).setID(savedSearch.getDisplayName());
		final String searchId = savedSearch.getID();
		savedSearchesMap.put(searchId, savedSearch);
		fSavedSearchCaseInsensitiveNames.put(searchId.toLowerCase(), searchId);
		persistSavedSearchesString();
	}

	/**
	 * Set specific ISearchQueryFactory.
	 */
	public void setSearchQueryFactory(final ISearchQueryFactory factory)
	{
		this.fSearchQueryFactory = factory;
	}

	public void updateSavedSearch(final String savedSearchID, final ISavedSearch savedSearch)
	{
		final Map<String, ISavedSearch> savedSearchesMap = getSavedSearchesMap();
		// Unknown IDs are ignored and nothing is persisted. The entry keeps savedSearchID as its
		// key even if the new display name differs, so the lowercase map needs no change.
		if (savedSearchesMap.containsKey(savedSearchID))
		{
			savedSearch.setID(savedSearchID);
			savedSearchesMap.put(savedSearchID, savedSearch);
			persistSavedSearchesString();
		}
	}

	/**
	 * Returns the serialized map from ID to the state string of each search. Null or empty means
	 * there are none.
	 */
	protected abstract String getSavedSearchesString();

	/**
	 * Called after each change to the map so the implementation can write the current map back.
	 */
	protected abstract void persistSavedSearchesString();

	protected Map<String, ISavedSearch> getSavedSearchesMap()
	{
		if (fSavedSearchesMap == null)
		{
			fSavedSearchesMap = new HashMap<String, ISavedSearch>();
			fSavedSearchCaseInsensitiveNames = new HashMap<String, String>();
			final String savedSearchesString = getSavedSearchesString();

			if (!StringTools.isEmpty(savedSearchesString))
			{
				final Map rawMap = ListTools.stringToMap(savedSearchesString);
				ISavedSearch savedSearch = null;
				String searchID = null;
				String searchStateString = null;

				for (final Iterator it = rawMap.entrySet().iterator(); it.hasNext();)
				{
					final Map.Entry entry = (Map.Entry) it.next();
					searchID = (String) entry.getKey();
					searchStateString = (String) entry.getValue();
					// Each value is itself a map string, parsed again. The cast on the next line
					// means createSavedSearch must return a SavedSearch.
					savedSearch = createSavedSearch();
					((SavedSearch) savedSearch).populateFromStateMap(ListTools.stringToMap(searchStateString));
					fSavedSearchesMap.put(searchID, savedSearch);
					fSavedSearchCaseInsensitiveNames.put(searchID.toLowerCase(), searchID);
				}
			}
		}
		return fSavedSearchesMap;
	}
}
