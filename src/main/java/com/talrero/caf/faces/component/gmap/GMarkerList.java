package com.talrero.caf.faces.component.gmap;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.table.html.DataList;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A map marker list
 * <p>
 * Set clickable to true to enable functionality on onclick in GMarkerList. You will need to write a custom javascript function. This javascript
 * function needs to be called gXX_onclick where XX is the gMap component ID. The first parameter will the CAF GMarker marker.
 * </p>
 *
 * <h4>Tag Attributes</h4>
 * <table class="attrTbl">
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">initialAddress</td>
 * <td class="attrDesc">
 * The initial address to go to.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">initialCountry</td>
 * <td class="attrDesc">
 * The initial country to go to.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">icon </td>
 * <td class="attrDesc">
 * The icon to use on the markers location.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">latitude </td>
 * <td class="attrDesc">
 * The latitude to center the map.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">longitude </td>
 * <td class="attrDesc">
 * The longitude to center the map.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">iconSizeHeight </td>
 * <td class="attrDesc">
 * The iconSizeHeight to size the markers in the y direction.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">iconSizeWidth </td>
 * <td class="attrDesc">
 * The iconSizeWidth to size the markers in the x direction.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">clickable </td>
 * <td class="attrDesc">
 * Set clickable to true to enable functionality on onclick in GMarkerList. You will need to write a custom javascript function.
 * This javascript function needs to be called gXX_onclick where XX is the gMap component ID. The first parameter will the CAF GMarker marker.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">draggable </td>
 * <td class="attrDesc">
 * Set draggable to true to enable users to drag marker to another location.
 * </td>
 * </tr>
 * <tr class="JFBCCTabTblRowWhite">
 * <td class="attrLbl">multiple </td>
 * <td class="attrDesc">
 * Set multiple to true to allow selection of one or more markers.
 * </td>
 * </tr>
 * </table>
 *
 */
public class GMarkerList extends DataList
{
    private static final long serialVersionUID = -358203461615893553L;

    /**
     * GMarkerList renderer type
     */
    public static final String TYPE = "com.talrero.caf.faces.gmap.GMarkerList";

    /**
     * Defaults for the numeric getters, so unset attributes read as 0 and 0.0 rather than null.
     */
    protected static final Integer ZERO = new Integer(0);
    protected static final Double ZERO_POINT_ZERO = new Double(0);

    enum PropertyKeys
    {
        latitude, longitude, initialAddress, initialCountry, title, icon, iconSizeHeight, iconSizeWidth, clickable, draggable, multiple
    }

    /**
     * Create a new instance of the GMarkerList object.
     */
    public GMarkerList()
    {
        super();
        this.setRendererType(TYPE);
    }

    /**
     * Gets the latitude attribute of the GMarkerList object
     *
     * @return The latitude value
     */
    public double getLatitude()
    {
        // Casting to Number lets any numeric type that EL or state holds be accepted, e.g. an
        // Integer 5 reads as 5.0.
        return ((Number)getStateHelper().eval(PropertyKeys.latitude, ZERO_POINT_ZERO)).doubleValue();
    }

    /**
     * Sets the latitude attribute of the GMarkerList object
     *
     * @param latitude The new latitude value
     */
    public void setLatitude(final double latitude)
    {
        getStateHelper().put(PropertyKeys.latitude, latitude);
    }

    /**
     * Gets the longitude attribute of the GMarkerList object
     *
     * @return The longitude value
     */
    public double getLongitude()
    {
        return ((Number)getStateHelper().eval(PropertyKeys.longitude, ZERO_POINT_ZERO)).doubleValue();
    }

    /**
     * Sets the longitude attribute of the GMarkerList object
     *
     * @param longitude The new longitude value
     */
    public void setLongitude(final double longitude)
    {
        getStateHelper().put(PropertyKeys.longitude, longitude);
    }

    /**
     * Gets the initialAddress attribute of the GMarkerList object
     *
     * @return The initialAddress value
     */
    public String getInitialAddress()
    {
        return (String)getStateHelper().eval(PropertyKeys.initialAddress, null);
    }

    /**
     * Sets the initialAddress attribute of the GMarkerList object
     *
     * @param initialAddress The new initialAddress value
     */
    public void setInitialAddress(final String initialAddress)
    {
        getStateHelper().put(PropertyKeys.initialAddress, initialAddress);
    }

    /**
     * Gets the initialCountry attribute of the GMarkerList object
     *
     * @return The initialCountry value
     */
    public String getInitialCountry()
    {
        return (String)getStateHelper().eval(PropertyKeys.initialCountry, null);
    }

