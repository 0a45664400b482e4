package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.component.table.IExtendedColumn;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * RowHeadersColumnRenderer provide custom rendering to the portal CSS
 */
public class RowHeadersColumnRenderer extends ExtendedColumnRenderer {

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Renders nothing for components that are not extended columns or are not rendered, and
        // encodeEnd applies the same test, so an opened th is always closed.
        if (!(component instanceof IExtendedColumn) || !component.isRendered()) return;

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("th", component);
        writer.writeAttribute("scope", "row", null);

        Object styleClass = component.getAttributes().get("styleClass");
        if (styleClass == null) {
            // Only applies the default when the page set no class, so a class the page set is
            // kept. This has to come before writeCellAttributes, which writes the cell's
            // attributes.
            component.getAttributes().put("styleClass", "portlet-section-header");
        }

        this.writeCellAttributes(context, component);
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!(component instanceof IExtendedColumn) || !component.isRendered()) return;

        ResponseWriter writer = context.getResponseWriter();
        // Closes the th opened in encodeBegin. It must stay under the same guard so the markup
        // stays balanced.
        writer.endElement("th");
    }
    
}
