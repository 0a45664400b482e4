package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.component.table.SelectRow;

import javax.faces.component.UIComponent;

/**
 * Default marker for data list within {@link GMarkerList}
 */
public class GSelectMarker extends SelectRow
{
    /**
     * GSelectMarker renderer type
     */
    public static final String TYPE = "com.talrero.caf.faces.gmap.GSelectMarker";

    /**
     * Create a new instance of the GSelectMarker object.
     */
    public GSelectMarker()
    {
        super();
        setRendererType(TYPE);
    }

    /**
     * Returns the multiple flag of the parent marker list
     * @return true if the parent allows multiple selection
     */
    public boolean getMultiple()
    {
        // The flag belongs to the parent list; outside a GMarkerList this always reports single
        // selection.
        final UIComponent parent = getParent();
        if(parent instanceof GMarkerList)
        {
            return ((GMarkerList)parent).isMultiple();
        }
        return false;
    }

    /**
     * Ensure setMultiple goes to parent data table
     * @param value state to set
     */
    @Override
    public void setMultiple(final boolean value)
    {
        // The value is stored only on a GMarkerList parent; with any other parent the call does
        // nothing.
        final UIComponent parent = getParent();
        if(parent instanceof GMarkerList)
        {
            ((GMarkerList)parent).setMultiple(value);
        }
    }
}
