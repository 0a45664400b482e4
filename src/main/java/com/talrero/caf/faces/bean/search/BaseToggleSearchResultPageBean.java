package com.talrero.caf.faces.bean.search;

import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.tree.DataTree;
import com.talrero.caf.faces.util.LogUtils;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;

/**
 * Base toggle table and tree search result bean.
 * 
 */
public abstract class BaseToggleSearchResultPageBean extends BaseTableSearchResultPageBean
{
    /** 
     *  Display style value for the treeView style of search results
     */
    protected static final String DISPLAY_STYLE_TREE_VIEW = "treeView";

    /**
     *  The current display style
     */
    protected String fActiveResultsDisplayStyle = null;
    
    /**
     * Indicate applying preferences is needed.
     */
    private boolean fApplyPrefsNeeded;
    
    /**
     * This resolves EL during construction, so the faces context must already be available. If the
     * result is null, the getter retries later.
     */
    public BaseToggleSearchResultPageBean()
    {
        fActiveResultsDisplayStyle = getInitialDisplayStyle();
    }

	/**
	 * Get the initial display style from preferences.
	 */
	protected String getInitialDisplayStyle()
    {
        return (String)resolveExpression("#{activePreferencesBean.initialDisplayStyle}");
    }

	/**
	 * Get the current display style, which defaults to the initial display style.
	 */
    public String getActiveResultsDisplayStyle()
    {
        if (fActiveResultsDisplayStyle == null)
        {
            fActiveResultsDisplayStyle = getInitialDisplayStyle();
        }
        return fActiveResultsDisplayStyle;
    }

    /**
	 * Set the current display style which also forces the user preferences to be
	 * re-applied when the style changes.
     * @param activeResultsDisplayStyle the activeResultsDisplayStyle to set
     */
    public void setActiveResultsDisplayStyle(String activeResultsDisplayStyle)
    {
    	// Changing the results display style forces the user preferences to be
		// re-applied to the newly displayed control.
    	if (!activeResultsDisplayStyle.equals(fActiveResultsDisplayStyle))
    	{
    	    // The flag stays set until applyUserPreferences clears it, so a switch to a non-table
    	    // control keeps it set.
    	    fApplyPrefsNeeded = true;
    	}
        // The argument must not be null, since equals is called on it above.
        fActiveResultsDisplayStyle = activeResultsDisplayStyle;
    }

    /**
     * @return the DataTree used to show search results
     */
    public abstract DataTree getSearchResultsTreeControl();

    /**
     * Get the display columns, which is based on the current display style.
     */
    @Override
    public String[] getDisplayColumnsPreference()
    {
        // Any style other than "treeView", including null, falls back to the table settings.
        if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) 
		{
            return (String[])resolveExpression("#{activePreferencesBean.treeColumnDisplay}");
        }
		else
		{
        	return super.getDisplayColumnsPreference();
		}
    }
    
    /**
	 * 
	 * Set the display columns value, which depends on the current display style.
     * 
     * @param values the values to set
     */
    @Override
    public void setDisplayColumnsPreference(String[] values)
    {
        if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle()))
		{
            setValue("#{activePreferencesBean.treeColumnDisplay}", values); 
        }
		else
		{
			super.setDisplayColumnsPreference(values);
		}
    }
	
	/**
	 * 
	 * Return the column width preferences, which depends on the current display style.
	 * 
	 * @return the column width preferences
	 */
	@Override
	public String getColumnWidthsPreference()
	{
        if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle()))
		{
		    try
		    {
		        // Uses the same warning-suppression and null-on-failure handling as the table
		        // widths.
		        ValueExpression binding = createValueExpression("#{activePreferencesBean.treeColumnWidths}", String.class);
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
		else
		{
			return super.getColumnWidthsPreference();
		}
	}
	
	/**
	 * Set the column width preferences as a string, which depends on the current display style.
	 * 
	 * @param columnWidths the column widths to set
	 */
	@Override
	public void setColumnWidthsPreference(String columnWidths)
	{
        if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle()))
		{
            setValue("#{activePreferencesBean.treeColumnWidths}", columnWidths);
		}
		else
		{
			super.setColumnWidthsPreference(columnWidths);
		}
	}

    /**
     * Override to get tree intial sort info when the tree is enabled.
     */
    @Override
    public String getInitialSortByPreference()
    {
        if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) 
		{
            return (String)resolveExpression("#{activePreferencesBean.treeInitialSortBy}");
        }
        else
        {
            return super.getInitialSortByPreference();
        }
    }

    /**
     * Override to get tree intial sort info when the tree is enabled.
     */
    @Override
    public Boolean getInitialSortAscendingPreference()
    {
        if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
            Boolean b = (Boolean)resolveExpression("#{activePreferencesBean.treeInitialSortAscending}");
            return (b != null ? b : Boolean.FALSE);
        }
        else {
            return super.getInitialSortAscendingPreference();
        }
    }

	// Override to test apply user preferences for the table or tree view
    /* (non-Javadoc)
     * @see com.talrero.caf.faces.bean.search.BaseSearchResultPageBean#isApplyPreferencesNeeded()
     */
    @Override
    protected boolean isApplyPreferencesNeeded()
    {
        // The flag lets a style switch trigger re-application even when the query string has not
        // changed.
        return fApplyPrefsNeeded || super.isApplyPreferencesNeeded();
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.bean.search.BaseSearchResultPageBean#applyUserPreferences(com.talrero.caf.faces.component.table.html.DataTable)
     */
    @Override
    protected void applyUserPreferences(DataTable dataTable)
    {
        // The flag is cleared only after the superclass has finished applying, so if that step
        // fails the flag stays set.
        super.applyUserPreferences( dataTable);
        
        // preferences have been applied, so reset the indicator
        fApplyPrefsNeeded = false;
    }

    /* (non-Javadoc)
     * @see com.talrero.caf.faces.bean.search.BaseSearchResultPageBean#getActiveSearchResultsControl()
     */
    @Override
    public UIComponent getActiveSearchResultsControl()
    {
        // The tree control returned here is not a DataTable, so preferences and column lists in
        // the base class skip it.
        String activeResultsDisplayStyle = getActiveResultsDisplayStyle();
        if (DISPLAY_STYLE_TREE_VIEW.equals(activeResultsDisplayStyle))
        {
            return getSearchResultsTreeControl();
        }
        else
        {
            return getSearchResultsTableControl();
        }
	}

}
