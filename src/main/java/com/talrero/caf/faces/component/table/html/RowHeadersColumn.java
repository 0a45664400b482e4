/*
 * A HtmlTableColumn that adds the inherited header sort-link handling and uses its own renderer
 * type.
 */
package com.talrero.caf.faces.component.table.html;

public class RowHeadersColumn extends HtmlTableColumn
{

    private static final long serialVersionUID = -1371373505681113572L;
    public static final String TYPE = "com.talrero.caf.faces.table.RowHeadersColumn";

    public RowHeadersColumn()
    {
        setRendererType(RowHeadersColumn.TYPE);
    }


}
