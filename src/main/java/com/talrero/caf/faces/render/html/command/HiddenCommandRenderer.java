/*
 * Renders a command link that the page never shows or tabs to. It keeps the parent's javascript:
 * href, always writes it even when disabled, and adds no onclick or onkeypress guards and no
 * pass-through attributes beyond the command attributes.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Extends CommandLinkRenderer to render a hidden link.
 *
 */
@ClientSideModel(function = "CAF.Command.Model")
public class HiddenCommandRenderer extends CommandLinkRenderer
{
    @Override
    protected void writeLinkAttributes(final FacesContext context, final UIComponent component) throws IOException
    {
        final ResponseWriter writer = context.getResponseWriter();

        // id -- We need an id, use the client id as the link id

        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);

        // href

        StringBuffer b = new StringBuffer(256);
        b.append("javascript:");
        b.append(SCRIPT_GO_1).append(id).append(SCRIPT_GO_2);
        addParametersToOnclick(context, component, b);
        b.append(SCRIPT_GO_3);

        // Unlike the parent, disabled is not checked, so href is always present.
        writer.writeAttribute("href", b.toString(), null);

        // hidden

        writer.writeAttribute("style", "position:absolute;top:-9999px;z-index:-101;display:none;",null);
        // The inherited writeCSSClasses still adds "disabled" to the class when the component is
        // disabled.
        writeCSSClasses(context, component);

        // Removes the link from keyboard tab order, matching its hidden style.
        writer.writeAttribute("tabindex", "-1",null);
        writeCommandAttributes(context, component);
    }
}
