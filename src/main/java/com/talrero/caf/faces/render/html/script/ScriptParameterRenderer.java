/*
 * Renders the value facet of a ScriptParameter whose valuetype is "function value" or "function
 * reference", so a script component nested in that facet is written into the page.
 * BaseScriptRenderer skips listener registration for scripts whose parent is a ScriptParameter, so
 * such a function is only defined here, not bound to an event.
 */
package com.talrero.caf.faces.render.html.script;

import com.talrero.caf.faces.component.script.ScriptParameter;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Renderer for ScriptParameter.
 * 
 */
public class ScriptParameterRenderer extends BaseHtmlRenderer {

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.render.html.BaseHtmlRenderer#encodeEnd(javax.faces.context.FacesContext,
     * javax.faces.component.UIComponent)
     */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        super.encodeEnd(context, component);

        ScriptParameter sp = (ScriptParameter) component;
        String valueType = sp.getValueType();
        // For any other valuetype the facet is left unrendered.
        if ("function value".equals(valueType) || "function reference".equals(valueType)) {
            // direct writing of the component
            UIComponent child = component.getFacet("value");
            // A parameter without a value facet renders nothing.
            if (null != child) {
                renderComponent(context, child);
            }
        }
    }

}
