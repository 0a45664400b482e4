package com.talrero.caf.faces.search.query;

/**
 * Implemented by beans that back a search results table.
 */
public interface ISearchResultsPageBean {


	
	/**
	 * This method permits implementations to persist
	 * the display options into the underlying persistent
	 * Java store (be it page-, session-, 
	 * application (context), or other 'null' storage.
	 * 
	 * @return Returns a String JSF navigation rule
	 * or <code>null</code> if no navigation is to
	 * be performed.
	 * 
	 * @throws Exception
	 */
	public String persistDisplayOptions() throws Exception;
	
	
	
	
}
