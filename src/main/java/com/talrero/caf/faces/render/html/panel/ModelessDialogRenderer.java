/*
 * Renders a modeless dialog by reusing the modal dialog renderer for the title, content, buttons,
 * lazy attributes and positioning script. It changes only the CSS classes and the client model
 * function named in its annotation.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for modeless dialog.
 */
@ClientSideModel(function = "CAF.Dialog.Modeless.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/controls/dialog.js",
        				library = "controls/dialog")
})
public class ModelessDialogRenderer extends ModalDialogRenderer {

    // Unlike the modal version, it ignores isMoveable and never adds a draggable class, so
    // styleClass wide yields 'caf-modeless-dialog wide'.
    @Override
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        String cssClass;
        Map<String, Object> attributes = component.getAttributes();
        Object styleClass = attributes.get("styleClass");
        cssClass = (styleClass != null) ? "caf-modeless-dialog " + styleClass : "caf-modeless-dialog";
        writer.writeAttribute("class", cssClass, null);
    }

}
