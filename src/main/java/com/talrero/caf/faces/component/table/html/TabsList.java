/*
 * A DataList with its own renderer type and "top" as the default layout in place of "vertical".
 */
package com.talrero.caf.faces.component.table.html;

public class TabsList extends DataList
{

    private static final long serialVersionUID = -4794667417485044707L;
    public static final String TYPE = "com.talrero.caf.faces.list.Tabs";

    public TabsList()
    {
        setRendererType(TabsList.TYPE);
    }

    public String getLayout()
    {
        // Uses the inherited layout key, so setLayout still overrides this default.
        return (String)getStateHelper().eval(DataList.PropertyKeys.layout, "top");
    }
}
