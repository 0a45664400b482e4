package com.talrero.caf.faces.component.table;

/**
 * Represents a checkbox used for selecting and unselecting rows in the table.
 */
public class SelectRowIndividualCheckbox extends SelectRow
{
    public static final String TYPE = "com.talrero.caf.faces.table.SelectRowIndividualCheckbox";

    /**
     * Constructs a new instance of this component.
     */
    public SelectRowIndividualCheckbox()
    {
        // Also used as the renderer type; this is the per-row checkbox that SelectRowCheckbox
        // looks for among its children.
        setRendererType(TYPE);
    }
}
