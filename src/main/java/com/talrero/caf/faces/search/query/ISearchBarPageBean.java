package com.talrero.caf.faces.search.query;

import com.talrero.caf.faces.search.options.ISearchOptionsManager;
import com.talrero.caf.faces.search.saved.ISavedSearchProvider;

/**
 * Implementations typically act as a controller that provides
 * default values for a search navigation component or widget.
 *
 *
 */
public interface ISearchBarPageBean {

   /**
    * This method populates a default value into
    * the specified <code>searchQuery</code>.
    *
    * @param searchQuery The object representing the search query
    * information to be passed to the back-end search mechanism.
    */
   public void loadSearchQueryDefaults(ISearchQuery searchQuery);


   /**
    * These getters expose the collaborators that the search bar uses. A query factory may call
    * loadSearchQueryDefaults back on this bean.
    */
   public ISearchQueryFactory getSearchQueryFactory();
   
   public ISavedSearchProvider getSavedSearchProvider();
   
   public ISearchOptionsManager getSearchOptionsManager();


}
