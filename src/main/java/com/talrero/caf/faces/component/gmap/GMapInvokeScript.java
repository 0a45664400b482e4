package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.component.script.InvokeClientScript;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Component class for the <code>GMapInvokeScript</code> component. This script is used to
 * invoke some action on a map, such as opening an information window or refreshing the map.
 * <p>
 * <b>Example:</b> add a click listener to a button that will reposition the map to wherever it was
 * at the time the map was generated on the server. The gmap:GMapInvokeScript control is used here
 * to re-set the location, and r:SetCursorGetValueScript is used to set the cursor to a "waiting"
 * state:<br/>
 * <br/>
 * 
 * <pre>
 *     &lt;h:button id=&quot;goBackToStartButton&quot; label=&quot;Back to Start&quot; value=&quot;Back to Start&quot; &gt;
 * 		&lt;gmap:GMapInvokeScript id=&quot;backToStart&quot; map=&quot;map&quot; action=&quot;setCoordsAndAlert&quot; valueParam=&quot;#{map.value}&quot; /&gt;
 *             &lt;r:SetCursorGetValueScript id=&quot;gear&quot; /&gt;
 *             &lt;d:AsynchInformation id=&quot;monitor&quot; target=&quot;#{d:group(map,backToStart)}&quot;&gt;
 *                 &lt;!-- this button is covered by the monitor, put here to ensure its presence during the RPC --&gt;
 *                 &lt;h:button id=&quot;dummyButton&quot; style=&quot;display:none;&quot; /&gt;
 *             &lt;/d:AsynchInformation&gt;
 *     &lt;/h:button&gt;
 * </pre>
 * 
 * <p>
 * <b>Note:</b> this script cannot be triggered by a listener from within the same gmap component
 * tree, because if the syncronization is successful, the entire gmap component tree may be
 * re-rendered.
 * 
 * @jsf.component name="GMapInvokeScript"
 * @jsf.tag-class class="com.talrero.caf.faces.html.HtmlGMapInvokeScriptTag"
 * @jsf.tag 
 *          description="A client script that causes a map (GMap) to execute a Google Maps (GMaps) API action such as redrawing itself, opening an information window, etc."
 * 
 */
public class GMapInvokeScript extends InvokeClientScript
{
   /*========================================================================================================
    *                                          DEFAULTS & CONSTANTS
    * =======================================================================================================*/

   /**
    * Component type. This reference is required for a properly functioning factory.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMapInvokeScript";

   /*========================================================================================================
    *                                           DATA MEMBERS
    * =======================================================================================================*/

   /**
    * Set of map actions that require an argument (e.g. "setZoom", "setLabel"). This may not be
    * complete.
    */
   protected static final Set<String> ACTIONS_NEED_PARAM = new HashSet<String>(Arrays.asList("setCoords",
      "setAddress", "setZoom", "setMapType", "autoCenter", "setLabel", "setDescription", "setSelected"));

   /*========================================================================================================
    *                                             METHODS
    * =======================================================================================================*/

   public GMapInvokeScript()
   {
      // The renderer type is the same string as the component type.
      setRendererType(TYPE);
   }

   /**
    * @return <code>true</code> if the specified action name is known by the framework to require an
    *         <code>action</code> parameter; otherwise <code>false</code>
    */
   @Override
   public boolean actionNeedsParam(String actionName)
   {
      // Names in this set always need a parameter. Any other name is decided by the superclass.
      return ACTIONS_NEED_PARAM.contains(actionName) || super.actionNeedsParam(actionName);
   }

}
