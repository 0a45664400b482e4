package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.gmap.GMapState;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.StateHelper;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;

/**
 * JSF implementation of a Google Maps (gmaps) control. <div class="excerpt">The map control
 * allows you to specify the type of map (normal street map, photographic satellite, or hybrid of
 * the two), a "zoom level" ranging from a wide view of the Earth to a very detailed view, and one
 * or more markers placed at specific coordinates on the Earth. </div> Clicking on a marker
 * typically causes an identifying label to pop up. The map can be customized with additional Google
 * Maps controls, as well as markers and icons.
 * 
 * @jsf.component name="GMap"
 * @jsf.tag-class class="com.talrero.caf.faces.html.HtmlGMapTag"
 * @jsf.tag 
 *          description="The map control allows you to specify the type of map (normal street map, photographic satellite, or hybrid of the two), a 'zoom level' ranging from a wide view of the Earth to a very detailed view, and one or more markers placed at specific coordinates on the Earth. Clicking on a marker normally causes an identifying label to pop up. The map can be customized with additional Google Maps controls, as well as markers and icons."
 * 
 */
public class GMap extends UIInput implements IDynamicComponent
{
   /*========================================================================================================
    *                                          DEFAULTS & CONSTANTS
    * =======================================================================================================*/

   /**
    * Component type. This reference is required for a properly functioning factory.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMap";

   /**
    * @jsf.constant value="G_NORMAL_MAP"
    */
   public static final String MAP_TYPE_NORMAL = "G_NORMAL_MAP";
   /**
    * @jsf.constant value="G_SATELLITE_MAP"
    */
   public static final String MAP_TYPE_SATELLITE = "G_SATELLITE_MAP";
   /**
    * @jsf.constant value="G_HYBRID_MAP"
    */
   public static final String MAP_TYPE_HYBRID = "G_HYBRID_MAP";

   /**
    * The set of Google Map type values listed by the constants above.
    */
   public static final Set<String> MAP_TYPES = new HashSet<String>(Arrays.asList(MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE,
      MAP_TYPE_HYBRID));

   /*========================================================================================================
    *                                           DATA MEMBERS
    * =======================================================================================================*/

   protected static final Integer ZERO = new Integer(0);
   /**
    * Default latitude and longitude when there is neither a stored value nor a GMapState.
    */
   protected static final Double ZERO_POINT_ZERO = new Double(0.0);

   /**
    * The keys under which StateHelper stores each attribute; a constant's name must match the
    * attribute name it backs.
    */
   enum PropertyKeys
   {
      height, width, latitude, longitude, initialAddress, initialCountry, zoom, type, key
   }

   /*========================================================================================================
    *                                             METHODS
    * =======================================================================================================*/

   public GMap()
   {
      // The renderer type is the same string as the component type.
      setRendererType(TYPE);
   }

   /**
    * {@inheritDoc}
    * <p>
    * In addition to the default functionality, synchronizes the latitude, longitude, type, and zoom
    * attribute properties with the corresponding values in the
    * <code>com.talrero.caf.faces.data.gmap.GMapState</code> property.
    */
   @Override
   public void setValue(Object value)
   {
      // Throws ClassCastException for any value that is not a GMapState.
      GMapState state = (GMapState) value;
      if (state != null)
      {
         // Copies the state into local attributes so the getters agree with the new value.
         setLatitude(state.getLatitude());
         setLongitude(state.getLongitude());
         setType(state.getType());
         setZoom(state.getZoom());
      }
      else
      {
         // For a null value the local overrides are removed rather than zeroed, so the getters
         // fall back to their bindings or defaults.
         StateHelper stateHelper = getStateHelper();
         stateHelper.remove(PropertyKeys.latitude);
         stateHelper.remove(PropertyKeys.longitude);
         stateHelper.remove(PropertyKeys.type);
         stateHelper.remove(PropertyKeys.zoom);
      }
      // Called last, after the attributes are synced, so the stored value and the attributes
      // match.
      super.setValue(value);
   }

