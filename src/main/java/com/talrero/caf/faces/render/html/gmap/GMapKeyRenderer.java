package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.output.IncludeScriptRenderer;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for GMap key components.
 */
public class GMapKeyRenderer extends IncludeScriptRenderer
{
	protected static final String SRC_V2 = "http://maps.google.com/maps?file=api&v=2&key=";
	protected static final String SRC_V3 = "https://maps.googleapis.com/maps/api/js?sensor=false";

	/*
	 * @see com.talrero.caf.faces.render.html.output.IncludeScriptRenderer#writeSrc(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeSrc(FacesContext context, UIComponent component) throws IOException
	{
		String key = ConvertUtils.toString(component.getAttributes().get("key"));

		String src;
		// Keys starting "ABQI" load the V2 script with the key appended; any other key loads V3,
		// whose URL carries no key.
		if (key.startsWith("ABQI"))
		{
			src = SRC_V2;
		}
		else
		{
			// The V3 API URL carries no key.
			src = SRC_V3;
		}

		Map<String, Object> requestMap = context.getExternalContext().getRequestMap();

		// Keep track of the API URLs already included in this request and
		// only render the <script> tag once per URL.
		if (requestMap.containsKey(src))
			return;

		// Ajax responses skip the include, leaving the script loaded by the full page.
		if (context.getPartialViewContext().isAjaxRequest())
			return;

		ResponseWriter writer = context.getResponseWriter();

		// Render the URL for loading the GMap script.
		if (key.startsWith("ABQI"))
		{
			writer.writeURIAttribute("src", src + key, null);
		}
		else
		{
			writer.writeURIAttribute("src", src, null);
		}

		// Recorded only after writing, so a skipped Ajax request does not block a later full
		// render.
		requestMap.put(src, true);
	}
}
