/*
 * Renders a remove-row link whose href runs the TableUtils remove-row handler as a javascript:
 * URL. The link is followed by a script holding the remove-row change listener that TableUtils
 * builds for the same component.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.output.OutputLinkRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(
    function = "CAF.Link.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/row-tools.js", library = "controls/standard/row-tools")
)
public class RemoveRowLinkRenderer extends OutputLinkRenderer
{
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        // Returning here stops hidden components from producing any markup or script.
        if(!component.isRendered())
            return;
        
        super.encodeEnd(context, component);
        // The listener script is written only after the complete link markup, so it follows the
        // link in the page.
        writeScripts(context, component);
    }

    /**
     * Write the link attribute (href) as a javascript: URL
     * that runs the remove row event handler.
     */
    protected void writeHref(FacesContext context, UIComponent component) throws IOException
    {
        String href = TableUtils.getRemoveRowEventHandler(context, component);
        ResponseWriter writer = context.getResponseWriter();
        // The handler text is joined directly in front of void(0). That makes the URL evaluate to
        // undefined, so the browser runs the handler and stays on the page.
        writer.writeURIAttribute("href", "javascript:" + href + "void(0);", null);
    }
    
    protected void writeScripts(FacesContext context, UIComponent component) throws IOException
    {
        // The script body comes entirely from TableUtils and is written inside a plain script
        // element.
        String script = TableUtils.getRemoveRowChangeListener(context, component);
        
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText(script, null);
        writer.endElement("script");
    }
}
