/*
 * Renders an overlay panel on the hideable panel base. The panel always starts hidden and gets
 * data attributes telling the client model what to cover, whether to center and how opaque to be.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.panel.OverlayPanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function = "CAF.OverlayPanel.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/controls/dialog.js",
        				library = "controls/dialog")
})
public class OverlayPanelRenderer extends BaseHideablePanelRenderer {

    // Forces visible to false before the base renderer runs. Unlike the modal dialog, it does not
    // keep the original value.
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered())
            return;
        component.getAttributes().put("visible", Boolean.FALSE);
        super.encodeBegin(context, component);
    }

    @Override
    protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
        super.writeContainerAttributes(context, component);

        // Components that are not an OverlayPanel get only the base container attributes.
        if(!(component instanceof OverlayPanel))
            return;

        OverlayPanel panel = (OverlayPanel) component;
        String targetClientId = null;
        String targetId = panel.getFor();
        if(!ConvertUtils.isEmpty(targetId)) {
            UIComponent target = ComponentUtils.findComponent(context, component, targetId);
            if(target != null)
                targetClientId = target.getClientId(context);
        }

        ResponseWriter writer = context.getResponseWriter();
        // Falls back to the literal 'document.body' when for is empty or does not resolve to a
        // component.
        writer.writeAttribute("data-for", (targetClientId != null) ? targetClientId :  "document.body", null);
        // Centering is on unless the center attribute is a value ConvertUtils.isFalse accepts, so
        // an absent attribute means true.
        boolean center = !ConvertUtils.isFalse(component.getAttributes().get("center"));
        writer.writeAttribute("data-center", String.valueOf(center), null);
        // Opacity defaults to 1 and is written only for values from 0 up to but not including 1.
        // So 0.5 is written as '0.5', while 1, 1.2 and -0.1 write nothing.
        double opacity = ConvertUtils.doubleValue(component.getAttributes().get("opacity"), 1);
        if(opacity >= 0 && opacity < 1.0)
            writer.writeAttribute("data-opacity", String.valueOf(opacity), null);
    }
}
