/*
 * Exposes the search query that a search page currently uses.
 */
package com.talrero.caf.faces.search.query;

public interface ISearchPageBean {

   public ISearchQuery getActiveSearchQuery();
   

}
