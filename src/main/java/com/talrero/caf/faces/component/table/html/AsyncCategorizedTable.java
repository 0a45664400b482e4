package com.talrero.caf.faces.component.table.html;

/**
 * <p>Template asynchronous categorized table component based on <code>com.talrero.caf.faces.table.AsyncTable</code>.
 * Converts <code>List&lt;T&gt;</code> content into a categorized table with collapsible
 * categories ("parent nodes").</p>
 */
public class AsyncCategorizedTable extends AsyncTable
{
    //======================================================================
    //== Public Constants
    //======================================================================

    /** Unique component id. */
    public final static String TYPE = "com.talrero.caf.faces.table.AsyncCategorized";

    //======================================================================
    //== Constructors
    //======================================================================
    public AsyncCategorizedTable() {
        // The renderer type reuses the component type string, so the renderer must be registered
        // under the same value.
        setRendererType(AsyncCategorizedTable.TYPE);
    };

    /**
     * Changing this value breaks deserialization of views whose state was saved with the old
     * value.
     */
    private static final long serialVersionUID = 902450317272237869L;
}
