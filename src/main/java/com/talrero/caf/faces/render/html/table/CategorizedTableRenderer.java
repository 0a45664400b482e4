package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Table renderer with support for categorization.
 * 
 * 
 */
@ClientSideModel(
        function="CAF.Table.Categorized.Model", base="wm_cafshared",
                scripts={
                @ClientSideScript(
                        resource = "/dyn/j/ui/js/controls/standard/categorized-table.js",
                        library = "controls/standard/categorized-table")
        })
public class CategorizedTableRenderer extends TableRenderer {
    /**
     * Suffix used on table Id to identify the request attribute holding the
     * categorized column.
     */
    protected static final String KEY_CATEGORIZED_COLUMN = ".categorizedColumn";

    /* (non-Javadoc)
     * @see javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
     */
    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
        // Finds the first extended column with ordinal 1 (the primary sort column), moves it to
        // the front of its matrix row and remembers it as the category column before the base
        // renderer encodes.
        if (!(component instanceof UIData) || !component.isRendered())
            return;
        UIData table = (UIData) component;
        // look over matrix for column with ordinal of 1
        List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
        // Setting i and j to their limits ends both loops after the first match, so only one
        // category column is ever recorded.
        for (int i = 0, il = matrix.size(); i < il; i++) {
            List<UIColumn> row = matrix.get(i);
            for (int j = 0, jl = row.size(); j < jl; j++) {
                UIColumn column = row.get(j);
                if (column instanceof IExtendedColumn) {
                    if (((IExtendedColumn) column).getOrdinal() == 1) {
                        // move to first column
                        if (j > 0) {
                            // Reordering changes the matrix that the base renderer encodes later
                            // in this request.
                            row.remove(j);
                            row.add(0, column);
                        }
                        setCategorizedColumn(context, table, column);
                        i = il;
                        j = jl;
                    }
                }
            }
        }
        super.encodeBegin(context, component);
    }

    /**
     * Write out the row containing the category.
     * 
     * @param context
     *            a CAF context
     * @param table
     *            the associated table component
     * @param rowCss
     *            css class for row
     * @throws IOException
     *             if IO error
     */
    protected void writeTableRow(FacesContext context, UIData table,
            String rowCss) throws IOException {
        // With no ordinal-1 column the table renders as a plain table.
        UIColumn category = getCategorizedColumn(context, table);
        if (category == null) {
            super.writeTableRow(context, table, rowCss);
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
        String id = table.getClientId(context);
        // write out header above data
        writer.startElement("tr", table);
        // The header row and every secondary row share the table's client id.
        writer.writeAttribute("id", id, null);
        writer.writeAttribute("class", "caf-primary-row portlet-section-subheader",
                null);
        // The category header row is emitted hidden.
        writer.writeAttribute("style", "display:none;", null);
        writer.startElement("th", category);
        int colspan = TableUtils.getColumnCount(context, table);
        if (colspan > 1) {
            writer.writeAttribute("colspan", String.valueOf(colspan), null);
        }
        // get and display children of main header column
        List<UIComponent> children = category.getChildren();
        for (int i = 0; i < children.size(); i++) {
            UIComponent child = children.get(i);
            renderComponent(context, child);
        }
        writer.endElement("th");
        writer.endElement("tr");
        writer.writeText("\n", null);
        // build secondary rows
        List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
        String customRowClass = ConvertUtils.toString(table.getAttributes().get("customRowClass"));
        for (int i = 0; i < matrix.size(); i++) {
            List<UIColumn> secondary = matrix.get(i);
            // Matrix rows without a header are skipped entirely.
            if (!hasHeader(secondary))
                continue;
            writer.startElement("tr", table);
            writer.writeAttribute("id", id, null);
            StringBuffer css = new StringBuffer(64);
            if (!ConvertUtils.isEmpty(rowCss))
                css.append(rowCss).append(" ");
            // Every secondary row except the last is marked caf-continued, e.g. with 3 matrix
            // rows, rows 0 and 1 get the class.
            if (i < (matrix.size() - 1))
                css.append(" caf-continued");
            if(!ConvertUtils.isEmpty(customRowClass)) {
            	css.append(" ").append(customRowClass);
            }
            writer.writeAttribute("class", css.toString(), null);
            writeRowStyle(context, table);
            for (int j = 0; j < secondary.size(); j++) {
                UIColumn column = secondary.get(j);
                // if matches main header, then output <td></td> with no text
                if (column == category) {
                    writer.startElement("td", column);
                    Object o = column.getAttributes().get("styleClass");
                    if (o != null) {
                        writer.writeAttribute("class", o, null);
                    }
                    // Only a rowspan above 1 is written; 1 or null adds nothing.
                    o = (Integer) column.getAttributes().get("rowspan");
                    if ((o != null) && (((Integer) o).intValue() > 1)) {
                        writer.writeAttribute("rowspan", o, null);
                    }
                    writer.endElement("td");
                } else if (column instanceof IExtendedColumn)
                    renderComponent(context, column);
                else
                    encodeColumn(context, column);
            }
            writer.endElement("tr");
            writer.writeText("\n", null);
        }
    }

    /**
     * Write the data model for the Table component.
     * 
     * @param context
     *            CAF context
     * @param table
     *            table component to render
     * @throws IOException
     */
    protected void writeTableData(FacesContext context, UIData table)
            throws IOException {
        super.writeTableData(context, table);
        // Tells the client model how many secondary rows each data row spans, e.g. a 2-row column
        // matrix gives secondaryRows:2; 0 when no category column exists.
        int secondaryRows = 0;
        UIColumn category = getCategorizedColumn(context, table);
        if (category != null) {
            secondaryRows = TableUtils.getColumnMatrix(context, table).size();
        }
        ResponseWriter writer = context.getResponseWriter();
        // The leading comma assumes the base writer left an open object literal to which this
        // property is appended.
        writer.writeText(",", null);
        writer.writeText("secondaryRows:", null);
        writer.writeText(String.valueOf(secondaryRows), null);
    }

    /**
     * Get the column that defines the category.
     * 
     * @param context
     *            a CAF context
     * @param table
     *            the associated table component
     * @return the UIColumn component defining the category
     */
    protected UIColumn getCategorizedColumn(FacesContext context,
            UIData table) {
        String rowId = table.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);
        // Stored per request under the row-index-free table id so every row of the same table
        // finds the same column.
        String key = tableId + KEY_CATEGORIZED_COLUMN;
        Map<String, Object> requestAttributes = context.getExternalContext().getRequestMap();
        return (UIColumn) requestAttributes.get(key);
    }

    /**
     * Remember which column defines the categorization.
     * 
     * @param context
     *            a CAF context
     * @param table
     *            the associated table component
     * @param column
     *            UIColumn to remember
     */
    protected void setCategorizedColumn(FacesContext context,
            UIData table, UIColumn column) {
        String rowId = table.getClientId(context);
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);
        String key = tableId + KEY_CATEGORIZED_COLUMN;
        Map<String, Object> requestAttributes = context.getExternalContext().getRequestMap();
        requestAttributes.put(key,column);
    }
}
