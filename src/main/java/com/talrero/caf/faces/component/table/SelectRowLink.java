package com.talrero.caf.faces.component.table;

/**
 * Represents a link used for selecting and unselecting rows in the table.
 */
public class SelectRowLink extends SelectRow
{
	public static final String TYPE = "com.talrero.caf.faces.table.SelectRowLink";
	
	/**
	 * Constructs a new instance of this component.
	 */
	public SelectRowLink()
	{
	    // Only the renderer type differs from the base SelectRow.
	    setRendererType( TYPE );
	}
}
