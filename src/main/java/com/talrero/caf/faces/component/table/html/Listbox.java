/*
 * A DataList with its own renderer type and option-style row and selected-row classes as defaults.
 */
package com.talrero.caf.faces.component.table.html;

import javax.faces.component.html.HtmlDataTable;

public class Listbox extends DataList
{

    private static final long serialVersionUID = 8986987239584380895L;
    public static final String TYPE = "com.talrero.caf.faces.list.Listbox";

    public Listbox()
    {
        setRendererType(Listbox.TYPE);
    }

    public String getRowClasses()
    {
        // Reads the same rowClasses key that the inherited setter writes, so an explicit value
        // still overrides the "caf-option" default.
        return (String)getStateHelper().eval(HtmlDataTable.PropertyKeys.rowClasses, "caf-option");
    }

    public String getSelectedRowClass()
    {
       return (String)getStateHelper().eval(DataList.PropertyKeys.selectedRowClass, "caf-option-selected");
    }
}
