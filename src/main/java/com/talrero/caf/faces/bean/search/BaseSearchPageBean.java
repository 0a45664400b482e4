/*
 * Provides the shared page-bean logic that links a search bar control to a results control. It
 * lazily creates default providers for saved searches, query creation, search options and results
 * options, and its getters and setters pass results preferences (visible columns, sort, widths,
 * page sizes) straight through to the results options manager. Before each render it compares the
 * active query's invocation ID with the last one seen. On a change it applies those preferences to
 * a DataTable results control, then marks the table so they are not applied again. Subclasses must
 * supply getSearchBarControl and getActiveSearchResultsControl, and doSearch rebuilds the results
 * query from the search bar's last search state.
 */
package com.talrero.caf.faces.bean.search;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseWebPageBean;
import com.talrero.caf.faces.component.search.SearchBar;
import com.talrero.caf.faces.component.select.SelectItemComparator;
import com.talrero.caf.faces.component.table.HiddenColumn;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.table.ISelectRow;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.tree.BaseTreeControl;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.search.options.ISearchOptionsManager;
import com.talrero.caf.faces.search.options.ISearchResultsOptionsManager;
import com.talrero.caf.faces.search.options.SimpleWebAppSearchOptionsManager;
import com.talrero.caf.faces.search.options.SimpleWebAppSearchResultsOptionsManager;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchBarPageBean;
import com.talrero.caf.faces.search.query.ISearchPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchResultsPageBean;
import com.talrero.caf.faces.search.query.SerializableSearchQuery;
import com.talrero.caf.faces.search.saved.ISavedSearch;
import com.talrero.caf.faces.search.saved.ISavedSearchProvider;
import com.talrero.caf.faces.search.saved.SimpleWebAppSavedSearchProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

