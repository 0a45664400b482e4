/*
 * Renders a remove-row button on top of the output button renderer. Its onclick attribute runs the
 * remove-row handler from TableUtils, and after the button markup a script holds the change
 * listener that TableUtils also supplies for this component.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.output.OutputButtonRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(
    function = "CAF.Link.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/row-tools.js", library = "controls/standard/row-tools")
)
public class RemoveRowButtonRenderer extends OutputButtonRenderer
{
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        if(!component.isRendered())
            return;
        
        // The listener script comes only after the full button markup, so the button is already in
        // the page when the script is reached.
        super.encodeEnd(context, component);
        writeScripts(context, component);
    }

    protected void writeOnclick(FacesContext context, UIComponent component) throws IOException
    {
        // The handler text goes into onclick as is, without the javascript: prefix the link
        // renderer adds for its href.
        String href = TableUtils.getRemoveRowEventHandler(context, component);
        ResponseWriter writer = context.getResponseWriter();
        writer.writeAttribute("onclick", href, null);
    }
    
    protected void writeScripts(FacesContext context, UIComponent component) throws IOException
    {
        // The script body is produced entirely by TableUtils and is written inside a plain script
        // element.
        String script = TableUtils.getRemoveRowChangeListener(context, component);
        
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText(script, null);
        writer.endElement("script");
    }
}
