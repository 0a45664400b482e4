package com.talrero.caf.faces.search.saved;

import com.talrero.caf.faces.search.query.ISearchQueryFactory;

/**
 * Saved searches are fetched, updated and deleted by name. updateSavedSearch takes the previous
 * name so that a search can be renamed in one call.
 */
public interface ISavedSearchProvider
{
	/**
	 * Set specific ISearchQueryFactory.
	 */
	public void setSearchQueryFactory(ISearchQueryFactory factory);

	/**
	 * Returns true if any saved searches exist for the given user.
	 */
	public boolean hasSavedSearches();

	/**
	 * Creates one instance of a saved search.
	 */
	public ISavedSearch createSavedSearch();

	/**
	 * Returns a list of saved searches for the given user.
	 */
	public ISavedSearch[] getSavedSearches();

	/**
	 * Gets an existing saved search.
	 */
	public ISavedSearch getSavedSearch(String savedSearchName);

	/**
	 * Save the given search.
	 */
	public void saveSearch(ISavedSearch savedSearch);

	/**
	 * Update an existing saved search, identified by the previous search name,
	 * with the given search object.
	 */
	public void updateSavedSearch(String previousSearchName, ISavedSearch savedSearch);

	/**
	 * Delete an existing saved search.
	 */
	public void deleteSavedSearch(String savedSearchName);
	
	/**
	 * Do the providers support public saved searches.
	 */
	public boolean getSupportsPublicSavedSearch();
}
