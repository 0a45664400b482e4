/*
 * Holds search options in a HashMap that lives only inside this object, filled with defaults the
 * first time getSearchOptions runs; later updates merge into that same map.
 */
package com.talrero.caf.faces.search.options;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the search options in memory only.
 */
public class InMemorySearchOptionsManager implements ISearchOptionsManager, Serializable {

   private static final long serialVersionUID = 1L;
   /**
    * Individual options
    */
   protected Map<String, Object> optionsMap = null;

   public Map<String, Object> getSearchOptions() {
      if (optionsMap == null) {
         optionsMap = new HashMap<String, Object>();

         optionsMap.put(KEY_INITIAL_SEARCH_TAB, "simpleSearch");
         optionsMap.put(KEY_INITIAL_SELECTED_SAVED_SEARCH, null);
         optionsMap.put(KEY_RUN_SEARCH_ON_DISPLAY, Boolean.FALSE);
         optionsMap.put(KEY_LAST_SEARCH_STATE, null);

         // Defaults cap results at 2000 with the no-limit flag off.
         optionsMap.put(KEY_MAX_RESULTS, new Integer(2000));
         optionsMap.put(KEY_NO_MAX_RESULTS, Boolean.FALSE);
      }

      return optionsMap;
   }

   public void updateSearchOptions(Map<String, Object> theOptionsMap) {
      // Going through getSearchOptions creates the defaults first, so the entries passed in
      // overwrite them and keys that are not passed in keep their current values.
      getSearchOptions().putAll(theOptionsMap);
   }

}