public abstract class BaseSearchPageBean extends BaseWebPageBean
   implements ISearchBarPageBean, ISearchResultsPageBean, ISearchPageBean
{
   /**
    * Attribute key set to Boolean.TRUE on the DataTable after preferences are applied in
    * beforeRenderResponse, so a table that keeps its attributes is not reset on later query
    * changes.
    */
   protected final static String SEARCH_RESULT_PREFERENCES_APPLIED_KEY = "__sbPrefsApplied__";

   /**
    * These fields are transient, so after deserialization they are null again and the lazy getters
    * below rebuild defaults.
    */
   protected transient ISavedSearchProvider fSavedSearchProvider = null;
   protected transient ISearchQueryFactory fSearchQueryFactory = null;
   protected transient ISearchOptionsManager fSearchOptionsManager = null;
   protected transient ISearchResultsOptionsManager fSearchResultsOptionsManager = null;
   /**
    * Both column lists stay null until a column-list getter runs, and one loadColumnsInformation
    * call fills both.
    */
   protected transient List<SelectItem> fViewableColumns = null;
   protected transient List<SelectItem> fSortableColumns = null;

   /**
    * A random start makes a match with the first invocation ID seen unlikely, so the first render
    * normally counts as a query change.
    */
   protected int fPreviousInvocationID = (int)(Math.random() * Integer.MAX_VALUE);
   /**
    * Set to true by beforeRenderResponse on an invocation ID change; nothing in this class sets it
    * back to false.
    */
   protected boolean fQueryChanged = false;

   /**
    * Not transient, so it is serialized with the bean; created lazily by getResultsSearchQuery and
    * replaced by doSearch.
    */
   protected ISearchQuery resultsSearchQuery;

/** BEGIN ISearchResultsPageBean implementation - preferences providers */   
   public BaseSearchPageBean()
   {
      super();
   }
   
   public ISearchResultsOptionsManager getSearchResultsOptionsManager()
   {
      if (  fSearchResultsOptionsManager == null )
      {
         fSearchResultsOptionsManager = new SimpleWebAppSearchResultsOptionsManager();
      }
      return fSearchResultsOptionsManager;
   }
   
   public ISavedSearchProvider getSavedSearchProvider()
   {
      if (  fSavedSearchProvider == null )
      {
         // Constructing the provider calls getSearchQueryFactory, so this also creates the default
         // query factory if none exists yet.
         fSavedSearchProvider = new SimpleWebAppSavedSearchProvider(getSearchQueryFactory());
      }
      return fSavedSearchProvider;
   }
   
   public ISearchOptionsManager getSearchOptionsManager()
   {
      if (  fSearchOptionsManager == null )
      {
         fSearchOptionsManager = new SimpleWebAppSearchOptionsManager();
      }
      return fSearchOptionsManager;
   }
   
   public ISearchQueryFactory getSearchQueryFactory()
   {
      if (  fSearchQueryFactory == null )
      {
         // The default factory is given this bean, so queries it creates can be tied back to the
         // page bean.
         fSearchQueryFactory = new DefaultSearchQueryFactory(this);
      }
      return fSearchQueryFactory;   
   }
   
   public void loadSearchQueryDefaults(ISearchQuery query)
   {
      // Intentionally blank - meant to be overriden
   }
   
   /**
    * Applies the current preferences to a DataTable results control right away, without checking
    * the applied marker, and returns the "ok" outcome; other control types are left unchanged.
    */
   public String persistDisplayOptions() throws Exception
   {
      UIComponent resultsControl = getActiveSearchResultsControl();
      if ( resultsControl instanceof DataTable )
      {
         applyUserPreferences((DataTable)resultsControl, getDisplayColumnsPreference(), getInitialSortByPreference(), getColumnWidthsPreference(), getInitialSortAscendingPreference());
      }
      return "ok";
   }
   /** END ISearchPageBean implementation  */

   /** START BaseSearchPageBean implementation */
   public String getActiveSearchQueryString()
   {
      // Gives pages a string that is empty only when the active query's invocation ID is 0, and
      // "non-empty" otherwise.
      return getActiveSearchQuery().getInvocationID() == 0 ? "" : "non-empty";   
   }
   
   public boolean isSearchBarOnSimpleTab()
   {
      // Delegates to the saved-tab check, so it always gives the same answer as
      // isSearchBarOnSavedTab.
      return getSearchBarControl().getControlBean().isSearchBarOnSavedTab();
   }
   
   public boolean isSearchBarOnAdvancedTab()
   {
      return getSearchBarControl().getControlBean().isSearchBarOnAdvancedTab();
   }
   
   public boolean isSearchBarOnOptionsTab()
   {
      return getSearchBarControl().getControlBean().isSearchBarOnOptionsTab();
   }
   
   /**
    * Replaces isSearchBarOnSimpleTab()
    */
   public boolean isSearchBarOnSavedTab()
   {
      return getSearchBarControl().getControlBean().isSearchBarOnSavedTab();   
   }
   
   
   /**
    * Hook methiod for the search bar to be searched
    */
   abstract public SearchBar getSearchBarControl();
   
   /**
    * Hook method for the active search result control.
    */
   abstract public UIComponent getActiveSearchResultsControl();
   
   /**
    * Turns a null search bar into a FacesException whose message comes from the StandardLibrary
    * resource bundle; the tab checks and doSearch call getSearchBarControl directly instead.
    */
   protected SearchBar getSafeSearchBarControl()
   {
      SearchBar searchBar = getSearchBarControl();
      if(searchBar == null)
      {
         throw new FacesException((String) resolveExpression("#{StandardLibrary.resourceBundle['pagebean.search-bar.control.missing']}")); 
      }
      
      return searchBar;
   }
   
   public ISearchQuery getActiveSearchQuery()
   {
      ISearchQuery searchQuery = getSafeSearchBarControl().getControlBean().getActiveSearchQuery();
      return searchQuery;
   }
   
   public ISearchQuery getResultsSearchQuery()
   {
      if ( resultsSearchQuery == null )
      {
         resultsSearchQuery = getSearchQueryFactory().createSearchQuery();
      }
      return resultsSearchQuery;
   }
   
   public ISavedSearch getActiveSavedSearch()
   {
      return getSafeSearchBarControl().getControlBean().getActiveSavedSearch();
   }
   
   /**
    * Builds a SerializableSearchQuery directly, without going through getSearchQueryFactory.
    */
   protected ISearchQuery createSearchQuery()
   {
      ISearchQuery searchQuery = new SerializableSearchQuery();
      return searchQuery;
   }
   
   /**
    * Initializing the datatable columns from user preferences
    */
   protected void beforeRenderResponse()
   {
      super.beforeRenderResponse();
      
      // Example: fPreviousInvocationID holds a random 12345 and the active query reports 1, so the
      // flag is set and 1 is stored; a later render that still sees 1 skips the whole block.
      int currentInvocationID = getActiveSearchQuery().getInvocationID();
      if ( fPreviousInvocationID != currentInvocationID )
      {
         fQueryChanged = true;
         fPreviousInvocationID = currentInvocationID;          
         UIComponent resultsControl = getActiveSearchResultsControl();
         // A DataTable that already carries the marker keeps its current column state, even when a
         // new query runs.
         if ( (resultsControl instanceof DataTable) && !Boolean.TRUE.equals(resultsControl.getAttributes().get(SEARCH_RESULT_PREFERENCES_APPLIED_KEY)) )
         {
            DataTable dataTable = (DataTable)resultsControl;
            applyUserPreferences(dataTable, getDisplayColumnsPreference(), getInitialSortByPreference(), getColumnWidthsPreference(), getInitialSortAscendingPreference());
            dataTable.getAttributes().put(SEARCH_RESULT_PREFERENCES_APPLIED_KEY, Boolean.TRUE);
         }
      }
   }
   
   public boolean isQueryChanged()
   {
      return fQueryChanged;   
   }
   
   public String[] getDisplayColumnsPreference()
   {
      return getSearchResultsOptionsManager().getDisplayColumnsPreference();
   }
   
   public void setDisplayColumnsPreference(String [] columnDisplay)
   {
      getSearchResultsOptionsManager().setDisplayColumnsPreference(columnDisplay);
   }
   
   public int getInitialPageSize()
   {
      return getSearchResultsOptionsManager().getInitialPageSize();
   }
   
   public void setInitialPageSize(int pageSize)
   {
      getSearchResultsOptionsManager().setInitialPageSize(pageSize);
   }
   
   public int getInitialExportPageSize()
   {
      return getSearchResultsOptionsManager().getInitialExportPageSize();
   }
   
   public void setInitialExportPageSize(int pageSize)
   {
      getSearchResultsOptionsManager().setInitialExportPageSize(pageSize);
   }
   
   public String getColumnWidthsPreference()
   {
      return getSearchResultsOptionsManager().getColumnWidthsPreference();
   }
   
   public void setColumnWidthsPreference(String columnWidths)
   {
      getSearchResultsOptionsManager().setColumnWidthsPreference(columnWidths);
   }
   
   public String getInitialSortByPreference()
   {
      return getSearchResultsOptionsManager().getInitialSortByPreference();
   }
   
   public void setInitialSortByPreference(String sortBy)
   {
      getSearchResultsOptionsManager().setInitialSortByPreference(sortBy);
   }
   
   public Boolean getInitialSortAscendingPreference()
   {
      return getSearchResultsOptionsManager().getInitialSortAscendingPreference();
   }
   
   public void setInitialSortAscendingPreference(Boolean ascending)
   {
      getSearchResultsOptionsManager().setInitialSortAscendingPreference(ascending);
   }

   /**
    * Cached after the first call; either getter fills both lists, and the cache lasts until the
    * transient fields are lost.
    */
   public List<SelectItem> getSortableColumnList()
   {
      if ( fSortableColumns == null )
      {
         loadColumnsInformation();
      }
      return fSortableColumns;
   }
   
   public List<SelectItem> getViewableColumnList()
   {
      if ( fViewableColumns == null )
      {
         loadColumnsInformation();
      }
      return fViewableColumns;
   }
   
   private void loadColumnsInformation()
   {
      fViewableColumns = new ArrayList<SelectItem>();
      fSortableColumns = new ArrayList<SelectItem>();
      
      // Lookup for the association between component IDs & user friendly names
      String viewRootID = FacesContext.getCurrentInstance().getViewRoot().getViewId();
      
      ViewHandler viewHandler = getFacesContext().getApplication().getViewHandler();
      UIViewRoot viewRoot = viewHandler.createView(getFacesContext(), viewRootID);

      UIComponent resultsControl = getActiveSearchResultsControl();
      // The live control only supplies its ID; if the lookup in the new view does not yield a
      // DataTable, both lists stay empty.
      resultsControl = findComponent(viewRoot, resultsControl.getId());
      if ( resultsControl instanceof DataTable )
      {
         loadColumnInfoForControl((DataTable)resultsControl, fViewableColumns, fSortableColumns);
      }
   }   
   /** END ISearchResultsPageBean implementation  */
   
   /** START Utility methods */
   public static void loadColumnInfoForControl(DataTable dataTable,
                 List<SelectItem> viewableColumnList,
                 List<SelectItem> sortableColumnList)
   {
      // Adds one SelectItem per eligible column, with the same item placed in both lists when the
      // column is sortable, then sorts each whole list with SelectItemComparator; a null table
      // leaves the lists untouched.
      if ( dataTable != null )
      {

         Iterator<UIComponent> it = dataTable.getChildren().iterator();
         while ( it.hasNext() )
         {
            UIComponent child = it.next();
            if ( child instanceof IExtendedColumn )
            {               
               IExtendedColumn column = (IExtendedColumn)child;
               // Selection columns, tree controls, HiddenColumn instances, unrendered children and
               // children without an ID are never offered as choices.
               if (  (child instanceof ISelectRow) || (child instanceof BaseTreeControl) || (child instanceof HiddenColumn) || !child.isRendered() || (child.getId() == null) )
               {
                  continue;
               }
               else
               {
                  SelectItem selectItem = new SelectItem();
                  selectItem.setValue(child.getId());
                  // Example: a column with ID "status" and an empty label gets the label "status".
                  selectItem.setLabel(StringTools.isEmpty(column.getLabel()) ? child.getId() : column.getLabel());
                  // A column counts as sortable when getSort is non-null; the ID check always
                  // passes here because ID-less children were skipped above.
                  if ( (column.getSort() != null) && (child.getId() != null) )
                  {
                     sortableColumnList.add(selectItem);
                  }
                  // Cannot restore the hidden column
                  viewableColumnList.add(selectItem);
               }
            }
         }

         Collections.sort(viewableColumnList, new SelectItemComparator());
         Collections.sort(sortableColumnList, new SelectItemComparator());
      }
   }
   
   /**
    * Both branches apply widths and sort order per column ID and end by resetting the table to its
    * first row; a null table is ignored.
    */
   public static void applyUserPreferences(DataTable dataTable, String [] columnDisplay, String initialSortBy, String columnWidth, boolean initialSortAscending)
   {
      if ( dataTable != null )
      {
         // Parses the width string into a map keyed by column ID, which is looked up for each
         // column below.
         Map columnWidthsById = ListTools.stringToMap(columnWidth);

         // With no display list, every column except the excluded kinds is unhidden and child
         // order is kept; widths still apply to all IExtendedColumn children.
         if ( (columnDisplay == null) || (columnDisplay.length == 0) )
         {
            // Matter of ensuring that all columns are not-hidden, this is it BUT don't hide dynamic facets !!!!!
            Iterator it = dataTable.getChildren().iterator();
            while ( it.hasNext() )
            {
               UIComponent child = (UIComponent)it.next();
               if ( child instanceof IExtendedColumn )
               {
                  if (  !(child instanceof HiddenColumn) && !(child instanceof ISelectRow) && !(child instanceof BaseTreeControl) )
                  {
                     ((IExtendedColumn)child).setHidden(false);
                  }
                  // Sort ordinals change in this branch only when a sort column is named;
                  // otherwise each column keeps its existing ordinal and direction.
                  if ( StringTools.notEmpty(initialSortBy) )
                  {
                     // Example: with initialSortBy "name", the "name" column gets ordinal 1 and
                     // the given direction, and every other column gets ordinal 0.
                     if ( (child.getId() != null) && child.getId().equals(initialSortBy) )
                     {
                        ((IExtendedColumn)child).setOrdinal(1);
                        ((IExtendedColumn)child).setAscending(initialSortAscending);
                     }
                     else
                     {
                        ((IExtendedColumn)child).setOrdinal(0);
                     }
                  }
                  String width = (String)columnWidthsById.get(child.getId());
                  if ( width != null )
                  {
                     ((IExtendedColumn)child).setWidth(width);
                  }
               }
            }
         }
         else
         {
            // A column is visible only if its ID is in the list; ordinals are always reset here,
            // so a null or unmatched initialSortBy leaves every column at ordinal 0.
            List columnDisplayList = Arrays.asList(columnDisplay);
           
            Map<String,UIComponent> columnsById = new HashMap<String,UIComponent>();

            Iterator it = dataTable.getChildren().iterator();
            while ( it.hasNext() )
            {
               UIComponent child = (UIComponent)it.next();
               // Every child is indexed, including non-column children, so listed IDs can also
               // reorder them; for duplicate IDs the last child wins.
               columnsById.put(child.getId(), child);
               if (  (child instanceof IExtendedColumn) && !(child instanceof HiddenColumn) && !(child instanceof ISelectRow) && !(child instanceof BaseTreeControl) )
               {
                  ((IExtendedColumn)child).setHidden(!columnDisplayList.contains(child.getId()));
                  if ( (child.getId() != null) && child.getId().equals(initialSortBy) )
                  {
                     ((IExtendedColumn)child).setOrdinal(1);
                     ((IExtendedColumn)child).setAscending(initialSortAscending);
                  }
                  else
                  {
                     ((IExtendedColumn)child).setOrdinal(0);
                  }
                  String width = (String)columnWidthsById.get(child.getId());
                  if ( width != null )
                  {
                     ((IExtendedColumn)child).setWidth(width);
                  }                  
               }
            }
         
            // Re-append the displayed columns in the order of the display preference
            Iterator iter = columnDisplayList.iterator();
            // JSF removes a child from its parent before adding it again, so listed components
            // move to the end in list order. Example: children a, b, c with display list "c", "a"
            // become b, c, a, with b hidden. Unknown IDs are ignored.
            while ( iter.hasNext() )
            {
               String columnId = (String)iter.next();
               UIComponent child = columnsById.get(columnId);
               if ( child != null )
               {
                  dataTable.getChildren().add(child);   
               }
            }
         }
         
         // Resets paging to the first row through the value binding of "first"; when that call
         // returns false, the table's own property is set instead.
         if ( !ComponentUtils.setBindingValue(FacesContext.getCurrentInstance(), dataTable, "first", 0) )
         {
            dataTable.setFirst(0);
         }
      }
   }
   /** END Utility methods */

   /**
    * Executes the search based on the search options that are currently loaded.
    * The downside of this api is that it assumes that the current display bean is using the
    * search framework and searching independently of a search frame cannot be supported by this 
    * API.
    * 
    * @return search dispatch string
    */
   public String doSearch()
   {
      // The query string built by the search bar becomes the navigation outcome. The results query
      // is rebuilt from the "lastSearchState" option using the search bar's own query factory, not
      // this bean's.
      String result = getSearchBarControl().getControlBean().constructSearchQueryString();
      String searchState = (String)getSearchBarControl().getControlBean().getSearchOptionsManager().getSearchOptions().get("lastSearchState");
      resultsSearchQuery = getSearchBarControl().getControlBean().getSearchQueryFactory().createSearchQuery(searchState);
      return result;
   }
}
