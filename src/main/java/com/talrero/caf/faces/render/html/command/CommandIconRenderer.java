/*
 * Renders a command link whose visible content is an icon image. The link text, if any, is wrapped
 * in a label that points at the link. Disabled icons get extra CSS classes. After the link closes,
 * a script attaches rollover images when a mouseover or mousedown URL is set. The image id, client
 * id plus "__icon", is shared between writeIcon and writeRolloverScript, so both must build it the
 * same way.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.command.html.CommandIcon;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a {@link CommandIcon} component.
 *
 */
@ClientSideModel(function = "CAF.Command.Model")
public class CommandIconRenderer extends CommandLinkRenderer
{
    @Override
    public void encodeBegin(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!component.isRendered())
            return;

        // The parent's encodeBegin opens the a element and calls writeLinkValue, which this class
        // overrides, so the icon and label end up inside the link.
        super.encodeBegin(context, component);
    }

    @Override
    protected void writeLinkValue(final FacesContext context, final UIComponent component) throws IOException
    {
        writeIcon(context, component);

        // add a label if needed for accessibility
        Object value = getValue(context, component);
        String stringValue = getStringValue(context, component, value);

        if (!ConvertUtils.isEmpty(stringValue))
        {
            // The label id is the client id plus "__label", and its for attribute names the link's
            // client id.
            String labelId = component.getClientId(context) + "__label";

            final ResponseWriter writer = context.getResponseWriter();

            writer.startElement("label", component);
            writer.writeAttribute("id", labelId, null);
            writer.writeAttribute("for", component.getClientId(context), null);

            // The parent writes the link's text, so the text sits inside the label.
            super.writeLinkValue(context,component);

            writer.endElement("label");
        }
    }

    @Override
    protected void writeCSSClasses(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = component.getAttributes();

        Object styleClass = attributes.get("styleClass");
        Object disabled = attributes.get("disabled");

        // A disabled icon with styleClass "big" gets "big disabled disabled-img", and with no
        // styleClass just "disabled disabled-img"; an enabled icon with no styleClass gets no
        // class attribute.
        if (ConvertUtils.isTrue(disabled))
            styleClass = styleClass == null ?
                "disabled disabled-img" :
                styleClass + " disabled disabled-img";

        // write the styleClass
        if (styleClass != null)
            writer.writeAttribute("class", styleClass, null);
    }

    @Override
    public void encodeEnd(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!component.isRendered())
            return;

        super.encodeEnd(context, component);

        // Written after the parent closes the a element, so the script sits outside the link and
        // reaches the link through the image's parentNode.
        writeRolloverScript(context, component);
    }

    /**
     * Writes out the icon (img).
     */
    protected void writeIcon(final FacesContext context, final UIComponent component) throws IOException
    {
        // Components that are not CommandIcon get no image, only whatever label writeLinkValue
        // adds.
        if (!(component instanceof CommandIcon))
            return;

        CommandIcon icon = (CommandIcon) component;
        String iconId = component.getClientId(context) + "__icon";
        String url = URLUtils.encodeImageURL(context, icon.getUrl());
        String alt = icon.getAlt();

        final ResponseWriter writer = context.getResponseWriter();

        writer.startElement("img", component);
        writer.writeAttribute("id", iconId, null);

        // The src attribute is left out when URLUtils.isSafeURLScheme rejects the encoded URL,
        // while alt is always written, as an empty string when none is set.
        if (URLUtils.isSafeURLScheme(url))
            writer.writeAttribute("src", url, null);

        if (alt == null)
            alt = "";

        writer.writeAttribute("alt", alt, null);

        writer.writeAttribute("style", "vertical-align:middle;border:none;", null);

        writer.endElement("img");
    }

    /**
     * Writes the rollover script for two-state icons.
     */
    protected void writeRolloverScript(final FacesContext context, final UIComponent component) throws IOException
    {
        if (!(component instanceof CommandIcon))
            return;

        CommandIcon icon = (CommandIcon) component;
        String iconId = component.getClientId(context) + "__icon";
        ResponseWriter writer = context.getResponseWriter();
        String mousedown = URLUtils.encodeImageURL(context, icon.getUrlMousedown());
        String mouseover = URLUtils.encodeImageURL(context, icon.getUrlMouseover());

        // With neither a mousedown nor a mouseover URL there is nothing to swap, so no script is
        // emitted.
        if (ConvertUtils.isEmpty(mousedown) && ConvertUtils.isEmpty(mouseover))
            return;

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        // The call gets the link element, the image id, the mouseover URL and then the mousedown
        // URL. Each URL is quoted with JSUtils.quote and left empty when its scheme check fails,
        // so the argument count never changes.
        writer.writeText("CAF.Image.attachRollover($('", null);
        writer.writeText(iconId, null);
        writer.writeText("').parentNode,'", null);
        writer.writeText(iconId, null);
        writer.writeText("','", null);

        if (URLUtils.isSafeURLScheme(mouseover))
            writer.writeText(JSUtils.quote(mouseover), null);

        writer.writeText("','", null);

        if (URLUtils.isSafeURLScheme(mousedown))
            writer.writeText(JSUtils.quote(mousedown), null);

        writer.writeText("');", null);

        writer.endElement("script");
    }
}
