/*
 * Read-only flags saying which search fields are offered, along with the result-limit settings;
 * toSearchStateString receives them.
 */
package com.talrero.caf.faces.search.query;

public interface ISearchStateOptions {


	public boolean isRefinedSearch();
	public boolean isAdvancedSearch();
	public boolean isKeywordsFieldAvailable();
	public boolean isUseOrConditionFieldAvailable();
	public boolean isMaxResultsFieldAvailable();
	public boolean isNoMaxResults();
	public Integer getMaxResults();
	
	
	
}
