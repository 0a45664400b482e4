/*
 * Renders a message component as a span showing the first queued message among the components
 * named in its for value, followed by a script block that configures the same element on the
 * client. encodeEnd resolves the for value to client ids once. writeContainer, writeScripts and
 * writeComponentScript then read that list through currentForIds, which prefers the per-thread
 * copy and falls back to the last list stored in the shared field. Inside the script the
 * component's settings come before each message's data. A message written there is marked
 * rendered, so other components skip it unless they redisplay.
 */
package com.talrero.caf.faces.render.html.message;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIMessage;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders the first message found for the component ids listed in the
 * message's "for" attribute, plus the client-side model script.
 */
@ClientSideModel(function = "CAF.Message.Model")
public class MessageRenderer extends BaseHtmlRenderer {

    public static final String KEY_WRITTEN_MESSAGES = "com.talrero.caf.faces.render.html.message.WrittenMessages";

    // attributes passed through to the container element
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[]{"dir", "lang"};

    /**
     * Last list set by encodeEnd; during encodeEnd, writeContainer, writeScripts and
     * writeComponentScript read the current thread's copy, so it must be set first.
     */
    protected List<String> forIdsList = new ArrayList<String>();

    /**
     * Holds the for-id list only while one encodeEnd runs on the current thread; encodeEnd clears
     * it in a finally block so later calls on that thread do not read old ids.
     */
    protected final ThreadLocal<List<String>> currentForIdsList = new ThreadLocal<List<String>>();

    /**
     * Outside encodeEnd, or on a thread that has not set its own list, this returns the shared
     * forIdsList, which starts out empty.
     */
    private List<String> currentForIds() {
        List<String> ids = currentForIdsList.get();
        return ids != null ? ids : forIdsList;
    }


    protected static final Logger logger = LoggerFactory.getLogger("jsf");

