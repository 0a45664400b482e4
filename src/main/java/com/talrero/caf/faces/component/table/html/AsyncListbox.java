package com.talrero.caf.faces.component.table.html;

import javax.faces.component.html.HtmlDataTable;

/**
 * <p>Asynchronous single-column list component, which extends from <code>com.talrero.caf.faces.list.async.Simple</code>.
 */
public class AsyncListbox extends AsyncList
{
    private static final long serialVersionUID = -1790726236862594297L;

    //======================================================================
    //== Public Constants
    //======================================================================

    /** Unique component id. */
    public static final String TYPE = "com.talrero.caf.faces.list.async.Listbox";

    //======================================================================
    //== AbstractTable methods
    //======================================================================

    /**
     * <p>Returns the CSS selector class's to be applied to all rows in table.</p>
     * <p>If more than one class in set, separate them with a space.</p>
     * <p>If nothing specified, returns default "caf-option".</p>
     * @return Space separated list of CSS class's to apply to all
     *      rows.
     * @see #setRowClasses
     */
    @Override
    public String getRowClasses()
    {
        // Unlike most getters this one reads a key from the HtmlDataTable key set, so the value is
        // shared with standard row-class handling.
        return (String) getStateHelper().eval(HtmlDataTable.PropertyKeys.rowClasses, "caf-option");
    }

    /**
     * <p>Returns the CSS selector class to be applied to the selected rows in the
     * list.  Doesn't apply to all "checked" rows, only the visible list value
     * row.  If no class is specified, "caf-option-selected" is returned.</p>
     */
    @Override
    public String getSelectedRowClass()
    {
        // The default applies only when no selected-row class has been stored.
        return (String) getStateHelper().eval(DataList.PropertyKeys.selectedRowClass, "caf-option-selected");
    }
    
    //======================================================================
    //== Internal Methods
    //======================================================================

    /** Returns whether the table is in "fixed height" mode; always true. */
    public boolean isFixedHeight()
    {
        // A fixed value is returned regardless of any stored setting.
        return true;
    }

    /** Ignored; the listbox is always in "fixed height" mode. */
    public void setFixedHeight(boolean fixedHeight) {}

    public AsyncListbox() {
        // The constructor replaces the renderer type set by AsyncList.
        setRendererType(AsyncListbox.TYPE);
    };

}
