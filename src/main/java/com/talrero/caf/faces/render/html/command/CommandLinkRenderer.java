/*
 * Renders a command as an a element whose href runs CAF.model(clientId).go(params) as a
 * javascript: URL. encodeBegin opens the element, writes its attributes and then its text, and
 * encodeEnd closes it. Click and keypress handlers are always written, each prefixed with a guard
 * that can cancel the event. A disabled link keeps its script under caf:enabledhref instead of
 * href. Subclasses replace writeLinkAttributes, writeLinkValue and writeCSSClasses.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a command link component.
 *
 */
@ClientSideModel(function = "CAF.Command.Model")
public class CommandLinkRenderer extends BaseHtmlCommandRenderer
{
    /**
     * These pieces build the href. For client id f:link the result is
     * javascript:;CAF.model("f:link").go(params); with params appended by addParametersToOnclick.
     */
    public static final String SCRIPT_GO_1                     = ";CAF.model(\"";
    public static final String SCRIPT_GO_2                     = "\").go(";
    public static final String SCRIPT_GO_3                     = ");";
    /**
     * Prepended to any user handler; when the CAF.Link check returns false, the return false stops
     * the rest of the handler and the default action.
     */
    public static final String SCRIPT_ONCLICK_HANDLE_DISABLED  = "if(!CAF.Link.handleClick(this,event))return false;";
    public static final String SCRIPT_ONKEYPRESS_HANDLE_DISABLED  = "if(!CAF.Link.handleKeypress(this,event))return false;";

    /**
     * onclick, onkeypress, id, href, class and type are written by writeLinkAttributes itself, so
     * they are absent here.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
        { "accesskey", "charset", "coords",
          "dir", "hreflang", "lang",
          "onblur","ondblclick","onfocus",
          "onkeydown", "onkeyup",
          "onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup",
          "rel", "rev", "shape", "style", "tabindex", "target", "title" };

    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {};

    public CommandLinkRenderer()
    {
        escapedAttributes.add("target");
    }

    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!component.isRendered())
            return;

        super.encodeBegin(context, component);

        final ResponseWriter writer = context.getResponseWriter();
        writer.startElement("a", component);
        writeLinkAttributes(context, component);
        writeLinkValue(context, component);
    }

    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!component.isRendered())
            return;

        super.encodeEnd(context, component);

        final ResponseWriter writer = context.getResponseWriter();
        writer.endElement("a");
    }

    @Override
    protected void writeCSSClasses(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = component.getAttributes();

        Object styleClass = attributes.get("styleClass");
        Object disabled = attributes.get("disabled");

        // A disabled link with styleClass "nav" gets "nav disabled", and one with no styleClass
        // gets "disabled".
        if (ConvertUtils.isTrue(disabled))
            styleClass = styleClass == null ?
                "disabled" :
                styleClass + " disabled";

        // write the styleClass
        if (styleClass != null)
            writer.writeAttribute("class", styleClass, null);
    }

    protected void writeLinkAttributes(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();
        final Map<String, Object> attributes = getComponentAttributes(context, component);

        // id -- We need an id, use the client id as the link id

        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);

        // href

        StringBuffer b = new StringBuffer(256);
        b.append("javascript:");
        b.append(SCRIPT_GO_1).append(id).append(SCRIPT_GO_2);
        // Parameters go between "go(" and ");", so this call must stay between the two appends.
        addParametersToOnclick(context, component, b);
        b.append(SCRIPT_GO_3);

        Object disabled = attributes.get("disabled");

        // A disabled link carries no href at all; its script is parked in caf:enabledhref.
        if (ConvertUtils.isTrue(disabled))
            writer.writeAttribute("caf:enabledhref", b.toString(), null);
        else
            writer.writeAttribute("href", b.toString(), null);

        // onclick

        Object onclick = attributes.get("onclick");

        // With onclick "doX()" the result is the guard followed by doX(); with no onclick the
        // guard alone is written, so onclick is always present.
        onclick = onclick != null ?
            (SCRIPT_ONCLICK_HANDLE_DISABLED + onclick):
            SCRIPT_ONCLICK_HANDLE_DISABLED;

        writer.writeAttribute("onclick", onclick, null);

        Object onkeypress = attributes.get("onkeypress");

        onkeypress = onkeypress != null ?
            (SCRIPT_ONKEYPRESS_HANDLE_DISABLED + onkeypress):
            SCRIPT_ONKEYPRESS_HANDLE_DISABLED;

        writer.writeAttribute("onkeypress", onkeypress, null);

        // styleClass

        writeCSSClasses(context,component);

        // Only values containing a slash are written, so "text/html" appears but "submit" does
        // not.
        String type = ConvertUtils.toString(attributes.get("type"));

        if (!ConvertUtils.isEmpty(type) &&
             type.contains("/"))
            writer.writeAttribute("type", type, null);

        // All other attributes!

        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
        // Command-specific attributes are written last, after the pass-through set.
        writeCommandAttributes(context, component);
    }

    protected void writeLinkValue(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();
        Object value = getValue(context, component);
        String stringValue = getStringValue(context, component, value);

        // Writes the converted value as element text through writeText.
        writer.writeText(stringValue, null);
    }
}
