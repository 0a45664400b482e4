package com.talrero.caf.faces.bean.search;

import com.talrero.caf.faces.component.table.html.DataTable;

import javax.faces.component.UIComponent;

/**
 * Base table search result page bean.
 * 
 */
public abstract class BaseTableSearchResultPageBean extends BaseSearchResultPageBean
{
    /**
     * The table is always the active control, so preferences are always applied to it.
     */
    @Override
    public UIComponent getActiveSearchResultsControl()
    {
        return getSearchResultsTableControl();
    }

    /**
     * @return the DataTable used to show search results
     */
    public abstract DataTable getSearchResultsTableControl();
}
