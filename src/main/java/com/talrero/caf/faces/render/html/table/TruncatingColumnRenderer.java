/*
 * Renders a table column whose header, footer and cell content are each wrapped in two nested
 * divs, the inner one given an id made from the parent's client id, the column id and "__content".
 * Each wrap ends with a script that registers the column with the client-side truncating model. A
 * request-scoped flag, keyed by the column id with its last row index stripped, limits that script
 * to once per column per request. Begin and end must be called in pairs, because the end closes
 * the divs the begin opened.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedColumn;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Converts a truncate column into appropriate HTML and JavaScript.
 **/
@ClientSideModel(function = "CAF.TruncatingColumn.Model", base = "wm_cafshared", scripts = {@ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/truncating-column.js", library = "controls/standard/truncating-column")})
public class TruncatingColumnRenderer extends ExtendedColumnRenderer {
    // Prefix for request-map keys that record which columns have already written their
    // registration script.
    protected static final String WRITTEN_SCRIPT = "truncating-script.";

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Non-column or unrendered components produce no output, and encodeEnd makes the same
        // check, so the div pairs stay balanced.
        if ((!(component instanceof IExtendedColumn)) || (!component.isRendered())) {
            return;
        }

        super.encodeBegin(context, component);
        writeTruncateBegin(context, component);
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if ((!(component instanceof IExtendedColumn)) || (!component.isRendered())) {
            return;
        }

        // The order is reversed from encodeBegin, so the truncation divs close inside the markup
        // the superclass opened.
        writeTruncateEnd(context, component);
        super.encodeEnd(context, component);
    }

    @Override
    protected void writeHeaderContent(FacesContext context, UIComponent component) throws IOException {
        writeTruncateBegin(context, component);
        super.writeHeaderContent(context, component);
        writeTruncateEnd(context, component);
    }

    @Override
    protected void writeFooterContent(FacesContext context, UIComponent component) throws IOException {
        writeTruncateBegin(context, component);
        super.writeFooterContent(context, component);
        writeTruncateEnd(context, component);
    }

    protected void writeTruncateBegin(FacesContext context, UIComponent component) throws IOException {
        // The id is the parent's client id and this column's id joined by a colon, and
        // writeTruncateEnd rebuilds the same string.
        String id = component.getParent().getClientId(context) + ":" + component.getId();
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-truncate", null);

        writer.startElement("div", component);
        writer.writeAttribute("id", id + "__content", null);
        writer.writeAttribute("class", "caf-truncate-padding", null);
    }

    protected void writeTruncateEnd(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        // Closes the inner padding div and then the outer truncate div.
        writer.endElement("div");
        writer.endElement("div");

        // Write the JavaScript
        String cellId = component.getParent().getClientId(context) + ":" + component.getId();

        // Stripping the row index gives every row of one column the same key, so repeated per-row
        // calls produce a single registration.
        String columnId = TableUtils.stripLastRowIndexFromId(cellId);
        String key = WRITTEN_SCRIPT + columnId;
        Map<String, Object> requestMap = context.getExternalContext().getRequestMap();
        // The header, the footer and each cell all reach this check, and only the first for a
        // given column in this request writes the script.
        if (requestMap.containsKey(key)) {
            return;
        }
        requestMap.put(key, Boolean.TRUE);

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("Event.waitUntilLoaded(function(){CAF.TruncatingColumn.register('", null);
        writer.writeText(columnId, null);
        writer.writeText("')});", null);
        writer.endElement("script");
    }
}
