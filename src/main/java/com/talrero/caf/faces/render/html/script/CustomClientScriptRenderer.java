package com.talrero.caf.faces.render.html.script;

import com.talrero.caf.faces.component.script.CustomClientScript;
import com.talrero.caf.faces.component.script.ScriptParameter;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Allows the user to add refer to a JavaScript function in the page. The function should be
 * properly named to ensure its uniqueness.
 * 
 */
public class CustomClientScriptRenderer extends BaseScriptRenderer {
	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.render.html.script.BaseScriptRenderer#writeScriptContent(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	protected void writeScriptContent(FacesContext context, UIComponent component) throws IOException {
		CustomClientScript sb = (CustomClientScript) component;
		ResponseWriter writer = context.getResponseWriter();

		// first write out the parameters
		List<UIComponent> children = sb.getChildren();
		// Only ScriptParameter children are declared, in child order, before the custom code, so
		// that code can reference them by name.
		for (int i = 0; i < children.size(); ++i) {
			UIComponent child = children.get(i);
			if (child instanceof ScriptParameter) {
				ScriptParameter sp = (ScriptParameter) child;
				writeParameter(context, sp, null);
			}
		}

		// now write out the contents of the custom script.
		String content = sb.getCode();
		// Missing code is a hard error that stops rendering instead of producing an empty
		// function.
		if (content == null) {
			throw new IOException("[" + component.getId() + "] Script Component configuration is invalid");
		}
		writer.write(content);
		writer.write("\r\n");
	}
}
