package com.talrero.caf.faces.component.table;

/**
 * Representation of a checkbox used for selecting all visible rows in the table.
 */
public class SelectAllVisibleRowsCheckbox extends SelectRow
{
	/**
	 * Also used as the renderer type; the visible-rows variant differs from the base class only in
	 * its renderer.
	 */
	public static final String TYPE = "com.talrero.caf.faces.table.SelectAllVisibleRowsCheckbox";
	
	/**
	 * Constructs a new instance of this component.
	 */
	public SelectAllVisibleRowsCheckbox()
	{
	    setRendererType( TYPE );
	}
}
