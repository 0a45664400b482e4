package com.talrero.caf.faces.component.gmap;

import javax.faces.component.UIOutput;

/**
 * JSF implementation of a Google Maps (gmaps) control. This class is used to specify standard
 * GMaps controls other than Marker objects.
 * 
 * @jsf.component name="GMapControl"
 * @jsf.tag-class class="com.talrero.caf.faces.html.HtmlGMapControlTag"
 * @jsf.tag description="Specify a Google Maps control in a gmap:GMap component."
 * 
 */
public class GMapControl extends UIOutput
{
   /*========================================================================================================
    *                                          DEFAULTS & CONSTANTS
    * =======================================================================================================*/

   /**
    * Component type. This reference is required for a properly functioning factory.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMapControl";


   /**
    * **Use a standard value for {@link #getType}.** ID for the small map control. Default
    * position is {@link #ANCHOR_TOP_LEFT}.
    * 
    * @jsf.constant
    */

   public static final String TYPE_SMALL_MAP_CONTROL = "GSmallMapControl";

   /**
    * **Use a standard value for {@link #getType}.** ID for the large map control. Default
    * position is {@link #ANCHOR_TOP_LEFT}.
    * 
    * @jsf.constant value="GLargeMapControl"
    */
   public static final String TYPE_LARGE_MAP_CONTROL = "GLargeMapControl";

   /**
    * **Use a standard value for {@link #getType}.** ID for the small zoom control. Default
    * position is {@link #ANCHOR_TOP_LEFT}.
    * 
    * @jsf.constant value="GSmallZoomControl"
    */
   public static final String TYPE_SMALL_ZOOM_CONTROL = "GSmallZoomControl";

   /**
    * **Use a standard value for {@link #getType}.** ID for the scale control. Default position is
    * {@link #ANCHOR_BOTTOM_RIGHT}.
    * 
    * @jsf.constant value="GScaleControl"
    */
   public static final String TYPE_SCALE_CONTROL = "GScaleControl";

   /**
    * **Use a standard value for {@link #getType}.** ID for the map type control. Default position
    * is {@link #ANCHOR_TOP_RIGHT}.
    * 
    * @jsf.constant value="GMapTypeControl"
    */
   public static final String TYPE_MAP_TYPE_CONTROL = "GMapTypeControl";

   /**
    * **Use a standard value for {@link #getType}.** ID for the overview map control. Default
    * position is {@link #ANCHOR_BOTTOM_RIGHT}.
    * 
    * @jsf.constant value="GOverviewMapControl"
    */
   public static final String TYPE_OVERVIEW_MAP_CONTROL = "GOverviewMapControl";



   /**
    * **Use a standard value for {@link #getAnchor}.** Anchor the control at the top right-hand
    * corner.
    * 
    * @jsf.constant value="G_ANCHOR_TOP_RIGHT"
    */
   public static final String ANCHOR_TOP_RIGHT = "G_ANCHOR_TOP_RIGHT";

   /**
    * **Use a standard value for {@link #getAnchor}.** Anchor the control at the top left-hand
    * corner.
    * 
    * @jsf.constant value="G_ANCHOR_TOP_LEFT"
    */
   public static final String ANCHOR_TOP_LEFT = "G_ANCHOR_TOP_LEFT";

   /**
    * **Use a standard value for {@link #getAnchor}.** Anchor the control at the bottom right-hand
    * corner.
    * 
    * @jsf.constant value="G_ANCHOR_BOTTOM_RIGHT"
    */
   public static final String ANCHOR_BOTTOM_RIGHT = "G_ANCHOR_BOTTOM_RIGHT";

   /**
    * **Use a standard value for {@link #getAnchor}.** Anchor the control at the bottom left-hand
    * corner.
    * 
    * @jsf.constant value="G_ANCHOR_BOTTOM_LEFT"
    */
   public static final String ANCHOR_BOTTOM_LEFT = "G_ANCHOR_BOTTOM_LEFT";

   /*========================================================================================================
    *                                           DATA MEMBERS
    * =======================================================================================================*/

   protected static final Integer ZERO = new Integer(0);


   /**
    * Names of the StateHelper keys; each must match the attribute name it backs.
    */
   enum PropertyKeys
   {
      /**
       * Type and anchor default to null. The offsets default to 0.
       */
      type, anchor, offsetX, offsetY
   }

   /*========================================================================================================
    *                                             METHODS
    * =======================================================================================================*/

   public GMapControl()
   {
      // The renderer type is the same string as the component type.
      setRendererType(TYPE);
   }

   /*============================================================================
    * Custom properties, methods, and members
    *============================================================================*/

   public String getType()
   {
      // Expected to be one of the TYPE_ constants, but any string is stored as given.
      return (String) getStateHelper().eval(PropertyKeys.type, null);
   }
   public void setType(String type)
   {
      getStateHelper().put(PropertyKeys.type, type);
   }


   /**
    * Null when unset, so the position is left to the control type's default anchor.
    */
   public String getAnchor()
   {
      // Expected to be one of the ANCHOR_ constants; the value is not checked.
      return (String) getStateHelper().eval(PropertyKeys.anchor, null);
   }
   public void setAnchor(String anchor)
   {
      getStateHelper().put(PropertyKeys.anchor, anchor);
   }


   /**
    * Read through Number so a binding that returns any numeric type converts to int; defaults to
    * 0.
    */
   public int getOffsetX()
   {
      return ((Number) getStateHelper().eval(PropertyKeys.offsetX, ZERO)).intValue();
   }
   public void setOffsetX(int offsetX)
   {
      getStateHelper().put(PropertyKeys.offsetX, offsetX);
   }


   /**
    * Same as getOffsetX: defaults to 0 and accepts any Number.
    */
   public int getOffsetY()
   {
      return ((Number) getStateHelper().eval(PropertyKeys.offsetY, ZERO)).intValue();
   }
   public void setOffsetY(int offsetY)
   {
      getStateHelper().put(PropertyKeys.offsetY, offsetY);
   }
}
