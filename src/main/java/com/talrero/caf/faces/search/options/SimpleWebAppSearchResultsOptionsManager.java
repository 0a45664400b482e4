/*
 * Keeps each user's results-table preferences (sort column and direction, shown columns, column
 * widths, page sizes) in WebApplicationStorage under a user-specific key. Every public getter and
 * setter goes through getValue or setValue, and both call initMap to fetch the user's storage once
 * per instance. Values are stored as strings: column arrays become one list string through
 * ListTools, and other values go through ObjectUtil.convertToType, with getters converting them
 * back. Failures are logged, not thrown, and getters then return their defaults.
 */
package com.talrero.caf.faces.search.options;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.persist.WebApplicationStorage;
import com.talrero.caf.faces.util.LogUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

/**
 * This class may be used as an simple implementation
 * for the {@link ISearchResultsOptionsManager} interface
 * for this library.
 * <p/>
 * This implementation persists the search results options
 * per user in a {@link WebApplicationStorage}.  The default
 * page size can be set with the environment value
 * {@link #DEFAULT_PAGE_SIZE_ENV_KEY}.
 *
 */
public class SimpleWebAppSearchResultsOptionsManager implements ISearchResultsOptionsManager, Serializable {

   /**
    * Environment key to use for the default page
    * size for the column display table.
    */
   public static final String DEFAULT_PAGE_SIZE_ENV_KEY = "caf.webapp.default.page.size";

   /**
    * Fallback page sizes used when the user has nothing stored. The static block below may replace
    * defaultPageSize from the environment, while defaultExportPageSize keeps 20.
    */
   private static int defaultPageSize = 20;
   private static int defaultExportPageSize = 20;

   private static final long serialVersionUID = -5463458349348656566L;

   /**
    * Transient, so a deserialized instance starts with null and initMap fetches the storage again
    * on first use.
    */
   private transient WebApplicationStorage storage = null;

   static {
      try {
         // A lookup error or a value that does not parse as an int is swallowed, and the default
         // stays 20.
         defaultPageSize = Integer.parseInt((String) WebApplicationStorage.lookupEnviromentValue(DEFAULT_PAGE_SIZE_ENV_KEY, "20"));
      }
      catch (Exception ex) {
      }
   }

   /**
    * Standard constructor
    */
   public SimpleWebAppSearchResultsOptionsManager() {
   }


   public String getColumnWidthsPreference() {
      return (String) getValue(ISearchResultsOptionsManager.KEY_COLUMN_WIDTH, null, String.class);
   }

   public String[] getDisplayColumnsPreference() {
      return (String[]) getValue(ISearchResultsOptionsManager.KEY_COLUMN_DISPLAY, null, String[].class);
   }

   public boolean getInitialSortAscendingPreference() {
      // An unset preference means ascending, because the default passed in is TRUE.
      return (Boolean) getValue(ISearchResultsOptionsManager.KEY_INITIAL_SORT_ASCENDING, Boolean.TRUE, Boolean.class);
   }

   public String getInitialSortByPreference() {
      return (String) getValue(ISearchResultsOptionsManager.KEY_INITIAL_SORT_BY, null, String.class);
   }

   public int getInitialPageSize() {
      // With no stored value this returns defaultPageSize, which is 20 unless the environment set
      // another number.
      return (Integer) getValue(ISearchResultsOptionsManager.KEY_INITIAL_PAGE_SIZE, defaultPageSize, Integer.class);
   }

   public int getInitialExportPageSize() {
      return (Integer) getValue(ISearchResultsOptionsManager.KEY_INITIAL_EXPORT_PAGE_SIZE, defaultExportPageSize, Integer.class);
   }

   public void setInitialExportPageSize(int initPageSize) {
      setValue(ISearchResultsOptionsManager.KEY_INITIAL_EXPORT_PAGE_SIZE, initPageSize);
   }

