/*
 * Registers invoke client scripts on map and marker events and routes marker actions through the
 * client-side marker models. writeScriptListenerRegistration writes the same
 * waitUntilLoaded-wrapped listener code as the get-value renderer, but it matches events by their
 * "map-" or "marker-" prefix rather than against the event sets. writeInvokeAction takes over only
 * when the target is a GMarker and the action needs parameters. It fetches the marker's model and
 * its parent list's model, then either calls the action on the list or calls it on the marker and
 * stores the marker back into the list.
 */
package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.component.gmap.GMap;
import com.talrero.caf.faces.component.gmap.GMarker;
import com.talrero.caf.faces.component.gmap.GMarkerList;
import com.talrero.caf.faces.component.script.ScriptBase;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.script.InvokeClientScriptRenderer;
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
 * The renderer for GMap invoke script components.
 */
public class GMapInvokeScriptRenderer extends InvokeClientScriptRenderer
{
	/**
	 * Registration below tests only the prefix, so a "map-" name that is not in this set is still
	 * registered as a map event.
	 */
	public static final Set<String> MAP_EVENTS = new HashSet<String>(Arrays.asList("map-addmaptype", "map-removemaptype", "map-click", "map-dblclick", "map-singlerightclick", "map-movestart", "map-move",
			"map-moveend", "map-zoomend", "map-maptypechanged", "map-infowindowopen", "map-infowindowbeforeclose", "map-infowindowclose", "map-addoverlay", "map-removeoverlay", "map-clearoverlays",
			"map-mouseover", "map-mouseout", "map-mousemove", "map-dragstart", "map-drag", "map-dragend", "map-load"));

	protected static final String MAP_EVENT_PREFIX = "map-";

	public static final Set<String> MARKER_EVENTS = new HashSet<String>(Arrays.asList("marker-click", "marker-dblclick", "marker-mousedown", "marker-mouseup", "marker-mouseover", "marker-mouseout",
			"marker-infowindowopen", "marker-infowindowbeforeclose", "marker-infowindowclose", "marker-remove", "marker-dragstart", "marker-drag", "marker-dragend", "marker-visibilitychanged"));

	protected static final String MARKER_EVENT_PREFIX = "marker-";

	/*
	 * @see com.talrero.caf.faces.render.html.script.InvokeClientScriptRenderer#writeScriptListenerRegistration(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeScriptListenerRegistration(FacesContext context, UIComponent component) throws IOException
	{
		ScriptBase script = (ScriptBase)component;

		ResponseWriter writer = context.getResponseWriter();

		UIComponent _for = script.getForComponent();

		String event = script.getEvent();
		String scriptName = script.getName();

		String key = ConvertUtils.toString(component.getAttributes().get("key"));

		// The explicit null check is needed because startsWith on a null event would throw.
		if (event != null && event.startsWith(MAP_EVENT_PREFIX) && (_for instanceof GMap))
		{
			// For example, "map-zoomend" becomes "zoomend".
			String eventName = event.substring(MAP_EVENT_PREFIX.length(), event.length());

			String mapId = _for.getClientId(context);

			writer.write("\r\nCAF.GMap.waitUntilLoaded('");
			writer.write(mapId);

			// Keys with the "ABQI" prefix get GEvent.addListener, and all other keys get
			// google.maps.event.addListener; both attach to CAF.model(mapId).map.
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

			writer.write(scriptName);

			writer.write("); });\r\n");
		}
		else if (event != null && event.startsWith(MARKER_EVENT_PREFIX) && ((_for instanceof GMarkerList) || (_for instanceof UIColumn)))
		{
			// The GMarkerList for this event (either the for attribute or the
			// parent).
			GMarkerList markerList = (_for instanceof GMarkerList) ? (GMarkerList)_for : (GMarkerList)_for.getParent();

			String eventName = event.substring(MARKER_EVENT_PREFIX.length(), event.length());

			// The marker list's parent is taken as the map whose load is awaited.
			String mapId = markerList.getParent().getClientId(context);
			// With a column target, this id may carry a trailing row index, which is stripped
			// below.
			String markerId = markerList.getClientId(context);

			// To account for the special "current index" row "clientId", remove
			// any trailing ':' index from the marker id.
			String markerListId = TableUtils.stripTrailingRowIndexFromId(markerId);

			// For list "f:map:markers" inside "f:map", event "marker-click" and script "onPick",
			// the output is "CAF.GMap.waitUntilLoaded('f:map', function(){
			// CAF.model('f:map:markers').addGEventListener('click',onPick); });". A column target
			// adds ",'rowId'" before the closing parenthesis.
			writer.write("\r\nCAF.GMap.waitUntilLoaded('");
			writer.write(mapId);
			writer.write("', function(){ CAF.model('");

			writer.write(markerListId);
			writer.write("').addGEventListener('");

			writer.write(eventName);
			writer.write("',");

			// As in the map branch, the script name is written unquoted as a function reference.
			writer.write(scriptName);

			// When bound to a column rather than to the marker list itself,
			// restrict the listener to the current row.
			if (_for != markerList)
			{
				writer.write(",'");

				writer.write(JSUtils.quote(markerList.getRowId()));

				writer.write("'");
			}

			writer.write("); });\r\n");
		}
		else
		{
			// Other events, or targets that are neither a GMap nor a marker list or column, get
			// the base registration.
			super.writeScriptListenerRegistration(context, component);
		}
	}

	/*
	 * @see com.talrero.caf.faces.render.html.script.InvokeClientScriptRenderer#writeInvokeAction(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.String, boolean)
	 */
	@Override
	protected void writeInvokeAction(FacesContext context, UIComponent component, String action, boolean actionNeedsParams) throws IOException
	{
		// The written lines refer to a variable named "value", which must already be in scope in
		// the generated function.
		ResponseWriter writer = context.getResponseWriter();

		// The method must be invoked on the marker.
		if ((component instanceof GMarker) && actionNeedsParams)
		{
			// Get the client-side JavaScript marker object model instance.
			writer.write("  var marker = CAF.model('");
			// The marker model is looked up by the marker's own client id and the list model by
			// its parent's client id, so a GMarker must be a direct child of its marker list.
			writer.write(component.getClientId(context));
			writer.write("'), markerList = CAF.model('");

			writer.write(component.getParent().getClientId(context));
			writer.write("');\r\n");

			// "setSelected" is called on the list with the marker and the value, while every other
			// action is called on the marker itself.
			if ("setSelected".equals(action))
			{
				// Invoke the action on the Marker List.
				writer.write("  markerList.");
				writer.write(JSUtils.identifier(action));
				writer.write("(marker, value);\r\n");
			}
			else
			{
				// Invoke the action on the marker.
				writer.write("  marker.");
				// The action name is passed through JSUtils.identifier before being used as a
				// method name.
				writer.write(JSUtils.identifier(action));
				writer.write("(value);\r\n");

				// Store the Marker object to the Marker List.
				writer.write("markerList.set(marker);\r\n");
			}
		}
		else
		{
			// Non-marker components, and actions that need no parameters, use the inherited
			// invocation.
			super.writeInvokeAction(context, component, action, actionNeedsParams);
		}
	}
}
