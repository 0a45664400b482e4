package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.HTMLUtils;

import javax.faces.component.UIColumn;
import javax.faces.component.UINamingContainer;
import javax.faces.context.FacesContext;

/**
 * JSF implementation of a Google Maps (gmaps) "marker", a location on a {@link GMap} control.
 * Multiple gmap:GMarker components must be nested inside a gmap:GMarkerList component. Markers are
 * positioned based on their latitude and longitude properties, or for addresses, positioning is
 * looked up via an internet map service, and can fail if the service is unavailable.
 * 
 * @jsf.component name="GMarker"
 * @jsf.tag-class class="com.talrero.caf.faces.html.HtmlGMarkerTag"
 * @jsf.tag 
 *          description="A 'marker row' for a GMap control. Markers are positioned based on their latitude and longitude properties, or for addresses, positioning is looked up via an internet map service, and can fail if the service is unavailable."
 * 
 */
public class GMarker extends UIColumn
{
   /*========================================================================================================
    *                                          DEFAULTS & CONSTANTS
    * =======================================================================================================*/

   /**
    * Component type. This reference is required for a properly functioning factory.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMarker";

   /*========================================================================================================
    *                                           DATA MEMBERS
    * =======================================================================================================*/

   protected static final Integer ZERO = new Integer(0);
   /**
    * Default latitude and longitude for a marker when no value is set.
    */
   protected static final Double ZERO_POINT_ZERO = new Double(0.0);

   /**
    * StateHelper keys; each must match the attribute name it backs.
    */
   enum PropertyKeys
   {
      /**
       * Each key defaults in its getter: null for strings, 0 for sizes, 0.0 for coordinates, false
       * for flags.
       */
      latitude, longitude, initialAddress, initialCountry, title, icon, iconSizeHeight, iconSizeWidth, clickable,
      /**
       * The flags default to false, and a marker that is not clickable reports no click events.
       */
      draggable, selected
   }

   /*========================================================================================================
    *                                             METHODS
    * =======================================================================================================*/

   /**
    * Standard constructor
    */
   public GMarker()
   {
      // The renderer type is the same string as the component type.
      setRendererType(TYPE);
   }

   /**
    * {@inheritDoc}
    * <p>
    * Returns an ID for the marker within the parent marker list: the marker list ID (the parent's
    * client ID with any trailing row index stripped), the naming container separator, and then
    * either "__row" followed by the encoded ID for this component instance, if provided, or the
    * index for the position of this component within the parent's children list. To ensure
    * uniqueness, a map marker should not mix explicitly specified IDs with IDs that are
    * automatically generated.
    */
   @Override
   public String getClientId(FacesContext context)
   {
      // Get the parent's client ID
      String parentId = getParent().getClientId(context);

      // Strip off a trailing row index to yield just the marker list ID
      String markerListId = TableUtils.stripTrailingRowIndexFromId(parentId);

      // Get this component's explicit ID, if any
      String id = getId();
      // An explicit ID gives a stable name, for example "list:__rowm1" for ID "m1", assuming ':'
      // is the separator.
      if (!ConvertUtils.isEmpty(id))
      {
         // The "__row" prefix keeps explicit IDs apart from index-based IDs. Mixing the two styles
         // in one list can still produce collisions.
         return new StringBuilder(64).append(markerListId).append(UINamingContainer.getSeparatorChar(context)).append(
            "__row").append(HTMLUtils.encodeClientId(id)).toString();
      }

      // Otherwise use the position among the parent's children, or the child count if not found
      int index = getParent().getChildren().indexOf(this);
      // A marker not yet attached among its parent's children gets the next free index.
      if (index == -1)
      {
         // For example, with three children already present this marker becomes index 3.
         index = getParent().getChildCount();
      }
      // Gives, for example, "list:2" for the third child, again assuming ':' as the separator.
      return new StringBuilder(64).append(markerListId).append(UINamingContainer.getSeparatorChar(context)).append(
         index).toString();
   }

   /*============================================================================
    * Other properties, methods, and members
    *============================================================================*/

   /**
    * Get the latitude coordinate.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="10" rtsortorder="1"
    */
   public double getLatitude()
   {
      // The cast assumes a Double is stored; setLatitude autoboxes to Double.
      return (Double) getStateHelper().eval(PropertyKeys.latitude, ZERO_POINT_ZERO);
   }
   public void setLatitude(double latitude)
   {
      getStateHelper().put(PropertyKeys.latitude, latitude);
   }


   /**
    * Get the longitude coordinate.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="10" rtsortorder="2"
    */
   public double getLongitude()
   {
      return (Double) getStateHelper().eval(PropertyKeys.longitude, ZERO_POINT_ZERO);
   }

   public void setLongitude(double longitude)
   {
      getStateHelper().put(PropertyKeys.longitude, longitude);
   }


