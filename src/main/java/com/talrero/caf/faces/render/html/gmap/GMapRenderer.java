package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.component.gmap.GMap;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.gmap.GMapState;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * The renderer for GMap components: the "key" facet (the map script API), the container element
 * of the map, a hidden field holding the map's state and the script that creates the map. The
 * children (marker lists, controls) follow and add themselves to the map once it is created.
 * <p>
 * The state posts back as "latitude;longitude;type;zoom" and becomes the map's
 * {@link GMapState} value.
 */
public class GMapRenderer extends BaseHtmlRenderer
{
	/**
	 * Suffix of the name of the hidden field holding the map state.
	 */
	public static final String STATE = "__state";

	@Override
	public void decode(FacesContext context, UIComponent component)
	{
		// Only a UIInput can take a submitted value. A map that is not rendered keeps its previous
		// value.
		if (!(component instanceof UIInput) || !component.isRendered())
			return;

		// The parameter name is the client id plus STATE, the same name the hidden input gets in
		// encodeBegin.
		String state = context.getExternalContext().getRequestParameterMap().get(component.getClientId(context) + STATE);
		// A missing parameter leaves any earlier submitted value untouched.
		if (state != null)
			((UIInput)component).setSubmittedValue(state);
	}

	/**
	 * Converts a posted "latitude;longitude;type;zoom" into a GMapState.
	 */
	@Override
	public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException
	{
		if (submittedValue == null)
			return null;

		// The -1 limit keeps trailing empty strings, so "1;2;;" still splits into four parts
		// instead of two. Any count other than four is rejected.
		String[] parts = submittedValue.toString().split(";", -1);
		if (parts.length != 4)
			throw new ConverterException(submittedValue.toString());
		try
		{
			// The type stays text. Latitude, longitude and zoom must parse, and a
			// NumberFormatException from them becomes a ConverterException.
			return new GMapState(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2], Integer.parseInt(parts[3]));
		}
		catch (NumberFormatException e)
		{
			throw new ConverterException(submittedValue.toString(), e);
		}
	}

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException
	{
		if (!(component instanceof GMap) || !component.isRendered())
			return;

		GMap map = (GMap)component;
		String id = map.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();

		// The map script API
		UIComponent key = map.getFacet("key");
		// The key facet is written ahead of the container and of the script that creates the map.
		if (key != null)
			renderComponent(context, key);

		// The container element of the map
		writer.startElement("div", map);
		writer.writeAttribute("id", id, null);
		writeCSSClasses(context, map);
		StringBuilder style = new StringBuilder();
		// Width and height are copied as given, with no unit added; for example "400px" and
		// "300px" give style "width:400px;height:300px;".
		if (!ConvertUtils.isEmpty(map.getWidth()))
			style.append("width:").append(map.getWidth()).append(';');
		if (!ConvertUtils.isEmpty(map.getHeight()))
			style.append("height:").append(map.getHeight()).append(';');
		if (style.length() > 0)
			writer.writeAttribute("style", style.toString(), null);
		writer.endElement("div");

		// The state of the map, posted back
		writer.startElement("input", map);
		writer.writeAttribute("type", "hidden", null);
		writer.writeAttribute("name", id + STATE, null);
		writer.writeAttribute("id", id + STATE, null);
		// The field order latitude;longitude;type;zoom must match the split in getConvertedValue.
		writer.writeAttribute("value", map.getLatitude() + ";" + map.getLongitude() + ";" + ConvertUtils.toString(map.getType()) + ";" + map.getZoom(), null);
		writer.endElement("input");

		// The script creating the map
		String apiKey = ConvertUtils.toString(map.getKey());
		writer.startElement("script", map);
		writer.writeAttribute("type", "text/javascript", null);
		writer.write("\r\nCAF.GMap.create('");
		// Values placed inside single-quoted script strings go through JSUtils.quote. Numbers and
		// booleans are written bare.
		writer.write(JSUtils.quote(id));
		writer.write("',{lat:");
		writer.write(String.valueOf(map.getLatitude()));
		writer.write(",lng:");
		writer.write(String.valueOf(map.getLongitude()));
		writer.write(",zoom:");
		writer.write(String.valueOf(map.getZoom()));
		writer.write(",type:'");
		writer.write(JSUtils.quote(map.getType()));
		writer.write("',address:'");
		writer.write(JSUtils.quote(map.getInitialAddress()));
		writer.write("',country:'");
		writer.write(JSUtils.quote(map.getInitialCountry()));
		// Keys starting "ABQI" are for the V2 API, as GMapKeyRenderer includes it.
		writer.write("',v2:");
		writer.write(String.valueOf(apiKey.startsWith("ABQI")));
		writer.write("});\r\n");
		writer.endElement("script");
	}
}
