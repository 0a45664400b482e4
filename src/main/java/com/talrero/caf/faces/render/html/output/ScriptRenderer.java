package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a script element. By default its content is the component's value; subclasses write a
 * "src" attribute or other content in {@link #writeSrc(FacesContext, UIComponent)}.
 */
public class ScriptRenderer extends BaseHtmlRenderer
{
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException
    {
        if (!component.isRendered())
        {
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        // An id is written only when the component has an explicit id; the client id is then used
        // as its value.
        if (!ConvertUtils.isEmpty(component.getId()))
        {
            writer.writeAttribute("id", component.getClientId(context), null);
        }
        writer.writeAttribute("type", "text/javascript", null);
        // Runs after the type attribute and before any content, so a subclass can still add
        // attributes such as "src" here.
        writeSrc(context, component);
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        if (!component.isRendered())
        {
            return;
        }
        context.getResponseWriter().endElement("script");
    }

    /**
     * Writes the script: the string value of the component as the content of the element.
     */
    protected void writeSrc(FacesContext context, UIComponent component) throws IOException
    {
        String script = getStringValue(context, component, getValue(context, component));
        if (!ConvertUtils.isEmpty(script))
        {
            context.getResponseWriter().writeText(script, null);
        }
    }
}
