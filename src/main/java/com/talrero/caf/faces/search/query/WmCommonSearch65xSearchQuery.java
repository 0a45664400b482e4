package com.talrero.caf.faces.search.query;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WmCommonSearch65xSearchQuery extends BaseSearchQuery implements Serializable
{
	private static final long	serialVersionUID	= -131075690712267196L;

	public WmCommonSearch65xSearchQuery()
	{
	}

	@Override
	public void populateFromSearchStateString(final String searchStateString)
	{
		// Clear whatever is in here first...
		clear();

		// Convert the search state string to a map
		final Map stateMap = ListTools.stringToMap(searchStateString);

		// Pull out search ID, if available
		final String invokeID = (String) stateMap.get("id");
		if (!StringTools.isEmpty(invokeID))
		{
			// A non-numeric id throws NumberFormatException out of this method; only maxResults is
			// guarded.
			this.setInvocationID(new Integer(invokeID));
		}
		else
		{
			this.setInvocationID(null);
		}

		// Pull out maxResults, if available
		final String maxResults = (String) stateMap.get("maxResults");
		if (!StringTools.isEmpty(maxResults))
		{
			// An unparsable maxResults becomes null. An absent or empty one leaves the value as it
			// was after clear().
			try
			{
				this.setMaxResults(new Integer(maxResults));
			}
			catch (final Exception e)
			{
				this.setMaxResults(null);
			}
		}

		// Pull out keywords, if available
		this.setKeywordsField((String) stateMap.get("keywords"));
		// Pull out useOrCondition, if available
		Object useOrCondition = stateMap.get("useOrCondition");
		if (useOrCondition != null)
		{
			// Any value other than the exact string "true" gives false. An absent key leaves the
			// condition unchanged.
			this.setUseOrCondition(new Boolean("true".equals(useOrCondition)));
		}

		// Iterate over all the original map's entries again and pick out all keys prefixed with "refine_" 
		for (final Iterator it = stateMap.entrySet().iterator(); it.hasNext();)
		{
			final Map.Entry entry = (Map.Entry) it.next();
			final String key = (String) entry.getKey();
			if ("keywords".equals(key))
				this.setKeywordsField((String) entry.getValue());
			else if ("useOrCondition".equals(key))
			{
				this.setUseOrCondition(new Boolean("true".equals(entry.getValue())));
			}
			else if (key != null && key.startsWith("refine_"))
				this.getRefineFields().put(key.substring(7), entry.getValue());
		}

	}

	@Override
	public String toSearchStateString(final ISearchStateOptions searchStateOptions)
	{
		// Put everything from this search query into a rendered map
		final Map<String, Object> stateMap = getSearchStateMap(searchStateOptions);
		// Create the string for the map, and return it
		return ListTools.mapToString(stateMap);
	}

	/**
	 * Only the option flags decide which keys appear. The id is always put, even when null.
	 */
	protected Map<String, Object> getSearchStateMap(final ISearchStateOptions searchStateOptions)
	{
		// Start by creating the map we want to render
		final Map<String, Object> stateMap = new HashMap<String, Object>();

		// Add the search invocation ID
		stateMap.put("id", getInvocationID());
		// Add the keywords field if available
		if (searchStateOptions.isKeywordsFieldAvailable())
			stateMap.put("keywords", getKeywordsField());
		// Add the maxResults field if available, unless no max results is set
		if (searchStateOptions.isMaxResultsFieldAvailable() && !searchStateOptions.isNoMaxResults())
			stateMap.put("maxResults", searchStateOptions.getMaxResults());
		// If this is a refined search, add rendered refine fields
		if (searchStateOptions.isRefinedSearch())
		{
			// Need to add all refine field entries with their key prefixed with "refine_"
			final Map<String, Object> refineFields = getRefineFields();
			// Loop over all refine field keys
			for (final Iterator it = refineFields.entrySet().iterator(); it.hasNext();)
			{
				final Map.Entry entry = (Map.Entry) it.next();
				final String key = (String) entry.getKey();
				final Object value = entry.getValue();
				// The prefix is added here so that populateFromSearchStateString can tell refine
				// entries apart and strip it again.
				stateMap.put("refine_" + key, ListTools.objectToString(value));
			}
		}
		
		// Add useOrCondition if available
		if (searchStateOptions.isUseOrConditionFieldAvailable() && (searchStateOptions.isRefinedSearch() || searchStateOptions.isAdvancedSearch()))
		{
			Boolean isOrQuery = this.getUseOrCondition();
			if (isOrQuery != null)
				stateMap.put("useOrCondition", isOrQuery);
		}
		// Return the rendered map
		return stateMap;
	}

}
