package com.talrero.caf.faces.bean.search;

import com.talrero.caf.faces.component.tree.DataTree;

import javax.faces.component.UIComponent;

/**
 * Base tree search result page bean.
 * 
 */
public abstract class BaseTreeSearchResultPageBean extends BaseSearchResultPageBean
{
    /**
     * A tree is never a DataTable, so the base class neither applies preferences to it nor loads
     * its columns.
     */
    @Override
    public UIComponent getActiveSearchResultsControl()
    {
        return getSearchResultsTreeControl();
    }

    /**
     * @return the DataTree used to show search results
     */
    public abstract DataTree getSearchResultsTreeControl();
}
