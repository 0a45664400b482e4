/*
 * Mutable set of flags that decides which fields a search query writes into its search state
 * string. The query's state-map builder reads the flags on each render. For example, maxResults is
 * written only when maxResultsFieldAvailable is true and noMaxResults is false.
 */
package com.talrero.caf.faces.search.query;

public class SearchStateOptions implements ISearchStateOptions
{
	protected boolean					refinedSearch				= false;
	/**
	 * Read only together with useOrConditionFieldAvailable. The OR flag is written when either
	 * this or refinedSearch is set.
	 */
	protected boolean					advancedSearch				= false;
	protected boolean					keywordsFieldAvailable		= false;
	protected boolean					useOrConditionFieldAvailable		= false;
	protected boolean					maxResultsFieldAvailable	= false;
	/**
	 * Overrides maxResults: when true, no maxResults entry is rendered even if the field is
	 * available.
	 */
	protected boolean					noMaxResults				= false;
	/**
	 * Null by default. When rendered, this value is put into the state map as it stands, null
	 * included.
	 */
	protected Integer					maxResults					= null;

	public SearchStateOptions()
	{
	}

	public boolean isRefinedSearch()
	{
		return refinedSearch;
	}

	public void setRefinedSearch(boolean isRefinedSearch)
	{
		this.refinedSearch = isRefinedSearch;
	}

	public boolean isAdvancedSearch()
	{
		return advancedSearch;
	}

	public void setAdvancedSearch(boolean isAdvancedSearch)
	{
		this.advancedSearch = isAdvancedSearch;
	}

	public boolean isKeywordsFieldAvailable()
	{
		return keywordsFieldAvailable;
	}

	public void setKeywordsFieldAvailable(boolean keywordsFieldAvailable)
	{
		this.keywordsFieldAvailable = keywordsFieldAvailable;
	}

	public boolean isUseOrConditionFieldAvailable()
	{
		return useOrConditionFieldAvailable;
	}

	public void setUseOrConditionFieldAvailable(boolean useOrConditionFieldAvailable)
	{
		this.useOrConditionFieldAvailable = useOrConditionFieldAvailable;
	}

	public boolean isMaxResultsFieldAvailable()
	{
		return maxResultsFieldAvailable;
	}

	public void setMaxResultsFieldAvailable(boolean maxResultsFieldAvailable)
	{
		this.maxResultsFieldAvailable = maxResultsFieldAvailable;
	}

	public boolean isNoMaxResults()
	{
		return noMaxResults;
	}

	public void setNoMaxResults(boolean noMaxResults)
	{
		this.noMaxResults = noMaxResults;
	}

	public Integer getMaxResults()
	{
		return maxResults;
	}

	public void setMaxResults(Integer maxResults)
	{
		this.maxResults = maxResults;
	}
}
