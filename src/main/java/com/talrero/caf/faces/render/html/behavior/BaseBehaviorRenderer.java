package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Base renderer of the behavior components: a behavior renders as one script element whose
 * content the subclass writes in {@link #writeScriptContent(FacesContext, UIComponent)}.
 */
public abstract class BaseBehaviorRenderer extends BaseHtmlRenderer
{
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        if (!component.isRendered())
        {
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        // The script element carries the component's client id, so each behavior gets one script
        // element with that id.
        writer.writeAttribute("id", component.getClientId(context), null);
        writer.writeAttribute("type", "text/javascript", null);
        // The subclass writes only the content between the tags, and this method closes the script
        // element afterwards.
        writeScriptContent(context, component);
        writer.endElement("script");
    }

    /**
     * Writes the script that attaches the behavior on the client.
     */
    protected abstract void writeScriptContent(FacesContext context, UIComponent component) throws IOException;
}
