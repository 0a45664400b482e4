/*
 * Makes get-value client scripts whose event names a map or marker event register as listeners on
 * the client-side map objects, instead of using the base registration.
 * writeScriptListenerRegistration first checks the event against MAP_EVENTS with a GMap target,
 * then against MARKER_EVENTS with a GMarkerList or column target, and otherwise defers to the
 * superclass. Each registration it writes is wrapped in CAF.GMap.waitUntilLoaded for the map's
 * client id, so the listener attaches only after that map has loaded.
 */
package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.component.gmap.GMap;
import com.talrero.caf.faces.component.gmap.GMarkerList;
import com.talrero.caf.faces.component.script.ScriptBase;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.script.GetValueClientScriptRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for GMap get-value script components.
 */
public class GMapGetValueScriptRenderer extends GetValueClientScriptRenderer
{
	/**
	 * An event must match one of these names exactly to get map handling, and its "map-" prefix is
	 * stripped before registration.
	 */
	public static final Set<String> MAP_EVENTS = new HashSet<String>(Arrays.asList("map-addmaptype", "map-removemaptype", "map-click", "map-dblclick", "map-singlerightclick", "map-movestart", "map-move",
			"map-moveend", "map-zoomend", "map-maptypechanged", "map-infowindowopen", "map-infowindowbeforeclose", "map-infowindowclose", "map-addoverlay", "map-removeoverlay", "map-clearoverlays",
			"map-mouseover", "map-mouseout", "map-mousemove", "map-dragstart", "map-drag", "map-dragend", "map-load"));

	protected static final String MAP_EVENT_PREFIX = "map-";

	/**
	 * Marker events are matched exactly in the same way and lose their "marker-" prefix before
	 * registration.
	 */
	public static final Set<String> MARKER_EVENTS = new HashSet<String>(Arrays.asList("marker-click", "marker-dblclick", "marker-mousedown", "marker-mouseup", "marker-mouseover", "marker-mouseout",
			"marker-infowindowopen", "marker-infowindowbeforeclose", "marker-infowindowclose", "marker-remove", "marker-dragstart", "marker-drag", "marker-dragend", "marker-visibilitychanged"));

	protected static final String MARKER_EVENT_PREFIX = "marker-";

	/**
	 * Overridden to support creating listeners for the appropriate GMap events
	 * 
	 * @see com.talrero.caf.faces.render.html.script.GetValueClientScriptRenderer#writeScriptListenerRegistration(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeScriptListenerRegistration(FacesContext context, UIComponent component) throws IOException
	{
		// The cast is unchecked, so the component must be a ScriptBase.
		ScriptBase script = (ScriptBase)component;

		ResponseWriter writer = context.getResponseWriter();

		UIComponent _for = script.getForComponent();

		String event = script.getEvent();
		String scriptName = script.getName();

		// The same "ABQI" key test as in GMapKeyRenderer decides which listener API the written
		// script calls.
		String key = ConvertUtils.toString(component.getAttributes().get("key"));

		// HashSet.contains(null) is false, so a script with no event falls through to the
		// superclass.
		if (MAP_EVENTS.contains(event) && (_for instanceof GMap))
		{
			// For example, "map-click" becomes "click".
			String eventName = event.substring(MAP_EVENT_PREFIX.length(), event.length());

			String mapId = _for.getClientId(context);

			writer.write("\r\nCAF.GMap.waitUntilLoaded('");
			writer.write(mapId);

			// With map id "f:map", script name "onClick" and a key that lacks the prefix, the
			// output is "CAF.GMap.waitUntilLoaded('f:map', function(){
			// google.maps.event.addListener(CAF.model('f:map').map,'click',onClick); });".
			if (key.startsWith("ABQI"))
			{
				writer.write("', function(){ GEvent.addListener(CAF.model('");
			}
			else
			{
				writer.write("', function(){ google.maps.event.addListener(CAF.model('");
			}

			writer.write(mapId);
			writer.write("').map,'");

			writer.write(eventName);
			writer.write("',");

			// The script name is written unquoted, so it becomes a JavaScript reference to the
			// listener function.
			writer.write(scriptName);

			writer.write("); });\r\n");
		}
		else if (MARKER_EVENTS.contains(event) && ((_for instanceof GMarkerList) || (_for instanceof UIColumn)))
		{
			// The GMarkerList for this event (either the for attribute or the
			// parent).
			GMarkerList markerList = (_for instanceof GMarkerList) ? (GMarkerList)_for : (GMarkerList)_for.getParent();

			String eventName = event.substring(MARKER_EVENT_PREFIX.length(), event.length());

			// The marker list's parent is taken as the map, so a GMarkerList must sit directly
			// inside its GMap.
			String mapId = markerList.getParent().getClientId(context);
			String markerId = markerList.getClientId(context);

			// To account for the special "current index" row "clientId", remove
			// any trailing ':' index from the marker id.
			String markerListId = TableUtils.stripTrailingRowIndexFromId(markerId);

			writer.write("\r\nCAF.GMap.waitUntilLoaded('");
			writer.write(mapId);
			writer.write("', function(){ CAF.model('");

			// Registering on the stripped id attaches the listener to the list model as a whole,
			// for example "f:map:markers" rather than "f:map:markers:3".
			writer.write(markerListId);
			writer.write("').addGEventListener('");

			writer.write(eventName);
			writer.write("',");

			writer.write(scriptName);

			// When bound to a column rather than to the marker list itself,
			// restrict the listener to the current row.
			if (_for != markerList)
			{
				// The row id becomes a third argument to addGEventListener, after the event name
				// and the function.
				writer.write(",'");

				writer.write(JSUtils.quote(markerList.getRowId()));

				writer.write("'");
			}

			writer.write("); });\r\n");
		}
		else
		{
			// Events that are not listed, and targets of the wrong type, keep the base
			// registration.
			super.writeScriptListenerRegistration(context, component);
		}
	}
}
