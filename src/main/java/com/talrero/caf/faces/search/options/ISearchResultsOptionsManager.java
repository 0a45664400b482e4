package com.talrero.caf.faces.search.options;

/**
 * Current member implementors are
 * {@link SimpleWebAppSearchResultsOptionsManager}.
 *
 */
public interface ISearchResultsOptionsManager {

   /**
    * Key name to use for saved initial sort by column.
    */
   public static final String KEY_INITIAL_SORT_BY = "initialSortBy";
   /**
    * Key name to use for saved initial sort ascending flag. 
    */
   public static final String KEY_INITIAL_SORT_ASCENDING = "initialSortAscending";
   /**
    * Key name to use for saved column display columns.
    */
   public static final String KEY_COLUMN_DISPLAY = "columnDisplay";
   /**
    * Key name to use for saved column widths.
    */
   public static final String KEY_COLUMN_WIDTH = "columnWidth";
   /**
    * Key name to use for initial page size.
    */
   public static final String KEY_INITIAL_PAGE_SIZE = "initialPageSize";
   /**
    * Key name to use for initial export page size.
    */
   public static final String KEY_INITIAL_EXPORT_PAGE_SIZE = "initialExportRowSize";

   /**
    * Query the default "shown display columns"
    *
    * @return Returns the String array of the display columns
    * to show in the results table.
    */
   public String[] getDisplayColumnsPreference();

   /**
    * Specify the preference for which columns to display in the results table
    *
    * @param columnDisplay
    * The String array of the display column names.
    */
   public void setDisplayColumnsPreference(String columnDisplay[]);

   /**
    * Query last-used column widths
    *
    * @return Returns a comma-delimited list of column
    * widths in pixels.
    */
   public String getColumnWidthsPreference();

   /**
    * Specify the last-used column widths that were
    * explicitly changed within the user interface.
    *
    * @param colWidths
    * The list of columns to persist.
    */
   public void setColumnWidthsPreference(String colWidths);

   /**
    * Query the default initial sort-by column name
    *
    * @return Returns initial sort-by column name, which
    * may be <code>null</code> if there is no initial
    * sort specified.
    */
   public String getInitialSortByPreference();

   /**
    * Specify the default sort-by column name
    *
    * @param theName
    * Optionally specify a String that represents the
    * name of the column to use as the default sort
    * ordering.  This parameter may be <code>null</code>
    * to signify no initial sorting is desired.
    */
   public void setInitialSortByPreference(String theName);

   /**
    * Query the default sort/order
    *
    * @return Returns <code>true</code> if the initial sort should
    * be done in ascending order; <code>false</code> implies
    * descending order.  This setting, combined with a non-
    * <code>null</code> "initial sort by column name" is
    * used to determine what the default sort order of the
    * table should be.
    */
   public boolean getInitialSortAscendingPreference();

   /**
    * Specify the initial sort/order
    *
    * @param doAscending
    * Specify <code>true</code> to initially use an
    * ascending sort order.  This setting is ignored
    * unless there is an initial column name specified.
    */
   public void setInitialSortAscendingPreference(boolean doAscending);

   /**
    * Query the preferred initial page size
    *
    * @return Returns the preferred page size to
    * be shown in the results table.
    */
   public int getInitialPageSize();

   /**
    * Specify the preferred initial page size
    *
    * @param initPageSize
    */
   public void setInitialPageSize(int initPageSize);

   /**
    * Query the preferred initial export page size.
    *
    *
    * @return Returns the preferred export page size to
    * be shown in the results table.
    */
   public int getInitialExportPageSize();

   /**
    * Specify the preferred initial page size when exporting.
    */
   public void setInitialExportPageSize(int initPageSize);


}
