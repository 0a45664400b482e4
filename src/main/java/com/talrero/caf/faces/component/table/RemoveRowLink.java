package com.talrero.caf.faces.component.table;

/**
 * Represents a row removal clickable link in the trash column of an extended table.
 */
public class RemoveRowLink extends RemoveRow
{
    /**
     * Also used as the renderer type; a renderer must be registered under this exact string.
     */
    public static final String TYPE = "com.talrero.caf.faces.table.RemoveRowLink";

    /**
     * Constructs a new instance of this component.
     */
    public RemoveRowLink()
    {
        // The link adds no properties of its own; only the renderer type differs from the base
        // class.
        setRendererType(TYPE);
    }
}
