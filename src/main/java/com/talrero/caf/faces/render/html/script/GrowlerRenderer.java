/*
 * Renders a Growler as an inline script that constructs a CAF.Growler client object from three
 * arguments: the component's client id, an options object with location and width, and a second
 * object with className, header, life, speedin, speedout and sticky. Each option goes through
 * writeOption as a single-quoted string, so every value reaches the client as a JavaScript string
 * literal and a null value arrives as an empty string. The location label is translated through
 * LOCATION_MAP before it is written.
 */
package com.talrero.caf.faces.render.html.script;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.script.Growler;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for a Growler.
 * 
 */
@ClientSideModel(function = "CAF.Growler", base = "wm_cafshared", scripts = {
		@ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/growler.js", library = "controls/standard/growler")
})
public class GrowlerRenderer extends BaseHtmlRenderer {

	// Maps the six location labels to short codes; for example "Bottom-Right" is written as
	// location: 'br'. An unknown or null label gets null from the map, which writeOption writes as
	// ''.
	protected static Map<String, String> LOCATION_MAP = new HashMap<String, String>(32);
	static {
		LOCATION_MAP.put("Top-Left", "tl");
		LOCATION_MAP.put("Top-Center", "tc");
		LOCATION_MAP.put("Top-Right", "tr");
		LOCATION_MAP.put("Bottom-Left", "bl");
		LOCATION_MAP.put("Bottom-Center", "bc");
		LOCATION_MAP.put("Bottom-Right", "br");
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.render.html.BaseHtmlRenderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		if (!component.isRendered()) {
			return;
		}

		super.encodeEnd(context, component);

		Growler growler = (Growler) component;
		ResponseWriter writer = context.getResponseWriter();

		writer.startElement("script", component);
		writer.writeAttribute("type", "text/javascript", null);

		writer.write("new CAF.Growler(");

		writer.write("'");
		writer.write(growler.getClientId(context));
		writer.write("', {");
		writeOption("location", LOCATION_MAP.get(growler.getLocation()), writer);

		writer.write(", ");
		writeOption("width", growler.getWidth(), writer);

		// Closing the first object and opening the second in one write keeps position options and
		// message options as separate constructor arguments.
		writer.write("}, {");
		writeOption("className", growler.getClassName(), writer);
		writer.write(", ");
		writeOption("header", growler.getHeader(), writer);
		writer.write(", ");
		writeOption("life", growler.getLife(), writer);
		writer.write(", ");
		writeOption("speedin", growler.getSpeedin(), writer);
		writer.write(", ");
		writeOption("speedout", growler.getSpeedout(), writer);
		writer.write(", ");
		writeOption("sticky", growler.getSticky(), writer);
		writer.write("});");

		writer.endElement("script");
	}

	private void writeOption(String name, String value, ResponseWriter writer) throws IOException {
		// Null is replaced with an empty string so the option is still written and the object
		// literal keeps the same set of keys.
		if (value == null) {
			value = "";
		}
		writer.write(name);
		writer.write(": '");
		// The value is passed through JSUtils.quote because it sits inside single quotes; for
		// example a width of 300 is written as width: '300'.
		writer.write(JSUtils.quote(value));
		writer.write("'");
	}

}