    /**
     * Writes nothing for components that are not rendered, are not UIMessage instances, or have an
     * empty for value.
     */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered())
            return;
        if (!(component instanceof UIMessage))
            return;
        UIMessage messageComponent = (UIMessage) component;
        if (ConvertUtils.isEmpty(messageComponent.getFor()))
            return;

        // Must run before writeContainer and writeScripts, which both iterate the for-id list.
        List<String> ids = convertForIds(context, component, messageComponent.getFor());
        forIdsList = ids;
        currentForIdsList.set(ids);
        try {
            writeContainer(context, messageComponent);
            writeScripts(context, messageComponent);
        } finally {
            // Runs even if writing fails, so the per-thread list never outlives this call; the
            // shared field still keeps the last list afterwards.
            currentForIdsList.remove();
        }
    }

    /**
     * Writes the container span with its id, client model attribute and dir/lang, then fills it
     * from the resolved for ids.
     */
    protected void writeContainer(FacesContext context, UIMessage component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("span", component);
        writer.writeAttribute("id", component.getClientId(context), null);
        writeModelAttribute(context, component);
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);

        FacesMessage msg = null;
        boolean hasErrorMsg = false;
        // Ids are tried in list order and the first id with any queued message wins, writing only
        // its first message; for example with ids a and b where only b has messages, b's first
        // message is shown.
        for (String ctrl : currentForIds()) {
            if (ctrl == null)
                continue;
            Iterator<FacesMessage> msgs = context.getMessages(ctrl);
            msg = msgs.hasNext() ? msgs.next() : null;
            if (msg != null) {
                // writeMessage adds class, style and title to the still-open span before it writes
                // any child.
                writeMessage(context, component, msg);
                hasErrorMsg = true;
                break;
            }
        }

        // Hidden only when nothing was written, since after child spans the span's start tag can
        // no longer take attributes.
        if (!hasErrorMsg) {
            writer.writeAttribute("style", "display:none;", null);
        }
        writer.endElement("span");
    }

    /**
     * Component settings are written first, then one block per for id, and finally the element is
     * registered in CAF.Message.list under its client id.
     */
    protected void writeScripts(FacesContext context, UIMessage component) throws IOException {
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writeComponentScript(context, component);
        for (String _for : currentForIds()) {
            writeMessageProperties(context, component, writer, id, _for);
        }
        writer.writeText("CAF.Message.list['", null);
        writer.writeText(id, null);
        writer.writeText("']=true;", null);
        writer.endElement("script");
    }

    protected void writeMessageProperties(FacesContext context, UIMessage component, ResponseWriter writer, String id, String forId) throws IOException {
        Iterator<FacesMessage> msgs = context.getMessages(forId);
        FacesMessage msg = msgs.hasNext() ? msgs.next() : null;
        // A message is emitted only if nothing has marked it rendered yet, or if this component
        // redisplays; marking it afterwards makes later components without redisplay leave it out,
        // and the container gets the alert role.
        if (msg != null && (!msg.isRendered() || component.isRedisplay())) {
            writeMessageScript(context, component, forId, msg);
            writer.writeText("Element.setRole('", null);
            writer.writeText(id, null);
            writer.writeText("','alert');", null);
            msg.rendered();
        }
    }

    /**
     * Picks class and style by severity, falls back to the generic styleClass and style, then
     * writes summary and detail spans according to the show flags.
     */
    protected void writeMessage(FacesContext context, UIComponent component, FacesMessage message) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        String cls = ConvertUtils.toString(component.getAttributes().get("infoClass"));
        String style = ConvertUtils.toString(component.getAttributes().get("infoStyle"));
        // Info and any severity not tested below use the info pair; warn, error and fatal each
        // read their own class and style attributes.
        if (message.getSeverity() == FacesMessage.SEVERITY_WARN) {
            cls = ConvertUtils.toString(component.getAttributes().get("warnClass"));
            style = ConvertUtils.toString(component.getAttributes().get("warnStyle"));
        } else if (message.getSeverity() == FacesMessage.SEVERITY_ERROR) {
            cls = ConvertUtils.toString(component.getAttributes().get("errorClass"));
            style = ConvertUtils.toString(component.getAttributes().get("errorStyle"));
        } else if (message.getSeverity() == FacesMessage.SEVERITY_FATAL) {
            cls = ConvertUtils.toString(component.getAttributes().get("fatalClass"));
            style = ConvertUtils.toString(component.getAttributes().get("fatalStyle"));
        }
        // An empty severity value falls back separately for class and for style, so a warnClass
        // can pair with the generic style.
        if (ConvertUtils.isEmpty(cls))
            cls = ConvertUtils.toString(component.getAttributes().get("styleClass"));
        if (ConvertUtils.isEmpty(style))
            style = ConvertUtils.toString(component.getAttributes().get("style"));
        if (!ConvertUtils.isEmpty(cls))
            writer.writeAttribute("class", cls, null);
        if (!ConvertUtils.isEmpty(style))
            writer.writeAttribute("style", style, null);

        String title = ConvertUtils.toString(component.getAttributes().get("title"));
        if (!ConvertUtils.isEmpty(title))
            writer.writeAttribute("title", title, null);

        String summary = message.getSummary();
        String detail = message.getDetail();
        boolean showSummary = ConvertUtils.isTrue(component.getAttributes().get("showSummary")) && !ConvertUtils.isEmpty(summary);
        // Detail shows when its flag is set and either it has text different from the summary or
        // the summary is hidden; with detail null and summary shown, the first part fails on
        // isEmpty before equals is reached.
        boolean showDetail = ConvertUtils.isTrue(component.getAttributes().get("showDetail")) && (!ConvertUtils.isEmpty(detail) && !detail.equals(summary) || !showSummary);
        // Tooltip needs both parts shown, which here means the detail has its own text.
        boolean showTooltip = ConvertUtils.isTrue(component.getAttributes().get("tooltip")) && showSummary && showDetail;
        if (showSummary) {
            writer.startElement("span", component);
            writer.writeAttribute("class", "caf-title", null);
            if (showTooltip)
                writer.writeAttribute("title", detail, null);
            writer.writeText(summary, null);
            writer.endElement("span");
        }
        // In tooltip mode the detail already sits in the summary span's title, so no description
        // span is written.
        if (showDetail && !showTooltip) {
            // With summary hidden and no detail, the summary text fills the description; for
            // example summary Required with detail null prints Required in the caf-description
            // span.
            if (!showSummary && ConvertUtils.isEmpty(detail))
                detail = summary;
            writer.writeText(" ", null);
            writer.startElement("span", component);
            writer.writeAttribute("class", "caf-description", null);
            writer.writeText(detail, null);
            writer.endElement("span");
        }

    }

    /**
     * Splits the for value into ids and replaces each with the client id of the component it
     * names, searching from this component's parent.
     */
    protected List<String> convertForIds(FacesContext context, UIComponent component, String forId) {
        long t = System.currentTimeMillis();
        List<String> forIds = ListTools.stringToList(forId);
        // internal conversion from jsf to client ids
        int l = forIds.size();
        for (int i = 0; i < l; i++) {
            UIComponent _for = ComponentUtils.findComponent(context, component.getParent(), forIds.get(i));
            // An id that matches no component is kept as written and later used as a client id
            // unchanged.
            if (_for != null) {
                forIds.set(i, _for.getClientId(context));
            }
        }
        // Logs elapsed milliseconds and the raw for value when debug logging is on.
        if (logger.isDebugEnabled())
            logger.debug("MessageRenderer.convertForIds - TOTAL:" + (System.currentTimeMillis() - t) + ":" + forId);
        return forIds;
    }

    /**
     * Writes a statement such as
     * Object.extend($('f:msg'),{'for':['f:name'],showSummary:true,redisplay:true}); adding each
     * setting only when it has a value.
     */
    protected void writeComponentScript(FacesContext context, UIComponent component) throws IOException {
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        writer.writeText("Object.extend($('", null);
        writer.writeText(id, null);
        writer.writeText("'),{", null);
        writer.writeText("'for':[", null);
        List<String> forIds = currentForIds();
        int l = forIds.size();
        // A comma goes between entries but not after the last, so ids a and b give 'a','b'.
        for (int i = 0; i < l; i++) {
            writer.writeText("'", null);
            writer.writeText(forIds.get(i), null);
            writer.writeText("'", null);
            if (i < l - 1)
                writer.writeText(",", null);
        }
        writer.writeText("]", null);
        String layout = ConvertUtils.toString(component.getAttributes().get("layout"));
        // Any layout other than table is dropped, so the key appears only for table.
        layout = "table".equals(layout) ? "table" : "";
        if (!StringTools.isEmpty(layout)) {
            writer.writeText(",layout:'", null);
            writer.writeText(layout, null);
            writer.writeText("'", null);
        }
        // String.valueOf of a boolean, so the key is written only when the attribute counts as
        // true.
        String globalOnly = String.valueOf(ConvertUtils.isTrue(component.getAttributes().get("globalOnly")));
        if (globalOnly.equalsIgnoreCase("true")) {
            writer.writeText(",globalOnly:", null);
            writer.writeText(globalOnly, null);
        }
        String showSummary = String.valueOf(ConvertUtils.isTrue(component.getAttributes().get("showSummary")));
        if (showSummary.equalsIgnoreCase("true")) {
            writer.writeText(",showSummary:", null);
            writer.writeText(showSummary, null);
        }
        String showDetail = String.valueOf(ConvertUtils.isTrue(component.getAttributes().get("showDetail")));
        if (showDetail.equalsIgnoreCase("true")) {
            writer.writeText(",showDetail:", null);
            writer.writeText(showDetail, null);
        }
        String showTooltip = String.valueOf(ConvertUtils.isTrue(component.getAttributes().get("tooltip")));
        if (showTooltip.equalsIgnoreCase("true")) {
            writer.writeText(",showTooltip:", null);
            writer.writeText(showTooltip, null);
        }
        // Each severity's class and style falls back to styleClass and style and is passed through
        // JSUtils.quote inside single quotes.
        String cls = ConvertUtils.toString(component.getAttributes().get("infoClass"));
        if (ConvertUtils.isEmpty(cls))
            cls = ConvertUtils.toString(component.getAttributes().get("styleClass"));
        if (!StringTools.isEmpty(cls)) {
            writer.writeText(",infoClass:'", null);
            writer.writeText(JSUtils.quote(cls), null);
            writer.writeText("'", null);
        }
        String style = ConvertUtils.toString(component.getAttributes().get("infoStyle"));
        if (ConvertUtils.isEmpty(style))
            style = ConvertUtils.toString(component.getAttributes().get("style"));
        if (!StringTools.isEmpty(style)) {
            writer.writeText(",infoStyle:'", null);
            writer.writeText(JSUtils.quote(style), null);
            writer.writeText("'", null);
        }
        cls = ConvertUtils.toString(component.getAttributes().get("warnClass"));
        if (ConvertUtils.isEmpty(cls))
            cls = ConvertUtils.toString(component.getAttributes().get("styleClass"));
        if (!StringTools.isEmpty(cls)) {
            writer.writeText(",warnClass:'", null);
            writer.writeText(JSUtils.quote(cls), null);
            writer.writeText("'", null);
        }
        style = ConvertUtils.toString(component.getAttributes().get("warnStyle"));
        if (ConvertUtils.isEmpty(style))
            style = ConvertUtils.toString(component.getAttributes().get("style"));
        if (!StringTools.isEmpty(style)) {
            writer.writeText(",warnStyle:'", null);
            writer.writeText(JSUtils.quote(style), null);
            writer.writeText("'", null);
        }
        cls = ConvertUtils.toString(component.getAttributes().get("errorClass"));
        if (ConvertUtils.isEmpty(cls))
            cls = ConvertUtils.toString(component.getAttributes().get("styleClass"));
        if (!StringTools.isEmpty(cls)) {
            writer.writeText(",errorClass:'", null);
            writer.writeText(JSUtils.quote(cls), null);
            writer.writeText("'", null);
        }
        style = ConvertUtils.toString(component.getAttributes().get("errorStyle"));
        if (ConvertUtils.isEmpty(style))
            style = ConvertUtils.toString(component.getAttributes().get("style"));
        if (!StringTools.isEmpty(style)) {
            writer.writeText(",errorStyle:'", null);
            writer.writeText(JSUtils.quote(style), null);
            writer.writeText("'", null);
        }
        cls = ConvertUtils.toString(component.getAttributes().get("fatalClass"));
        if (ConvertUtils.isEmpty(cls))
            cls = ConvertUtils.toString(component.getAttributes().get("styleClass"));
        if (!StringTools.isEmpty(cls)) {
            writer.writeText(",fatalClass:'", null);
            writer.writeText(JSUtils.quote(cls), null);
            writer.writeText("'", null);
        }
        style = ConvertUtils.toString(component.getAttributes().get("fatalStyle"));
        if (ConvertUtils.isEmpty(style))
            style = ConvertUtils.toString(component.getAttributes().get("style"));
        if (!StringTools.isEmpty(style)) {
            writer.writeText(",fatalStyle:'", null);
            writer.writeText(JSUtils.quote(style), null);
            writer.writeText("'", null);
        }
        // Defaults to true when unset, so redisplay is always emitted, written as a bare value
        // like redisplay:true.
        String redisplay = ConvertUtils.toString(component.getAttributes().get("redisplay"));
        if (StringTools.isEmpty(redisplay))
            redisplay = "true";
        if (!StringTools.isEmpty(redisplay)) {
            writer.writeText(",redisplay:", null);
            writer.writeText(JSUtils.quote(redisplay), null);
        }
        writer.writeText("});", null);
    }

    /**
     * Wraps one message's properties in a message object on the client element.
     */
    protected void writeMessageScript(FacesContext context, UIComponent component, String forId, FacesMessage message) throws IOException {
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        writer.writeText("Object.extend($('", null);
        writer.writeText(id, null);
        writer.writeText("'),{", null);
        writer.writeText("message:{", null);
        writeMessageObjectProperties(context, component, forId, message);
        writer.writeText("}", null);
        writer.writeText("});", null);
    }

    protected void writeMessageObjectProperties(FacesContext context, UIComponent component, String forId, FacesMessage message) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // Info and any severity not tested below map to info.
        String severity = "info";
        if (message.getSeverity() == FacesMessage.SEVERITY_WARN)
            severity = "warn";
        else if (message.getSeverity() == FacesMessage.SEVERITY_ERROR)
            severity = "error";
        else if (message.getSeverity() == FacesMessage.SEVERITY_FATAL)
            severity = "fatal";

        writer.writeText("'for':'", null);
        // A null for id is written as empty text so the quotes stay balanced.
        writer.writeText(forId != null ? forId : "", null);
        writer.writeText("',summary:'", null);
        writer.writeText(JSUtils.quote(message.getSummary()), null);
        writer.writeText("',detail:'", null);
        writer.writeText(JSUtils.quote(message.getDetail()), null);
        writer.writeText("',severity:'", null);
        writer.writeText(severity, null);
        writer.writeText("'", null);
    }

}
