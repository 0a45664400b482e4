/*
 * A HtmlTableColumn that adds the inherited header sort-link handling and uses its own renderer
 * type.
 */
package com.talrero.caf.faces.component.table.html;

public class TruncatingColumn extends HtmlTableColumn
{

    private static final long serialVersionUID = -143168534512088806L;
    public static final String TYPE = "com.talrero.caf.faces.table.TruncatingColumn";

    public TruncatingColumn()
    {
        setRendererType(TruncatingColumn.TYPE);
    }

}