   /**
    * {@inheritDoc}
    * <p>
    * In addition to the default functionality, synchronizes the latitude, longitude, type, and zoom
    * attributes with the corresponding values in the
    * <code>com.talrero.caf.faces.data.gmap.GMapState</code> property.
    */
   @Override
   public void updateModel(FacesContext context)
   {
      // Runs only when the local value is valid and was set during this request; otherwise nothing
      // is pushed and super.updateModel is not called.
      if (isValid() && isLocalValueSet())
      {
         // A set local value is a GMapState or null; for null only super.updateModel pushes the
         // value.
         GMapState state = (GMapState) getLocalValue();

         // Each of the four attributes is written back only when it is bound to a writable
         // expression.
         ValueExpression latitude = getValueExpression("latitude");
         if (state != null && latitude != null && !latitude.isReadOnly(context.getELContext()))
         {
            if (ComponentUtils.setBindingValueWithErrorMessage(context, this, "latitude",
               Double.valueOf(state.getLatitude())))
            {
               // After a successful write the local override is removed, so later reads go to the
               // binding.
               getStateHelper().remove(PropertyKeys.latitude);
            }
            else
            {
               // A failed write marks the component invalid, but the remaining attributes and
               // super.updateModel still run.
               setValid(false);
            }
         }

         ValueExpression longitude = getValueExpression("longitude");
         if (state != null && longitude != null && !longitude.isReadOnly(context.getELContext()))
         {
            if (ComponentUtils.setBindingValueWithErrorMessage(context, this, "longitude",
               Double.valueOf(state.getLongitude())))
            {
               getStateHelper().remove(PropertyKeys.longitude);
            }
            else
            {
               setValid(false);
            }
         }

         ValueExpression type = getValueExpression("type");
         if (state != null && type != null && !type.isReadOnly(context.getELContext()))
         {
            if (ComponentUtils.setBindingValueWithErrorMessage(context, this, "type", state.getType()))
            {
               getStateHelper().remove(PropertyKeys.type);
            }
            else
            {
               setValid(false);
            }
         }

         ValueExpression zoom = getValueExpression("zoom");
         if (state != null && zoom != null && !zoom.isReadOnly(context.getELContext()))
         {
            if (ComponentUtils.setBindingValueWithErrorMessage(context, this, "zoom", Integer.valueOf(state.getZoom())))
            {
               getStateHelper().remove(PropertyKeys.zoom);
            }
            else
            {
               setValid(false);
            }
         }

         // With an invalid component, super.updateModel does not write the value itself, so a
         // failed attribute write also blocks the value write.
         super.updateModel(context);
      }
   }

   /**
    * Convenience function for getting the GMapState object that the {@link #getValue} method
    * returns.
    * 
    * @return an instance of the GMapState class, representing the map's current state, or
    *         <code>null</code> if there is none
    * @jsf.property ignore="true"
    */
   public GMapState getMapState()
   {
      return (GMapState) getValue();
   }

   /**
    * The stack trace goes into the message detail only when the system property "debug" is "true",
    * ignoring case; otherwise the detail is an empty string.
    */
   protected void handleUpdateModelException(FacesContext context, Exception e)
   {
      String clientId = getClientId(context);
      String summary = ContextUtils.localizeMessage("POP.016.0042", new Object[]{clientId}, true);
      StringWriter detail = new StringWriter(1024);
      String debugValue = System.getProperty("debug");
      if (StringTools.notEmpty(debugValue) && debugValue.equalsIgnoreCase("true"))
      {
         PrintWriter pw = new PrintWriter(detail);
         e.printStackTrace(pw);
      }

      FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, detail.toString());
      context.addMessage(clientId, message);

