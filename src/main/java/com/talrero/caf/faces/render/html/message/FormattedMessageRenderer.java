/*
 * Renders a single-message component as a div holding one message: a summary and, when enabled, a
 * hidden detail block with a button that calls a client-side toggle using the block's id. It keeps
 * the inherited encodeEnd and script output but replaces the container step. Messages are looked
 * up by one client id built from the component's for value rather than through the inherited
 * for-id list. writeMessage writes its class attribute onto the container while that start tag is
 * still open, so it must run before any child element is started.
 */
package com.talrero.caf.faces.render.html.message;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Random;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessage;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders the first message for the target component as a summary
 * with an optional, toggleable detail section.
 */
@ClientSideModel(function = "CAF.Message.Formatted.Model", base = "wm_cafshared",
        scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/standard.js", library = "controls/standard/standard")
)
public class FormattedMessageRenderer extends MessageRenderer {

    protected void writeContainer(FacesContext context, UIMessage component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("div", component);
        writer.writeAttribute("id", component.getClientId(context), null);
        writeModelAttribute(context, component);
        // Only the first message queued for that client id is shown; any further messages for the
        // same id are not written here.
        Iterator<FacesMessage> msgs = context.getMessages(ComponentUtils.createClientId(context, component, component.getFor()));
        FacesMessage _msg = msgs.hasNext() ? msgs.next() : null;
        if (_msg != null) {
            writeMessage(context, component, _msg);
        } else {
            // Hiding is added only when no message was written, because once writeMessage has
            // started child elements the container's start tag is closed and can take no more
            // attributes.
            writer.writeAttribute("style", "display:none;", null);
        }
        writer.endElement("div");
    }

    protected void writeMessage(FacesContext context, UIComponent component, FacesMessage message) throws IOException {
        // The detail block id uses a random number from 0 to 9999 without padding, for example a
        // draw of 0.04217 gives 421 and so detailId421; the button's onclick passes this same
        // string to reach the block.
        String detailId = "detailId" + (int) (new SecureRandom().nextDouble() * 10000);
        ResponseWriter writer = context.getResponseWriter();

        // Info and any severity not tested below keep the status class, while warn, error and
        // fatal switch to the error family with a severity suffix.
        String cls = "portlet-msg-status caf-msg-info";
        if (message.getSeverity() == FacesMessage.SEVERITY_WARN)
            cls = "portlet-msg-error caf-msg-warn";
        else if (message.getSeverity() == FacesMessage.SEVERITY_ERROR)
            cls = "portlet-msg-error caf-msg-error";
        else if (message.getSeverity() == FacesMessage.SEVERITY_FATAL)
            cls = "portlet-msg-error caf-msg-fatal";
        // This lands on the container div, whose start tag writeContainer left open.
        writer.writeAttribute("class", cls, null);

        String summary = message.getSummary();
        // A null summary becomes empty text, so the title span is still written and the equality
        // test below compares against a string.
        if (summary == null) summary = "";
        String detail = message.getDetail();
        // Detail is offered only when the showDetail attribute is true, the detail has text, and
        // that text differs from the summary, so a detail equal to the summary is never repeated.
        boolean showDetail = ConvertUtils.isTrue(component.getAttributes().get("showDetail")) && !ConvertUtils.isEmpty(detail) && !detail.equals(summary);

        // Generate random button id
        Random random = new Random();
        // Zero-padded to four digits, so a draw of 42 yields 0042 and the button id buttonId0042.
        String rndToggleDetailsButtonId = String.format("%04d", random.nextInt(10000));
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
            writer.writeAttribute("id", "buttonId" + rndToggleDetailsButtonId, null);
            writer.writeAttribute("class", "button10", null);
            writer.writeAttribute("type", "button", null);
            writer.writeAttribute("onclick", "CAF.Messages.Formatted.toggleDetailsButton(this,'" + detailId + "');", null);
            writer.writeText(ContextUtils.localizeMessage("component.errormessages.button.show"), null);
            writer.endElement("button");
        }
        writer.endElement("div");

        // The detail block is a sibling of the summary div and starts with display:none, so it
        // shows only after the client toggle runs.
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
