/*
 * Supplies the header, footer and empty view template paths from the tree view folder, and turns
 * the export button off by default for trees.
 */
package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.table.html.DataTable;

public class SearchTreeHelper extends BaseSearchControlHelper {
    protected static final String HEADER = "com/talrero/caf/faces/component/search/view/tree/SearchResultHeader.view";
    protected static final String FOOTER = "com/talrero/caf/faces/component/search/view/tree/SearchResultFooter.view";
    protected static final String EMPTY = "com/talrero/caf/faces/component/search/view/tree/SearchResultEmpty.view";

    public SearchTreeHelper(DataTable control) {
        super(control);

        // Runs after the base constructor, so it replaces whatever default that constructor gave
        // this flag; setExportButtonAvailable on the tree can still turn the button back on.
        this.fExportButtonAvailable = false;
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