   /**
    * The initial address used to derive lat/lon coordinates. Only used if neither the
    * <b>latitude</b> <em>nor</em> <b>longitude</b> attributes are specified. Performing this lookup
    * causes additional delays and resource consumption.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="80" rtsortorder="3"
    */
   public String getInitialAddress()
   {
      return (String) getStateHelper().eval(PropertyKeys.initialAddress, null);
   }
   public void setInitialAddress(String initialAddress)
   {
      getStateHelper().put(PropertyKeys.initialAddress, initialAddress);
   }


   /**
    * The country to assume, if any. Generally not specified. If set, this value is passed to a
    * lookup service so that an associated address may be more accurately placed on the map.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="20" rtsortorder="4"
    */
   public String getInitialCountry()
   {
      return (String) getStateHelper().eval(PropertyKeys.initialCountry, null);
   }
   public void setInitialCountry(String initialCountry)
   {
      getStateHelper().put(PropertyKeys.initialCountry, initialCountry);
   }


   /**
    * The text shown within the label of the marker when the mouse is hovered over the marker.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="80" rtsortorder="5"
    */
   public String getTitle()
   {
      return (String) getStateHelper().eval(PropertyKeys.title, null);
   }
   public void setTitle(String title)
   {
      getStateHelper().put(PropertyKeys.title, title);
   }


   /**
    * The URI to the custom icon to display for the marker. May be a non-resource link.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="80" rtsortorder="5"
    */
   public String getIcon()
   {
      return (String) getStateHelper().eval(PropertyKeys.icon, null);
   }
   public void setIcon(String icon)
   {
      getStateHelper().put(PropertyKeys.icon, icon);
   }


   /**
    * The height of the custom icon to display for the marker, in pixels. Applies only if
    * <b>{@link #getIcon()}</b> is specified.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="4" rtsortorder="6"
    */
   public int getIconSizeHeight()
   {
      // Read through Number, so a binding that returns any numeric type works; 0 means no size is
      // set.
      return ((Number) getStateHelper().eval(PropertyKeys.iconSizeHeight, ZERO)).intValue();
   }
   public void setIconSizeHeight(int iconSizeHeight)
   {
      getStateHelper().put(PropertyKeys.iconSizeHeight, iconSizeHeight);
   }


   /**
    * The width of the custom icon to display for the marker, in pixels. Applies only if
    * <b>{@link #getIcon()}</b> is specified.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="4" rtsortorder="7"
    */
   public Integer getIconSizeWidth()
   {
      // Returns an Integer autoboxed from intValue, while getIconSizeHeight returns an int; the
      // default is 0.
      return ((Number) getStateHelper().eval(PropertyKeys.iconSizeWidth, ZERO)).intValue();
   }

   /**
    * A null argument is passed to put as given; getIconSizeWidth then falls back to 0 as long as
    * StateHelper.eval treats a stored null as unset.
    */
   public void setIconSizeWidth(Integer iconSizeWidth)
   {
      getStateHelper().put(PropertyKeys.iconSizeWidth, iconSizeWidth);
   }


   /**
    * Determines whether the marker can be clicked or not. Default is <code>false</code>.***
    * <em>IMPORTANT</em>*** it is not currently possible to programmatically detect click events on
    * markers if this property is <code>false</code>.
    * <p>
    * Unavailable dynamically.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="4" rtsortorder="7"
    */
   public boolean isClickable()
   {
      // The unboxing cast assumes a Boolean is stored; setClickable autoboxes one.
      return (Boolean) getStateHelper().eval(PropertyKeys.clickable, Boolean.FALSE);
   }

   public void setClickable(boolean clickable)
   {
      getStateHelper().put(PropertyKeys.clickable, clickable);
   }


   /**
    * Determines whether the marker can be dragged. Default is <code>false</code>.
    * <p>
    * Unavailable dynamically.
    * 
    * @jsf.property tagGroup="Main" rtpreferredlength="4" rtsortorder="8"
    */
   public boolean isDraggable()
   {
      // Defaults to false; the cast assumes a Boolean is stored.
      return (Boolean) getStateHelper().eval(PropertyKeys.draggable, Boolean.FALSE);
   }

   public void setDraggable(boolean draggable)
   {
      getStateHelper().put(PropertyKeys.draggable, draggable);
   }

   /**
    * Get/set the selected status of the map item to which this column (row) refers
    * 
    * @return true if the map column is selected.
    * @jsf.property tagGroup="Main" rtpreferredlength="4" rtsortorder="8"
    */
   public boolean isSelected()
   {
      // Defaults to false; the cast assumes a Boolean is stored.
      return (Boolean) getStateHelper().eval(PropertyKeys.selected, Boolean.FALSE);
   }

   public void setSelected(boolean selected)
   {
      getStateHelper().put(PropertyKeys.selected, selected);
   }

}
