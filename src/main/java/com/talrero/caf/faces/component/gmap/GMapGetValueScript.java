package com.talrero.caf.faces.component.gmap;

import com.talrero.caf.faces.component.script.GetValueClientScript;

/**
 * A client script that causes a map (GMap) to expose its current value as part of an AJAX
 * round-trip. Can be used to track the current location, type, zoom level, etc., whenever the user
 * interacts with the map in some way. The script is typically placed in the facet of a
 * {@link GMarker} or {@link GMapControl}, where JavaScript elsewhere can initiate the
 * synchronization with the server by calling the <code>doSync</code> function, which is a property
 * of the script instance. The following script and JavaScript code, inserted in the facet for a
 * GMarker, will cause the map to be sychronized with the server when the latter is clicked: <br/>
 * <br/>
 * 
 * <pre>
 * &lt;gmap:GMapGetValueScript id=&quot;syncer&quot; /&gt;
 * &lt;h:outputLink value=&quot;noscript.html&quot; onclick=&quot;#{syncer.doSync}&quot;&gt;&lt;h:outputText value='Show Location'/&gt;&lt;/h:outputLink&gt;
 * </pre>
 * 
 * <p>
 * <b>Note:</b> this script cannot be used trigger a listener from within the same gmap component
 * tree, because if the syncronization is successful, the entire gmap component tree may be
 * re-rendered.
 * 
 * @jsf.component name="GMapGetValueScript"
 * @jsf.tag-class class="com.talrero.caf.faces.html.HtmlGMapGetValueScriptTag"
 * @jsf.tag 
 *          description="A client script that causes a map (GMap) to expose its current value as part of an AJAX round-trip. Can be used to track the current location, type, zoom level, etc., whenever the user interacts with the map in some way."
 * 
 */
public class GMapGetValueScript extends GetValueClientScript
{
   /*========================================================================================================
    *                                          DEFAULTS & CONSTANTS
    * =======================================================================================================*/

   /**
    * Component type. This reference is required for a properly functioning factory.
    */
   public static final String TYPE = "com.talrero.caf.faces.gmap.GMapGetValueScript";

   /*========================================================================================================
    *                                             METHODS
    * =======================================================================================================*/

   public GMapGetValueScript()
   {
      // The renderer type is the same string as the component type, so each GMapGetValueScript
      // gets its own renderer.
      setRendererType(TYPE);
   }



}
