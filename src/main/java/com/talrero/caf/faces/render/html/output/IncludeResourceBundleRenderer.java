package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A renderer for the UIResourceBundle component.
 * Writes a JavaScript resources structure from a resource bundle.
 */
public class IncludeResourceBundleRenderer extends ScriptRenderer
{
	/**
	 * Generates resource bundle as javascript object variable
	 */
	@Override
	protected void writeSrc(FacesContext context, UIComponent component) throws IOException
	{
		// bind as a string: the value attribute only provides the bundle name
		Object value = getValue(context, component);
		// The value gives only the bundle name; the keys come from the bundle.
		String name = getStringValue(context, component, value);

		if (ConvertUtils.isEmpty(name))
			return;

		// Find the bundle
		ResourceBundle bundle = ContextUtils.findBundle(context, name);

		ResponseWriter writer = context.getResponseWriter();

		// The JS key is the client id when an explicit id is set, otherwise the bundle name.
		String id = (!ConvertUtils.isEmpty(component.getId())) ? component.getClientId(context) : name;
		writer.writeText("CAF.resources['", null);
		writer.writeText(id, null);
		writer.writeText("']={", null);
		// Every key is written, inherited ones included, in the bundle's enumeration order. The
		// comma is only added between entries, so the object literal has no trailing comma.
		Enumeration<String> i = bundle.getKeys();
		while (i.hasMoreElements())
		{
			String key = i.nextElement();
			String resource = bundle.getString(key);
			writer.writeText("'", null);
			writer.writeText(JSUtils.quote(key), null);
			writer.writeText("':", null);
			writer.writeText("'", null);
			// Keys and values are both quoted with JSUtils.quote, to fit inside the single-quoted
			// JS strings.
			writer.writeText(JSUtils.quote(resource), null);
			writer.writeText("'", null);
			if (i.hasMoreElements())
				writer.writeText(",", null);
		}
		writer.writeText("};", null);
	}

}
