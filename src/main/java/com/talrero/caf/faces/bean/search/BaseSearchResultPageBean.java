package com.talrero.caf.faces.bean.search;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.bean.BasePortletPageBean;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.search.query.ISearchPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.query.ISearchResultsPageBean;
import com.talrero.caf.faces.search.query.SerializableSearchQuery;
import com.talrero.caf.faces.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

/**
 * Base page bean for search results, backed by the active preferences bean.
 */
public abstract class BaseSearchResultPageBean extends BasePortletPageBean implements ISearchPageBean,
        ISearchResultsPageBean
{
	/**
	 * Attribute key on the results control indicating that persisted user
	 * preferences were applied.
	 */
	protected static final String SEARCH_RESULT_PREFERENCES_APPLIED_KEY = "__sbPrefsApplied__";

    /**
     *  Select item lists for table / multi-select boxes to reference
     */
    protected transient List<SelectItem> fViewableColumns           = null;
    /**
     * Both lists are built together by loadColumnsInformation and stay null until first read;
     * being transient, they are rebuilt after the bean is deserialized.
     */
    protected transient List<SelectItem> fSortableColumns           = null;

    /**
     *  The query state of the previous request
     */
    protected String fPreviousRequestSearchQuery = null;

    /**
     *  The current query
     */
    protected ISearchQuery fActiveSearchQuery = null;


	/**
	 * Indicate the query has changed between requests.
	 */
	protected boolean fQueryChanged = false;

	/**
	 * No setup here; state is filled in lazily by the getters and the lifecycle hooks.
	 */
	public BaseSearchResultPageBean()
	{
	}
	
    /**
     *  Get the active search query
     */
    public ISearchQuery getActiveSearchQuery()
    {
        // The query is rebuilt lazily, and only after checkQueryChanged has cleared it because the
        // query string differs from the previous request.
        if (fActiveSearchQuery == null)
        {
            fActiveSearchQuery = createSearchQuery();
            // The new query is always filled from the current preferences string, so a subclass
            // query from createSearchQuery must accept that string, including null.
            fActiveSearchQuery.populateFromSearchStateString(getActiveSearchQueryString());
        }
        
        return fActiveSearchQuery;
    }

    /**
     * Sets the active search query.
     * 
     * @param activeSearchQuery the activeSearchQuery to set
     */
    protected void setActiveSearchQuery(ISearchQuery activeSearchQuery)
    {
        fActiveSearchQuery = activeSearchQuery;
    }

    
    /**
     * Create the search query.  By default a SerializableSearchQuery
     * will be returned but bean subclasses can return a more appropriate implementation.
     * @return the new search query
     */
	protected ISearchQuery createSearchQuery()
	{
		// Subclasses override this to supply their own query type; the result must never be null,
		// since getActiveSearchQuery uses it straight away.
		ISearchQuery searchQuery = new SerializableSearchQuery();
		return searchQuery;
	}

	/**
	 * 
	 * Return the query changed indicator - can also be accessed via EL.
	 *
	 * @return the query changed indicator value
	 */
	public boolean isQueryChanged()
	{
		return fQueryChanged;
	}

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.bean.BasePortletPageBean#beforeRenderResponse()
     */
    @Override
    protected void beforeRenderResponse()
    {
        // Whether preferences are applied is decided after the superclass has run;
        // checkQueryChanged also updates the stored query string, so this comparison happens only
        // once per render.
        super.beforeRenderResponse();
        
        // See if we need to apply user preferences on the results table
        boolean isApplyPreferencesNeeded = checkQueryChanged(true);
        
        UIComponent resultsControl = getActiveSearchResultsControl();
        // A tree or any other control is never given preferences here, even when the query has
        // changed.
        if (resultsControl instanceof DataTable)
        {
            // Preferences are applied when the query changed, or when the table lacks the flag,
            // which is the case for a freshly built view. When neither holds, user edits to the
            // table are left alone.
            if (isApplyPreferencesNeeded ||
                !Boolean.TRUE.equals(
                     resultsControl.getAttributes().get(SEARCH_RESULT_PREFERENCES_APPLIED_KEY)) )
            {
                DataTable dataTable = (DataTable)resultsControl;
                
                applyUserPreferences(dataTable);

				// Set flag on the component so when viewroot is restored columns will be re-applied.
				dataTable.getAttributes().put(SEARCH_RESULT_PREFERENCES_APPLIED_KEY, Boolean.TRUE);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.bean.BasePortletPageBean#beforeApplyRequestValues()
     */
    @Override
    protected void beforeApplyRequestValues()
    {
        // Running the check before request values are applied means components bound during that
        // phase see a query rebuilt from the new string.
        super.beforeApplyRequestValues();
        
		// Check early in the lifecycle so that a changed query string
		// clears the active query.
        checkQueryChanged(false);
    }
    
	/** 
	 * 
	 *  Modify the previous request search state and set the query changed indicator.
	 *  
	 *  @param checkApplyPreferencesNeeded  check if preferences should be applied
	 *  @return true if preferences should be applied
	 */
	private boolean checkQueryChanged(boolean checkApplyPreferencesNeeded)
	{
        // The string is compared against the one seen on the previous call, whichever phase made
        // it, so a change is reported only once and the next phase sees fQueryChanged false.
        String searchQueryString = getActiveSearchQueryString();
        // The comparison uses StringTools.equals with false, so null on both sides counts as
        // equal.
        if (!StringTools.equals(fPreviousRequestSearchQuery, searchQueryString, false))
        {         
        	// Clear the existing query object so it will be created with the newest data
            setActiveSearchQuery(null);

            // Set query changed so subclasses can do any needed reset logic.
            fQueryChanged = true;
        }
        else
        {
            // fQueryChanged reflects only the latest comparison, so subclasses must read it in the
            // same request.
            fQueryChanged = false;
        }
    	
    	// Indicate if preferences should be applied
        boolean isApplyPreferencesNeeded = 
            (checkApplyPreferencesNeeded ? isApplyPreferencesNeeded() : false);
        
        // Update the previously stored query parameters on the bean
        fPreviousRequestSearchQuery = searchQueryString;
        
        // The previous string has already been overwritten by now, so calling
        // isApplyPreferencesNeeded afterwards would report no change.
        return isApplyPreferencesNeeded;
	}
    
	/**
	 * Check if the user preferences should be applied to the results control.
	 */
	protected boolean isApplyPreferencesNeeded()
	{
        // Check if the query has changed
        String searchQueryString = getActiveSearchQueryString();
        // This is the same test as in checkQueryChanged and must run before
        // fPreviousRequestSearchQuery is updated.
        if (!StringTools.equals(fPreviousRequestSearchQuery, searchQueryString, false))
        {         
            return true;
        }
        
        return false;
	}

    /**
     * Reads the four preferences for the active style and passes them on; null sort and width
     * values are passed as they are.
     */
    protected void applyUserPreferences(DataTable dataTable)
    {
        String[] columnDisplay = getDisplayColumnsPreference();
        String initialSortBy = getInitialSortByPreference();
        String columnWidth = getColumnWidthsPreference();
        boolean initialSortAscending = getInitialSortAscendingPreference();
        
        BaseSearchPageBean.applyUserPreferences(dataTable, columnDisplay, initialSortBy,
                                                columnWidth, initialSortAscending);
    }
    
    /**
     * Get the query string
     * 
     * Returns the string data of the active query.
     */
    public String getActiveSearchQueryString()
    {
        // Every preference accessor resolves through activePreferencesBean, so that bean must be
        // resolvable in EL for this page.
        return (String)resolveExpression("#{activePreferencesBean.queryString}");
    }

    /**
     * @return the active search results control, e.g. the results table 
     */
    public abstract UIComponent getActiveSearchResultsControl();

    /**
     * 
     * @return the display columns preference
     */
    public String[] getDisplayColumnsPreference()
    {
        return (String[])resolveExpression("#{activePreferencesBean.columnDisplay}");
    }
    
    /**
     * Set the display columns preference
     * 
     * Property that specifies the columns to be shown in the table.
     * 
     * @param values the values to set
     */
    public void setDisplayColumnsPreference(String[] values)
    {
        setValue("#{activePreferencesBean.columnDisplay}", values); 
    }
    
    /**
     * Get the column width preference as a string.  This
     * may be null initially if user preference settings aren't set.
     * 
     * @return the column widths as a string, or null
     */
    public String getColumnWidthsPreference()
    {
        try {
            // A missing width setting should give null rather than an error, so warnings are
            // suppressed and any exception is logged at info level.
            ValueExpression binding = createValueExpression("#{activePreferencesBean.columnWidths}", String.class);
            // Guard for informational warnings during expression evaluation
            if (binding instanceof CAFValueExpression) {
            	((CAFValueExpression)binding).setShouldSuppressWarning(true);
            }
            return (String) binding.getValue(getFacesContext().getELContext());
        }
        catch (Exception e) {
            LogUtils.log(LogUtils.LEVEL_INFO, e.getMessage(), e);
            return null;
        }
    }
    
    /**
     * Set the column widths preference.
     *
     * @param columnWidths  The string serialized form of the column widths
     */
    public void setColumnWidthsPreference(String columnWidths)
    {
        setValue("#{activePreferencesBean.columnWidths}", columnWidths);
    }
    
    /**
     * Persist user changes to display columns and initial sort by
     */
    public String persistDisplayOptions()
        throws Exception
    {
        // The preferences are stored first and then re-applied to the table straight away, so the
        // options take effect without waiting for a query change.
        MethodExpression methodBinding = createMethodExpression("#{activePreferencesBean.storePreferences}", null, new Class[0]);
        methodBinding.invoke(getFacesContext().getELContext(), new Object[0]);
        UIComponent resultsControl = getActiveSearchResultsControl();
        if (resultsControl instanceof DataTable)
        {
            applyUserPreferences((DataTable)resultsControl);
        }
        // Returning null keeps JSF on the same view.
        return null;
    }

    /**
     * Set the name of the preferred initial column to sort by.
     *  
     * @param value  The name of the column
     */
    public void setInitialSortByPreference(String value)
    {
        setValue("#{activePreferencesBean.initialSortBy}", value);
    }
    
    /**
     * Get the name of the preferred initial column to sort by.  This
     * may be null initially if user preference settings aren't set.
     */
    public String getInitialSortByPreference()
    {
        return (String)resolveExpression("#{activePreferencesBean.initialSortBy}");
    }
    
    /**
     * Set the intitial sort order of the table.
     * 
     * @param value
     */
    public void setInitialSortAscendingPreference(Boolean value)
    {
        setValue("#{activePreferencesBean.initialSortAscending}", value);
    }
    
    /**
     * Get the initially preferred sort order of the table, which
     * defaults to descending if user preference settings aren't set.
     */
    public Boolean getInitialSortAscendingPreference()
    {
        Boolean b = (Boolean)resolveExpression("#{activePreferencesBean.initialSortAscending}");
        // A missing setting means descending, so the result is never null.
        return (b != null ? b : Boolean.FALSE);
    }

    /**
     * Sets the initial page size.
     * 
     * @param value The value to set.
     */
    public void setInitialPageSize(int value)
    {
        setValue("#{activePreferencesBean.initialPageSize}", value);
    }

    /**
     * Gets the initial page size.
     * 
     * @return The initial page size.
     */
    public int getInitialPageSize()
    {
        Integer i = (Integer)resolveExpression("#{activePreferencesBean.initialPageSize}");
        // A missing setting gives 0.
        return (i != null ? i.intValue() : 0);
    }

    /** 
     * List of columns that can be selected in the sort by list.
     * @return the sortable columns
     */
    public List<SelectItem> getSortableColumnList()
    {
        // The table is read at most once per bean instance, so later column changes are not picked
        // up.
        if (fSortableColumns==null) {
            loadColumnsInformation();
        }
        return fSortableColumns;
    }

    /**
     * List of columns that can be selected.
     * @return the viewable columns
     */
    public List<SelectItem> getViewableColumnList()
    {
        if (fViewableColumns==null) {
            loadColumnsInformation();
        }
        return fViewableColumns;
    }
    
    /**
     * Loads the columns info.
     */
    private void loadColumnsInformation()
    {
        // Both lists are non-null afterwards, even when the active control is not a DataTable.
        fViewableColumns = new ArrayList<SelectItem>();
        fSortableColumns = new ArrayList<SelectItem>();
        UIComponent resultsControl = getActiveSearchResultsControl();
        if (resultsControl instanceof DataTable)
        {
            BaseSearchPageBean.loadColumnInfoForControl((DataTable)resultsControl, fViewableColumns, fSortableColumns);
        }
    }

	/**
	 * Return the indicator that determines if the search bar is rendered.
	 * 
	 * @return true if a query string preference is set
	 */
	public boolean isSearchBarAvailable() throws Exception
	{
		// This tests the raw portlet preference for presence only; an empty string still counts as
		// available.
		return (getPreferences().getValue("wiring.queryString", null) != null);
	}

}
