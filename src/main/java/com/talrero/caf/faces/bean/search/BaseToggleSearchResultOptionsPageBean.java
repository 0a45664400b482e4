package com.talrero.caf.faces.bean.search;

import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * 
 * This bean extends the basic search result options page so it can also be used
 * for 'toggle' views, where a table and a tree view can be selected interchangeably.
 */
public abstract class BaseToggleSearchResultOptionsPageBean extends BaseSearchResultOptionsPageBean
{

    /**
     *  Select items for the tree view
     */
    protected List<SelectItem> fTreeSortableColumnList = null;
    /**
     * Each list stays null until loadTreeColumnInfo runs on the first render.
     */
    protected List<SelectItem> fTreeViewableColumnList = null;

    /**
     * The lists are filled at render time, not at construction.
     */
    public BaseToggleSearchResultOptionsPageBean()
    {
    }

    /* 
     * @see com.talrero.caf.faces.bean.search.BaseSearchResultOptionsPageBean#beforeRenderResponse()
     */
    @Override
    protected void beforeRenderResponse()
    {
        // do this first so the tree info is loaded
        loadTreeColumnInfo();

        // Now do super's
        super.beforeRenderResponse();
    }

    /**
     * Provide the search results tree control Id.
     * @return the tree control id
     */
    protected abstract String getSearchResultTreeControlId();

    /**
     *  Load the column information for the tree; called before each render phase,
     *  though no action is taken if the column info has already been loaded.
     */
    protected void loadTreeColumnInfo()
    {
        // If either list is missing, both are rebuilt so they always stay consistent with each
        // other.
        if (fTreeSortableColumnList == null || fTreeViewableColumnList == null)
        {
            fTreeSortableColumnList = new ArrayList<SelectItem>();
            fTreeViewableColumnList = new ArrayList<SelectItem>();
    
            // The viewable list comes before the sortable one in this call.
            loadColumnInfoForControl(getSearchResultTreeControlId(), fTreeViewableColumnList, fTreeSortableColumnList);
        }
    }

    /**
     * Provide the list of tree sortable columnList
     * @return the tree sortable columns
     */
    public List<SelectItem> getTreeSortableColumnList()
    {
        return fTreeSortableColumnList;
    }

    /**
     * Get the tree viewable columnList
     * @return the tree viewable columns
     */
    public List<SelectItem> getTreeViewableColumnList()
    {
        return fTreeViewableColumnList;
    }

	/**
     * Check if the tree columns are sortable.
	 */
	public boolean isTreeSortable()
	{
	    // This throws if it is called before the first render has loaded the list.
	    return !getTreeSortableColumnList().isEmpty();
	}

}
