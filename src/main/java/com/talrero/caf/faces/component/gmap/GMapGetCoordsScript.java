package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.component.script.ScriptBase;

/**
 * A script component that supplies the coordinates of a map. When used by a listener script, the
 * coordinates of the map when the listener is triggered are passed to it.
 * <p>
 * If specified, the default latitude and longitude are the location that are supplied when the
 * script is evaluated in the event the map does not exist for any reason. Positioning at 0,0 (the
 * default) is rarely desired.
 * 
 * @jsf.component name="GMapGetCoordsScript"
 * @jsf.tag-class class="com.talrero.caf.faces.html.HtmlGMapGetCoordsScriptTag"
 * @jsf.tag description="A script that supplies the coordinates of a map."
 * 
 */
public class GMapGetCoordsScript extends ScriptBase
{
   /*========================================================================================================
    *                                          DEFAULTS & CONSTANTS
    * =======================================================================================================*/

   /**
    * Component type. This reference is required for a properly functioning factory.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMapGetCoordsScript";

   /*========================================================================================================
    *                                           DATA MEMBERS
    * =======================================================================================================*/

   protected static final Double ZERO_POINT_ZERO = new Double(0.0);

   /**
    * StateHelper keys for the fallback coordinates.
    */
   enum PropertyKeys
   {
      /**
       * Both default to 0.0.
       */
      latitude, longitude
   }

   /*========================================================================================================
    *                                             METHODS
    * =======================================================================================================*/

   public GMapGetCoordsScript()
   {
      // The renderer type is the same string as the component type.
      setRendererType(TYPE);
   }


   /**
    * The default latitude location of the map when the script is executed, if the map does not
    * exist or no latitude or longitude values have been set, which is unlikely.
    * 
    * @jsf.property tagGroup="Behavior" rtpreferredlength="10" rtsortorder="1"
    */
   public double getLatitude()
   {
      // The cast assumes the stored value is a Double; setLatitude autoboxes to Double, so values
      // set through it satisfy this.
      return (Double) getStateHelper().eval(PropertyKeys.latitude, ZERO_POINT_ZERO);
   }

   /**
    * Fallback value supplied when the map is absent; 0.0 is rarely a sensible position.
    */
   public void setLatitude(double latitude)
   {
      getStateHelper().put(PropertyKeys.latitude, latitude);
   }


   /**
    * The default longitude location of the map when the script is executed, if the map does not
    * exist or no latitude or longitude values have been set, which is unlikely.
    * 
    * @jsf.property tagGroup="Behavior" rtpreferredlength="10" rtsortorder="2"
    */
   public double getLongitude()
   {
      // Same as getLatitude: defaults to 0.0 and assumes a Double is stored.
      return (Double) getStateHelper().eval(PropertyKeys.longitude, ZERO_POINT_ZERO);
   }

   /**
    * Fallback longitude used when the map is absent.
    */
   public void setLongitude(double longitude)
   {
      getStateHelper().put(PropertyKeys.longitude, longitude);
   }
}
