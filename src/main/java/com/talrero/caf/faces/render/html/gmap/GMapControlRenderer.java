/*
 * Builds the client script that places a GMapControl on its parent map once that map has been
 * created on the client. getValue returns this script text in place of a component value, or null
 * when there is nothing to add. The component's "key" attribute picks one of two script forms: an
 * addControl call that constructs the control by its type name, with an optional position, or a
 * setOptions call that turns the control type into a single map option flag.
 */
package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.component.gmap.GMapControl;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.output.ScriptRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class GMapControlRenderer extends ScriptRenderer
{
	/*
	 * @see com.talrero.caf.faces.render.html.output.ScriptRenderer#getValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected Object getValue(FacesContext context, UIComponent component)
	{
		// A null result means no script; an empty type is rejected because it would otherwise
		// produce "new ()".
		if (!(component instanceof GMapControl))
			return null;

		GMapControl control = (GMapControl)component;

		if (ConvertUtils.isEmpty(control.getType()))
			return null;

		String key = ConvertUtils.toString(component.getAttributes().get("key"));

		// Generate a script to add the child GMapControl at the specified
		// location within the parent GMap.
		StringBuilder b = new StringBuilder(256);

		// The "ABQI" prefix is the same test GMapKeyRenderer uses to load its V2 script URL, so
		// the script form follows the API that was loaded.
		if (key.startsWith("ABQI"))
		{
			// The parent's client id is the map to wait on, so a GMapControl must sit directly
			// inside its map.
			b.append("CAF.GMap.waitUntilCreated('");
			b.append(component.getParent().getClientId(context));
			b.append("',function(event){event.map.addControl(new ");
			b.append(JSUtils.identifier(control.getType()));
			b.append("()");

			// A position is added only when an anchor is set; the offsets then go into GSize as
			// plain numbers, e.g. offsets 10 and 20 give "new GSize(10,20)".
			if (!ConvertUtils.isEmpty(control.getAnchor()))
			{
				b.append(",new GControlPosition(");
				b.append(JSUtils.identifier(control.getAnchor()));
				b.append(",new GSize(");

				b.append(control.getOffsetX());
				b.append(",");
				b.append(control.getOffsetY());
				b.append("))");
			}

			// After the callback, the type name is passed again as the last argument to
			// waitUntilCreated.
			b.append(");},'");

			b.append(JSUtils.identifier(control.getType()));
			b.append("');");
		}
		else
		{
			b.append("CAF.GMap.waitUntilCreated('");
			b.append(component.getParent().getClientId(context));
			b.append("',function(event){event.map.setOptions({");

			String controlType = control.getType();
			// GLargeMapControl re-enables the default UI instead of setting one flag, and a type
			// not listed here adds nothing, leaving "setOptions({})".
			if (controlType.equals("GSmallMapControl"))
				b.append("'panControl':true");
			else if (controlType.equals("GLargeMapControl"))
				b.append("'disableDefaultUI':false");
			else if (controlType.equals("GSmallZoomControl"))
				b.append("'zoomControl':true");
			else if (controlType.equals("GScaleControl"))
				b.append("'scaleControl':true");
			else if (controlType.equals("GMapTypeControl"))
				b.append("'mapTypeControl':true");
			else if (controlType.equals("GOverviewMapControl"))
				b.append("'overviewMapControl':true");

			b.append("})});");
		}

		return b.toString();
	}
}