      // Marks the component invalid so later phases see that the update failed.
      setValid(false);
   }


   /**
    * The height of the map, in pixels, inches, points, percent, etc. Defaults to <code>null</code>,
    * i.e. the value expansion is deferred to the browser/client side.
    * 
    * @jsf.attribute required="false" rteditor="PIXELS" rtpreferredlength="4" rtsortorder="1"
    *                description="The height of the map, in pixels, inches, points, percent, etc. Defaults to null, i.e. the value expansion is deferred to the browser/client side."
    */
   public String getHeight()
   {
      // Null means no size is set, which leaves sizing to the client.
      return (String) getStateHelper().eval(PropertyKeys.height, null);
   }
   public void setHeight(String height)
   {
      getStateHelper().put(PropertyKeys.height, height);
   }


   /**
    * The width of the map, in pixels, inches, points, percent, etc. Defaults to <code>null</code>,
    * i.e. the value expansion is deferred to the browser/client side.
    * 
    * @jsf.attribute required="false" rteditor="PIXELS" rtpreferredlength="4" rtsortorder="2"
    *                description="The width of the map, in pixels, inches, points, percent, etc. Defaults to null, i.e. the value expansion is deferred to the browser/client side."
    */
   public String getWidth()
   {
      return (String) getStateHelper().eval(PropertyKeys.width, null);
   }
   public void setWidth(String width)
   {
      getStateHelper().put(PropertyKeys.width, width);
   }


   /**
    * The latitude location of the center of the map, a value between -90 and 90. If both latitude
    * and longitude attributes are unspecified, this property's value is derived from the latitude
    * component of the value bound to this component (if any).
    * 
    * @jsf.attribute required="false" rtpreferredlength="10" rtsortorder="3"
    *                description="The latitude location of the center of the map, a value between -90 and 90. If both latitude and longitude attributes are unspecified, this property's value is derived from the latitude component of the value bound to this component (if any)."
    */
   public double getLatitude()
   {
      GMapState state = getMapState();
      // Precedence: a local value or binding first, then the bound GMapState, then 0.0. The cast
      // assumes the stored value is a Double.
      return (Double) getStateHelper().eval(PropertyKeys.latitude,
         state != null ? state.getLatitude() : ZERO_POINT_ZERO.doubleValue());
   }
   public void setLatitude(double latitude)
   {
      // Autoboxed, so the value is stored as a Double, matching the cast in getLatitude.
      getStateHelper().put(PropertyKeys.latitude, latitude);
   }


   /**
    * The longitude location of the center of the map, a value between -180 and 180. If both
    * latitude and longitude attributes are unspecified, this property's value is derived from the
    * longitude component of the value bound to this component (if any).
    * 
    * @jsf.attribute required="false" rtpreferredlength="10" rtsortorder="4"
    *                description="The longitude location of the center of the map, a value between -180 and 180. If both latitude and longitude attributes are unspecified, this property's value is derived from the longitude component of the value bound to this component (if any)."
    */
   public double getLongitude()
   {
      GMapState state = getMapState();
      // Same precedence as getLatitude: local or binding, then the GMapState, then 0.0.
      return (Double) getStateHelper().eval(PropertyKeys.longitude,
         state != null ? state.getLongitude() : ZERO_POINT_ZERO.doubleValue());
   }
   public void setLongitude(double longitude)
   {
      getStateHelper().put(PropertyKeys.longitude, longitude);
   }


   /**
    * The initial street address to center the map on. If both latitude and longitude attributes are
    * unspecified, the center of the map is derived from the latitude and longitude values
    * determined by running the address through a geocoding web service.
    * 
    * @jsf.attribute required="false" rtpreferredlength="20" rtsortorder="5"
    *                description="The initial street address to center the map on. If both latitude and longitude attributes are unspecified, the center of the map is derived from the latitude and longitude values determined by running the address through a geocoding web service."
    */
   public String getInitialAddress()
   {
      // Null when unset; the address is used only when no coordinates are given.
      return (String) getStateHelper().eval(PropertyKeys.initialAddress, null);
   }
   public void setInitialAddress(String initialAddress)
   {
      getStateHelper().put(PropertyKeys.initialAddress, initialAddress);
   }


   /**
    * The initial country of the address to center the map on, if any. Applicable only if
    * <code>initialAddress</code> is also set.
    * 
    * @jsf.attribute required="false" rtpreferredlength="20" rtsortorder="6"
    *                description="The initial country of the address to center the map on, if any. Applicable only if initialAddress is also set."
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
    * The type of map to display initially. If not specified, the map's type is derived from the
    * value bound to this component (if any).
    * 
    * @jsf.attribute required="false" rtpreferredlength="20" rtsortorder="7"
    *                description="The type of map to display initially. If not specified, the map's type is derived from the value bound to this component (if any)."
    */
   public String getType()
   {
      GMapState state = getMapState();
      // Null when neither a local value, a binding nor a GMapState supplies a type. The value is
      // not checked against MAP_TYPES.
      return (String) getStateHelper().eval(PropertyKeys.type, state != null ? state.getType() : null);
   }
   public void setType(String type)
   {
      getStateHelper().put(PropertyKeys.type, type);
   }


   /**
    * The initial "zoom level" of the map, a number between 0 and 17. A value of 0 (the default)
    * shows the greatest amount of data, such as the entire planet, while 17 is as far in to a map
    * as can be displayed. If not specified, this property's value is derived from the zoom
    * component of the value bound to this component (if any).
    * 
    * @jsf.attribute required="false" rteditor="SPINNER(min=1, max=5, stepsize=1)"
    *                rtpreferredlength="2" rtsortorder="8"
    *                description="The initial 'zoom level' of the map, a number between 0 and 17. A value of 0 (the default) shows the greatest amount of data, such as the entire planet, while 17 is as far in to a map as can be displayed. If not specified, this property's value is derived from the zoom component of the value bound to this component (if any)."
    */
   public int getZoom()
   {
      GMapState state = getMapState();
      // Read through Number, so a binding that returns any numeric type works. Precedence is local
      // or binding, then the GMapState, then 0.
      return ((Number) getStateHelper().eval(PropertyKeys.zoom, state != null ? state.getZoom() : ZERO.intValue()))
         .intValue();
   }
   public void setZoom(int zoom)
   {
      getStateHelper().put(PropertyKeys.zoom, zoom);
   }


   /**
    * The Google Maps API key value for the server. This property is applicable only at runtime and
    * should be managed in the web application.
    * 
    * @jsf.property ignore="true"
    */
   public String getKey()
   {
      // Kept in component state like the other attributes.
      return (String) getStateHelper().eval(PropertyKeys.key, null);
   }
   public void setKey(String key)
   {
      getStateHelper().put(PropertyKeys.key, key);
   }



   /*========================================================================================================
    *                                     IDYNAMICCOMPONENT STUFF
    * =======================================================================================================*/

   /**
    * {@inheritDoc}
    * <p>
    * Adds a GMapKey component as the "key" facet if it is missing.
    */
   public void populateInitialComponents()
   {
      // Adds the facet only when it is missing, so calling this again does not replace an existing
      // key component.
      if (getFacet("key") == null)
      {
         UIComponent gmapKey =
            getFacesContext().getApplication().createComponent("com.talrero.caf.faces.gmap.GMapKey");
         getFacets().put("key", gmapKey);
      }
   }

}
