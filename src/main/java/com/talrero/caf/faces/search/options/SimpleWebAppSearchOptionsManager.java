package com.talrero.caf.faces.search.options;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.persist.WebApplicationStorage;
import com.talrero.caf.faces.util.LogUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

/**
 * This class may be used as an implementation
 * for the {@link ISearchOptionsManager} interface
 * for this library.
 * <p/>
 * This implementation persists the search options
 * per user in a {@link WebApplicationStorage}.
 *
 */
public class SimpleWebAppSearchOptionsManager implements ISearchOptionsManager, Serializable {

   public static final String DEFAULT_MAX_RESULTS_ENV_KEY = "caf.webapp.default.max.results";

   /**
    * Individual options
    */
   private Map<String, Object> optionsMap = null;

   private static final long serialVersionUID = -4487407301424645814L;

   /**
    * Standard constructor
    */
   public SimpleWebAppSearchOptionsManager() {
   }

   /**
    * Loaded once per instance from per-user storage. Later reads come from the cached map, so
    * storage changes made elsewhere are not seen.
    */
   public Map<String, Object> getSearchOptions() {
      if (optionsMap == null) {
         try {
            optionsMap = new HashMap<String, Object>();
            WebApplicationStorage rootStorage = WebApplicationStorage.getRoot(getServletContext());
            WebApplicationStorage userHomePrefs = rootStorage.getStorage(getStorageKey());

            optionsMap.put(ISearchOptionsManager.KEY_INITIAL_SEARCH_TAB, userHomePrefs.get(ISearchOptionsManager.KEY_INITIAL_SEARCH_TAB));
            optionsMap.put(ISearchOptionsManager.KEY_INITIAL_SELECTED_SAVED_SEARCH, userHomePrefs.get(ISearchOptionsManager.KEY_INITIAL_SELECTED_SAVED_SEARCH));
            // A missing stored flag becomes FALSE, because Boolean.valueOf(null) is false.
            optionsMap.put(ISearchOptionsManager.KEY_RUN_SEARCH_ON_DISPLAY, Boolean.valueOf(userHomePrefs.get(ISearchOptionsManager.KEY_RUN_SEARCH_ON_DISPLAY)));

            String maxResultStr = userHomePrefs.get(ISearchOptionsManager.KEY_MAX_RESULTS);
            // The stored user value wins. Otherwise the environment default is used, and "200"
            // applies when that is also unset.
            if (maxResultStr == null) maxResultStr = (String) WebApplicationStorage.lookupEnviromentValue(DEFAULT_MAX_RESULTS_ENV_KEY, "200");

            // A non-numeric value throws here. The catch below then leaves the map only partly
            // filled, and it stays cached in that state.
            optionsMap.put(ISearchOptionsManager.KEY_MAX_RESULTS, Integer.parseInt(maxResultStr));
            optionsMap.put(ISearchOptionsManager.KEY_NO_MAX_RESULTS, Boolean.valueOf(userHomePrefs.get(ISearchOptionsManager.KEY_NO_MAX_RESULTS)));
         }
         catch (Exception ex) {
            LogUtils.log(ex);
         }
      }

      // Read-only view, so changes must go through updateSearchOptions to reach storage.
      return Collections.unmodifiableMap(optionsMap);
   }

   /**
    * Values are compared and stored as strings via toString(); a null value is passed on as null.
    * The catch ends the loop and skips the remaining entries.
    */
   public void updateSearchOptions(Map<String, Object> theOptionsMap) {
      try {
         if (optionsMap == null) getSearchOptions();
         WebApplicationStorage rootStorage = WebApplicationStorage.getRoot(getServletContext());
         WebApplicationStorage userHomePrefs = rootStorage.getStorage(getStorageKey());

         Iterator<Map.Entry<String, Object>> entries = theOptionsMap.entrySet().iterator();
         while (entries.hasNext()) {
            Map.Entry<String, Object> entry = entries.next();
            String key = entry.getKey();
            Object curVal = userHomePrefs.get(key);
            String newVal = entry.getValue() == null ? null : entry.getValue().toString();
            if (!ObjectUtil.equal(curVal, newVal)) {
               if (isPersistedSearchOption(key)) {
                  userHomePrefs.put(key, newVal);
               }
            }
            // The cache is updated even for options that are not persisted. It was loaded above
            // if getSearchOptions had not run yet.
            this.optionsMap.put(key, entry.getValue());
         }
      }
      catch (Exception ex) {
         LogUtils.log(ex);
      }
   }

   protected static ServletContext getServletContext() {
      FacesContext fc = FacesContext.getCurrentInstance();
      Object ctx = fc.getExternalContext().getContext();
      if (ctx instanceof ServletContext) return (ServletContext) ctx;
      return null;
   }

   /**
    * Storage is per user, for example "alice.search-options". Anonymous requests all share
    * ".search-options".
    */
   protected static String getStorageKey() {
      String retValue = ".search-options";
      FacesContext facesContext = FacesContext.getCurrentInstance();
      if (facesContext != null) {
         String username = facesContext.getExternalContext().getRemoteUser();
         if (username != null) retValue = facesContext.getExternalContext().getRemoteUser() + retValue;
      }
      return retValue;
   }

   protected static boolean isPersistedSearchOption(String theOptionName) {
      // The last search state is never persisted
      if (ISearchOptionsManager.KEY_LAST_SEARCH_STATE.equals(theOptionName)) return false;
      return true;
   }

}
