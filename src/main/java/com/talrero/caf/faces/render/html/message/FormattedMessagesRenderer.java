/*
 * Formats each message it is given as a summary div and, when enabled, a hidden detail div plus a
 * button whose onclick calls a client-side toggle with the detail div's id. The class attribute is
 * written before any child element, so it goes onto whatever element the caller has left open and
 * must come right after that element's start tag.
 */
package com.talrero.caf.faces.render.html.message;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders each message as a summary with an optional, toggleable detail section.
 */
@ClientSideModel(function = "CAF.Messages.Formatted.Model", base = "wm_cafshared",
        scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/standard.js", library = "controls/standard/standard")
)
public class FormattedMessagesRenderer extends MessagesRenderer {

    protected void writeMessage(FacesContext context, UIComponent component, FacesMessage message) throws IOException {

        // The detail id takes a random number from 0 to 9999 without padding, for example 0.5
        // gives 5000 and so detailId5000; the onclick below passes this exact string.
        String detailId = "detailId" + (int) (new SecureRandom().nextDouble() * 10000);
        ResponseWriter writer = context.getResponseWriter();

        // Info and any severity not tested below keep the status class; warn, error and fatal use
        // the error family with a severity suffix.
        String cls = "portlet-msg-status caf-msg-info";
        if (message.getSeverity() == FacesMessage.SEVERITY_WARN)
            cls = "portlet-msg-error caf-msg-warn";
        else if (message.getSeverity() == FacesMessage.SEVERITY_ERROR)
            cls = "portlet-msg-error caf-msg-error";
        else if (message.getSeverity() == FacesMessage.SEVERITY_FATAL)
            cls = "portlet-msg-error caf-msg-fatal";
        writer.writeAttribute("class", cls, null);

        String summary = message.getSummary();
        // A null summary becomes empty text so the title span is still written and the comparison
        // below has a string to test.
        if (summary == null) summary = "";
        String detail = message.getDetail();
        // Detail is offered only when the showDetail attribute is true, the detail has text and it
        // differs from the summary.
        boolean showDetail = ConvertUtils.isTrue(component.getAttributes().get("showDetail")) && !ConvertUtils.isEmpty(detail) && !detail.equals(summary);

        // Generate random button id
        Random random = new Random();
        // The prefix is part of the value here, so a draw of 42 gives the button id buttonId0042.
        String rndToggleDetailsButtonId = "buttonId" + String.format("%04d", random.nextInt(10000));

        // write summary
        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-error-summary", null);
        writer.startElement("span", component);
        writer.writeAttribute("class", "caf-title", null);
        writer.writeText(summary, null);
        writer.endElement("span");
        if (showDetail) {
            writer.writeText(" ", null);
            writer.startElement("button", component);
            writer.writeAttribute("id", rndToggleDetailsButtonId, null);
            writer.writeAttribute("class", "button10", null);
            writer.writeAttribute("type", "button", null);
            writer.writeAttribute("onclick", "CAF.Messages.Formatted.toggleDetailsButton(this,'" + detailId + "');", null);
            writer.writeText(ContextUtils.localizeMessage("component.errormessages.button.show"), null);
            writer.endElement("button");
        }
        writer.endElement("div");

        // The detail div follows the summary div as a sibling and starts hidden, so only the
        // toggle button reveals it.
        if (showDetail) {
            writer.writeText(" ", null);
            writer.startElement("div", component);
            writer.writeAttribute("id", detailId, null);
            writer.writeAttribute("class", "caf-error-details", null);
            writer.writeAttribute("style", "display:none;", null);
            writer.writeText(detail, null);
            writer.endElement("div");
        }

    }
}