    /**
     * Sets the initialCountry attribute of the GMarkerList object
     *
     * @param initialCountry The new initialCountry value
     */
    public void setInitialCountry(final String initialCountry)
    {
        getStateHelper().put(PropertyKeys.initialCountry, initialCountry);
    }

    /** Gets the title tooltip attribute of the GMarkerList object */
    @Override
    public String getTitle()
    {
        return (String)getStateHelper().eval(PropertyKeys.title, null);
    }

    /** Sets the title tooltip attribute of the GMarkerList object */
    public void setTitle(final String title)
    {
        getStateHelper().put(PropertyKeys.title, title);
    }

    /** Gets the icon attribute of the GMarkerList object */
    public String getIcon()
    {
        return (String)getStateHelper().eval(PropertyKeys.icon, null);
    }

    /** Sets the icon attribute of the GMarkerList object */
    public void setIcon(final String icon)
    {
        getStateHelper().put(PropertyKeys.icon, icon);
    }

    /** Gets the icon height attribute of the GMarkerList object */
    public int getIconSizeHeight()
    {
        return ((Number)getStateHelper().eval(PropertyKeys.iconSizeHeight, ZERO)).intValue();
    }

    /** Sets the icon height attribute of the GMarkerList object */
    public void setIconSizeHeight(final int iconSizeHeight)
    {
        getStateHelper().put(PropertyKeys.iconSizeHeight, iconSizeHeight);
    }

    /**
     * Gets the iconSizeWidth attribute of the GMarkerList object
     *
     * @return The iconSizeWidth value
     */
    public Integer getIconSizeWidth()
    {
        // Always boxes a plain int, so this never returns null even though the return type is
        // Integer.
        return ((Number)getStateHelper().eval(PropertyKeys.iconSizeWidth, ZERO)).intValue();
    }

    /** Sets the icon width attribute of the GMarkerList object */
    public void setIconSizeWidth(final Integer iconSizeWidth)
    {
        getStateHelper().put(PropertyKeys.iconSizeWidth, iconSizeWidth);
    }

    /**
     * Gets the clickable attribute of the GMarkerList object
     *
     * @return The clickable value
     */
    public boolean isClickable()
    {
        // A null from a binding would throw NullPointerException on unboxing; only the unset case
        // falls back to false.
        return (Boolean)getStateHelper().eval(PropertyKeys.clickable, Boolean.FALSE);
    }

    /**
     * Sets the clickable
     *
     * @param clickable boolean
     */
    public void setClickable(final boolean clickable)
    {
        getStateHelper().put(PropertyKeys.clickable, clickable);
    }

    /** Returns if marker is draggable */
    public boolean isDraggable()
    {
        return (Boolean)getStateHelper().eval(PropertyKeys.draggable, Boolean.FALSE);
    }

    /** Sets the draggable flag of the GMarkerList object */
    public void setDraggable(final boolean draggable)
    {
        getStateHelper().put(PropertyKeys.draggable, draggable);
    }

    /** Returns if multiple markers are allowed */
    public boolean isMultiple()
    {
        return (Boolean)getStateHelper().eval(PropertyKeys.multiple, Boolean.FALSE);
    }

    /** Sets the multiple flag of the GMarkerList object */
    public void setMultiple(final boolean multiple)
    {
        getStateHelper().put(PropertyKeys.multiple, multiple);
    }

    /**
     * Populate any facets with initial components
     */
    @Override
    public void populateInitialComponents()
    {
        super.populateInitialComponents();

        // A facet the page author supplies is kept; only a missing one gets the default.
        if(getFacet("selectRow") == null) //$NON-NLS-1$
        {
            final UIComponent gSelectMarker = createDefaultSelectRowFacet();

            if(gSelectMarker != null)
            {
                // Modification tracking is switched off so the default facet counts as part of the
                // initial view and is not saved as a dynamic change; the finally block restores
                // the previous setting even if put throws.
                final StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
                final boolean originalTrackViewModifications = stateCtx.trackViewModifications();

                try
                {
                    stateCtx.setTrackViewModifications(false);
                    getFacets().put("selectRow", gSelectMarker); //$NON-NLS-1$
                }
                finally
                {
                    stateCtx.setTrackViewModifications(originalTrackViewModifications);
                }
            }
        }
    }

    /**
     * Factory method for creating the default GMarker facet to be placed into the data
     * table component.
     * @return the newly created <code>UIComponent</code> instance
     */
    protected UIComponent createDefaultSelectRowFacet()
    {
        // Subclasses can override this to return null, which skips the facet entirely, as
        // GMarkerGroup does.
        final UIComponent gSelectMarker = getFacesContext().getApplication().createComponent("com.talrero.caf.faces.gmap.GMarker"); //$NON-NLS-1$
        return gSelectMarker;
    }
}
