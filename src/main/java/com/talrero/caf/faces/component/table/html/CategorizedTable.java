package com.talrero.caf.faces.component.table.html;

/**
 * <p>Table component, which converts <code>List&lt;T&gt;</code> content into a table. Also
 * known as a <em>data group</em> component.</p>
 */
public class CategorizedTable extends DataTable
{
    //======================================================================
    //== Public Constants
    //======================================================================

    /** Unique component id. */
    public final static String TYPE = "com.talrero.caf.faces.table.Categorized";


    
    //======================================================================
    //== Constructors
    //======================================================================
    public CategorizedTable() {
        // The renderer type reuses the component type string, so the renderer must be registered
        // under the same value.
        setRendererType(CategorizedTable.TYPE);
    };
    
    /**
     * Changing this value breaks deserialization of views whose state was saved with the old
     * value.
     */
    private static final long serialVersionUID = -974764391376681174L;

}
