package com.talrero.caf.faces.component.table;

/**
 * Represents selecting and unselecting rows in the table by clicking on them.
 */
public class SelectRowOnClick extends SelectRow
{
	public static final String TYPE = "com.talrero.caf.faces.table.SelectRowOnClick";
	
	/**
	 * Constructs a new instance of this component.
	 */
	public SelectRowOnClick()
	{
	    // Only the renderer type differs; selection is triggered by clicking the row itself.
	    setRendererType( TYPE );
	}
}
