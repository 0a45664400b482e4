/*
 * Renders a progress dialog as an overlay panel whose content is a centered message above a
 * progress image. It inherits the forced-hidden start and the target, center and opacity
 * attributes from the overlay renderer, then appends its own content right after the base opening
 * output.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for progress dialogs.
 */
@ClientSideModel(function = "CAF.OverlayPanel.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/controls/dialog.js",
        				library = "controls/dialog")
})
public class ProgressDialogRenderer extends OverlayPanelRenderer {
	// Shared-resource path of the default progress image, used when the skin has no progress.gif
	// of its own.
	public final static String IMG_PROGRESS = "/ui/img/controls/ProgressDialog/progress.gif";

    // SKIN_PROGRESS is the image name checked against the skin, and IMG_SKIN_PROGRESS is the path
    // encoded when that check succeeds.
    protected final static String SKIN_PROGRESS = "progress.gif";
    protected final static String IMG_SKIN_PROGRESS = "/skin/images/progress.gif";

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered())
            return;

        super.encodeBegin(context, component);
        // Content follows whatever the overlay base writes in encodeBegin and comes before any
        // child components.
        writeContent(context, component);
    }

    @Override
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
        String css;
        Object styleClass = component.getAttributes().get("styleClass");
        // The user's styleClass comes before caf-progress here, the reverse of the dialog
        // renderers, so 'busy' gives 'busy caf-progress'.
        css = (styleClass != null) ? styleClass + " caf-progress" : "caf-progress";
        context.getResponseWriter().writeAttribute("class", css, null);
    }

    protected void writeContent(FacesContext context, UIComponent component) throws IOException {
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", component);
        writer.writeAttribute("style", "text-align:center;", null);
        String msg = ConvertUtils.toString(component.getAttributes().get("message"));
        // An empty or missing message falls back to a localized default looked up by key.
        if(ConvertUtils.isEmpty(msg))
            msg = ContextUtils.localizeMessage("render.html.panel.ProgressDialogRenderer.message");
        writer.startElement("div", component);
        writer.writeText(msg, null);
        writer.endElement("div");
        writer.startElement("div", component);
        writer.writeAttribute("id", id + "__bar", null);
        // Uses the skin's own progress image when the skin provides one, otherwise the shared
        // default.
        String url = URLUtils.isImageSkinned(context, SKIN_PROGRESS) ?
            URLUtils.encodeImageURL(context, IMG_SKIN_PROGRESS) :
            URLUtils.createSharedResourceURL(context, IMG_PROGRESS);
        // The image gets an empty alt text, and the message div above it carries the text shown to
        // the user.
        writer.startElement("img", component);
        writer.writeAttribute("src", url, null);
        writer.writeAttribute("alt", "", null);
        writer.endElement("img");
        writer.endElement("div");
        writer.endElement("div");
    }

}
