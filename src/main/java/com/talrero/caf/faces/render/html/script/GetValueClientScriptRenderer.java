/*
 * Writes the body of the JavaScript function that BaseScriptRenderer.encodeEnd wraps around
 * writeScriptContent; the body returns the result of calling the configured action on the client
 * model of one control. The control may be given as a component or as an id string resolved
 * relative to this component, and when the lookup yields null nothing is written, leaving an empty
 * function body.
 */
package com.talrero.caf.faces.render.html.script;

import com.talrero.caf.faces.component.script.GetValueClientScript;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the GetValueClientScript component.
 * 
 */
public class GetValueClientScriptRenderer extends BaseScriptRenderer {

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.render.html.script.BaseScriptRenderer#writeScriptContent(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	protected void writeScriptContent(FacesContext context, UIComponent component) throws IOException {
		GetValueClientScript gvcs = (GetValueClientScript) component;
		ResponseWriter writer = context.getResponseWriter();

		Object control = gvcs.getControl();
		// An id string is looked up starting from this script component, so relative ids resolve
		// against its own naming container.
		if (control instanceof String) {
			control = ComponentUtils.findComponent(context, component, (String) control);
		}
		if (control != null) {
			// For action getValue and client id form:field this writes: return
			// CAF.model('form:field').getValue();
			writer.write("  return CAF.model('");
			writer.write(((UIComponent) control).getClientId(context));
			writer.write("').");
			// TODO track functions on controls and check for existance of the
			// function before including it
			writer.write(JSUtils.identifier(gvcs.getAction()));
			writer.write("();\r\n");
		}
	}

}
