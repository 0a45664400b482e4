package com.talrero.caf.faces.search.options;

import java.util.Map;

/**
 * Options are keyed by the KEY_ constants below. Implementations return maps whose values may be
 * null for keys that are present, so callers should not treat containsKey as meaning the option is
 * set.
 */
public interface ISearchOptionsManager {

   /**
    * Key name for initial search tab option (simple/saved/advanced).
    */
   public static final String KEY_INITIAL_SEARCH_TAB = "initialSearchTab";
   /**
    * Key name for option flag that defines if the last search
    * will run on display of search tab.
    */
   public static final String KEY_RUN_SEARCH_ON_DISPLAY = "runSearchOnDisplay";
   /**
    * Key name for initial selected saved search option.
    */
   public static final String KEY_INITIAL_SELECTED_SAVED_SEARCH = "initialSelectedSavedSearch";
   /**
    * Key name for no max results option flag.
    */
   public static final String KEY_NO_MAX_RESULTS = "noMaxResults";
   /**
    * Key name for max results option.
    */
   public static final String KEY_MAX_RESULTS = "maxResults";
   /**
    * Key name for last search state option.
    */
   public static final String KEY_LAST_SEARCH_STATE = "lastSearchState";

   /**
    * Query the options for a search query
    *
    * @return Returns a Map of options, where the keys
    * are Strings and the values are Objects
    */
   public Map<String, Object> getSearchOptions();

   /**
    * Specify the search query options from a Map of
    * key/value pairs.  The options map shall be
    * mutable, and may not contain all of the
    * parameters for search options.  Only the
    * settings in the map shall be updated.
    *
    * @param optionsMap
    */
   public void updateSearchOptions(Map<String, Object> optionsMap);

}
