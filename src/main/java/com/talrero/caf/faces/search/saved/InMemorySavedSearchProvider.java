/*
 * Provider whose storage hooks do nothing. Loading starts from an empty string, so the map begins
 * empty, and saves, updates and deletes live only in this instance's memory.
 */
package com.talrero.caf.faces.search.saved;

import com.talrero.caf.faces.search.query.ISearchQueryFactory;

import java.io.Serializable;

public class InMemorySavedSearchProvider extends BaseSavedSearchProvider implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	public InMemorySavedSearchProvider(final ISearchQueryFactory searchQueryFactory)
	{
		super(searchQueryFactory);
	}

	@Override
	protected void persistSavedSearchesString()
	{
	}

	@Override
	protected String getSavedSearchesString()
	{
		return "";
	}
}