   public void setColumnWidthsPreference(String colWidths) {
      setValue(ISearchResultsOptionsManager.KEY_COLUMN_WIDTH, colWidths);
   }

   public void setDisplayColumnsPreference(String[] columnDisplay) {
      setValue(ISearchResultsOptionsManager.KEY_COLUMN_DISPLAY, columnDisplay);
   }

   public void setInitialSortAscendingPreference(boolean doAscending) {
      setValue(ISearchResultsOptionsManager.KEY_INITIAL_SORT_ASCENDING, doAscending);
   }

   public void setInitialSortByPreference(String theName) {
      setValue(ISearchResultsOptionsManager.KEY_INITIAL_SORT_BY, theName);
   }

   public void setInitialPageSize(int initPageSize) {
      setValue(ISearchResultsOptionsManager.KEY_INITIAL_PAGE_SIZE, initPageSize);
   }

   /**
    * Returns defaultValue when nothing is stored or on any exception, including storage still
    * being null after a failed initMap.
    */
   private Object getValue(String optionName, Object defaultValue, Class deriveToType) {
      initMap();
      try {
         Object value = storage.get(optionName);
         if (value == null) return defaultValue;

         // Column arrays are stored as one list string, so they are split with ListTools instead
         // of converted.
         if (deriveToType == String[].class) {
            List list = ListTools.stringToList((String) value);
            return list.toArray(new String[0]);
         }
         return ObjectUtil.convertToType(value, deriveToType);
      }
      catch (Exception ex) {
         LogUtils.log(ex);
      }
      return defaultValue;
   }

   /**
    * Storage is written only when the new value differs from the stored one, so unchanged
    * preferences cause no update.
    */
   private void setValue(String optionName, Object optionValue) {
      initMap();
      try {
         if (optionValue == null) {
            storage.put(optionName, null);
         } else {
            if (optionValue.getClass() == String[].class) {
               String newToStr = ListTools.listToString(Arrays.asList((String[]) optionValue));
               String oldValue = storage.get(optionName);
               if (!ObjectUtil.equal(newToStr, oldValue)) {
                  storage.put(optionName, newToStr);
               }
            }
            else {
               // The old value is read back as the new value's own class so the comparison is
               // typed. For example, setInitialPageSize(20) with "20" stored reads back Integer
               // 20, finds the two equal and skips the put.
               Object oldValue = getValue(optionName, null, optionValue.getClass());
               if (!ObjectUtil.equal(oldValue, optionValue)) {
                  String srcAsStr = (String) ObjectUtil.convertToType(optionValue, String.class);
                  storage.put(optionName, srcAsStr);
               }
            }
         }
      } catch (Exception ex) {
         LogUtils.log(ex);
      }
   }

   /**
    * Fetches the storage only while the field is null; if the lookup fails, it stays null and the
    * next call tries again.
    */
   private void initMap() {
      try {
         if (storage == null) {
            WebApplicationStorage rootStorage = WebApplicationStorage.getRoot(getServletContext());
            storage = rootStorage.getStorage(getStorageKey());
         }
      }
      catch (Exception ex) {
         LogUtils.log(ex);
      }
   }

   protected static ServletContext getServletContext() {
      FacesContext fc = FacesContext.getCurrentInstance();
      Object ctx = fc.getExternalContext().getContext();
      // When the external context is not a ServletContext, null is returned.
      if (ctx instanceof ServletContext) return (ServletContext) ctx;
      return null;
   }

   protected static String getStorageKey() {
      // A remote user "u1" gives "u1.search-results-options"; with no FacesContext or no logged-in
      // user, all callers share ".search-results-options".
      String retValue = ".search-results-options";
      FacesContext facesContext = FacesContext.getCurrentInstance();
      if (facesContext != null) {
         String username = facesContext.getExternalContext().getRemoteUser();
         if (username != null) retValue = facesContext.getExternalContext().getRemoteUser() + retValue;
      }
      return retValue;
   }

}
