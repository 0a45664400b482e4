/*
 * Renders a progress bar as an outer div holding an inner div whose width is the percentage
 * complete, with a span showing the same number, optionally followed by a message block. Every
 * element id is the component's client id plus a suffix such as __inner or __msg, so each part can
 * be located from that one id.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.panel.ProgressBar;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for {@link ProgressBar}
 */
@ClientSideModel(function = "CAF.ProgressBar.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/j/ui/js/controls/standard/progress-bar.js",
        				library = "controls/standard/progress-bar")
})
public class ProgressBarRenderer extends BaseHideablePanelRenderer {

    // Unlike the other panel renderers here, this method does not check isRendered. The cast
    // throws ClassCastException for any component that is not a ProgressBar.
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        super.encodeBegin(context, component);

        ProgressBar progress = (ProgressBar) component;
        ResponseWriter writer = context.getResponseWriter();
        String clientId = progress.getClientId(context);
        writer.startElement("div", component);
        writer.writeAttribute("id", String.format("%s__outer", clientId), null);
        writer.writeAttribute("class", "caf-progress-outer", null);


        writer.startElement("div", component);
        writer.writeAttribute("id", String.format("%s__inner", clientId), null);
        writer.writeAttribute("class", "caf-progress-inner", null);
        // With 40 percent complete, the inner div gets style 'width: 40%' and the span text '40%',
        // because %% is the escaped percent sign in String.format.
        writer.writeAttribute("style", String.format("width: %d%%", progress.getPercentComplete()), null);
        
        writer.startElement("span", component);
        writer.writeAttribute("id", String.format("%s__percent", clientId), null);
        writer.writeText(String.format("%d%%", progress.getPercentComplete()), null);
        writer.endElement("span");

        writer.endElement("div"); // inner div
        writer.endElement("div"); // outer div

        // The message block is written only when showWorkMessage is true. A null message renders
        // as an empty span, so the span is still present.
        if(progress.getShowWorkMessage()) {
            writer.startElement("div", component);
            writer.writeAttribute("id", String.format("%s__msgBlock", clientId), null);
            writer.writeAttribute("class", "caf-progress-msg", null);

            writer.startElement("span", component);
            writer.writeAttribute("id", String.format("%s__msg", clientId), null);
            String workMessage = progress.getWorkMessage();
            workMessage = (workMessage != null) ? workMessage : "";
            writer.writeText(workMessage, null);
            writer.endElement("span");

            writer.endElement("div"); // msgBlock
        }
    }
}
