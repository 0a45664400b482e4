package com.talrero.caf.faces.search.query;

import java.util.Map;

/**
 * This interface models the persistent search parameters typically used
 * in <u>an instance of</u> a back-end search query.
 *
 */
public interface ISearchQuery {

   /**
    * Identifies the search run. Implementations may include it in equality.
    */
   public Integer getInvocationID();
   public void setInvocationID(Integer invocationID);
   
	/**
	 * Base implementations return -1 when no limit is set.
	 */
	public Integer getMaxResults();

   // Simple keywords field that can contain zero or more generic query parameters
	public String getKeywordsField();
   /**
    * Both term arrays are derived from the keywords field and may be cached by implementations. An
    * empty keywords field yields an empty array, never null.
    */
   public String[] getKeywordTerms();
   public String[] getNormalizedKeywordTerms();
	
	// Refine fields
	public Map<String,Object> getRefineFields();
	
	public Boolean getUseOrCondition();

	//
	// Mutators can be defined in the implementation.
	//

	
	
	/**
	 * This method just clears out all of the search query fields.
	 */
	public void clear();
	
	/**
	 * May return null if cloning fails.
	 */
	public ISearchQuery cloneSearchQuery();
		
	/**
	 * This method serializes this search query
	 * object.
	 * 
	 * @param searchOptions Options describing which search parameters are available.
	 * 
	 * @return A String that stores all of the query parameters.
	 * 
	 * @see #populateFromSearchStateString(String)
	 */
	public String toSearchStateString(ISearchStateOptions searchOptions);
	
	
	/**
	 * This method populates this search query from the
	 * specified persistent search query String.
	 * 
	 * @param searchStateString The search query String object persisted
	 * from a call to <code>toSearchStateString</code> on the search query
	 * instance.
	 * 
	 * @see #toSearchStateString(ISearchStateOptions)
	 */
	public void populateFromSearchStateString(String searchStateString);
	
	
}
