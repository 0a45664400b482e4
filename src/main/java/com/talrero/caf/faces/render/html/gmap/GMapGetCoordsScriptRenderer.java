/*
 * Renders a client script whose function returns a map coordinate as the text "lat;lng".
 * writeScriptContent declares the lat and lng parameters. Each one comes from a facet of the same
 * name when one is present, either a ScriptParameter or another script referenced by its name, and
 * otherwise from the component's latitude or longitude property as a number. encodeEnd lets the
 * base class write its output first and then renders the two facets after it.
 */
package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.component.gmap.GMapGetCoordsScript;
import com.talrero.caf.faces.component.script.ScriptBase;
import com.talrero.caf.faces.component.script.ScriptParameter;
import com.talrero.caf.faces.render.html.script.BaseScriptRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for GMapGetCoordsScript components.
 */
public class GMapGetCoordsScriptRenderer extends BaseScriptRenderer
{
	@Override
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException
	{
		// The facets are rendered after the base output, so any script they supply follows this
		// one in the page.
		super.encodeEnd(context, component);

		// Render the latitude and longitude facets, if defined.
		UIComponent latitudeFacet = component.getFacet("latitude");
		// A missing facet is skipped, and writeScriptContent then falls back to the component's
		// own property.
		if (latitudeFacet != null)
		{
			renderComponent(context, latitudeFacet);
		}

		UIComponent longitudeFacet = component.getFacet("longitude");
		if (longitudeFacet != null)
		{
			renderComponent(context, longitudeFacet);
		}
	}

	@Override
	protected void writeScriptContent(FacesContext context, UIComponent component) throws IOException
	{
		// The cast is unchecked, so this renderer must only be bound to GMapGetCoordsScript
		// components.
		GMapGetCoordsScript script = (GMapGetCoordsScript)component;

		ResponseWriter writer = context.getResponseWriter();

		// Script parameters - latitude.
		UIComponent latitudeFacet = script.getFacet("latitude");
		if (latitudeFacet instanceof ScriptParameter)
		{
			// A ScriptParameter facet is handed over whole as the definition of "lat".
			writeParameter(context, (ScriptParameter)latitudeFacet, "lat");
		}
		else if (latitudeFacet instanceof ScriptBase)
		{
			// Another script used as the facet contributes only its name, which is declared with
			// the type "function value".
			writeParameter(context, component, "lat", ((ScriptBase)latitudeFacet).getName(), "function value");
		}
		else
		{
			// With no usable facet, the fixed latitude property is written as a number.
			writeParameter(context, component, "lat", script.getLatitude(), "number");
		}

		// Script parameters - longitude.
		UIComponent longitudeFacet = script.getFacet("longitude");
		if (longitudeFacet instanceof ScriptParameter)
		{
			writeParameter(context, (ScriptParameter)longitudeFacet, "lng");
		}
		else if (longitudeFacet instanceof ScriptBase)
		{
			writeParameter(context, component, "lng", ((ScriptBase)longitudeFacet).getName(), "function value");
		}
		else
		{
			// Both parameters must be declared before the return line below uses them; with lat
			// 48.1 and lng 11.5 the script returns "48.1;11.5".
			writeParameter(context, component, "lng", script.getLongitude(), "number");
		}

		// The returned value is a text string: lat and lng together,
		// separated by ';'.
		writer.write("  return lat + ';' + lng;\r\n");
	}
}
