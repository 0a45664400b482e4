/*
 * Supplies the header, footer and empty view template paths from the table view folder; besides
 * passing the table to the base search helper, it adds no state or behavior of its own.
 */
package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.table.html.DataTable;

public class SearchTableHelper extends BaseSearchControlHelper {
    /**
     * The three templates share file names with the tree helper's, so only the table versus tree
     * folder differs.
     */
    protected static final String HEADER = "com/talrero/caf/faces/component/search/view/table/SearchResultHeader.view";
    protected static final String FOOTER = "com/talrero/caf/faces/component/search/view/table/SearchResultFooter.view";
    protected static final String EMPTY = "com/talrero/caf/faces/component/search/view/table/SearchResultEmpty.view";

    public SearchTableHelper(DataTable control) {
        super(control);
    }

    @Override
    public String getEmptyTemplate() {
        return EMPTY;
    }

    @Override
    public String getFooterTemplate() {
        return FOOTER;
    }

    @Override
    public String getHeaderTemplate() {
        return HEADER;
    }

}
