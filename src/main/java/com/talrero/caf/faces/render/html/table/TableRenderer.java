/*
 * Renders a JSF UIData table as an HTML table and, on postback, reads the table's client-side
 * edits back. decode turns request parameters keyed by the table client id into create, delete,
 * update and move lists, queues export events and stores refill settings. encodeBegin,
 * encodeChildren and encodeEnd then write, in order: the table start, caption, header and footer;
 * one tbody of page rows; optional cache and padding bodies; the closing tag; a model script, feed
 * links and any non-column children. The phases share the UIData row index, which each phase
 * resets to -1, and a padding count that encodeChildren or writeEmptyContent stores in the request
 * map for writePadding. On a refill request, as reported by TableUtils.isRefill, only the table
 * element and its row bodies are written.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectRow;
import com.talrero.caf.faces.component.table.html.AsyncTable;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableTableContentProvider;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.CSSUtils;
import com.talrero.caf.faces.render.util.HTMLUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.PhaseId;
import javax.faces.event.PreRenderComponentEvent;

/**
 * Renderer for Table components.
 * <p>
 * The table header and footer contain any header/footer facets and
 * the header/footer cells of each column. Rows are rendered by iterating
 * over the columns; extended columns render their own cells.
 * <p>
 * A script block written after the table initializes the client-side
 * model with the table data.
 */
@ClientSideModel(function = "CAF.Table.Model")
public class TableRenderer extends BaseHtmlRenderer
{
    /** Passthru client attributes to render for Table tag. */
    public static final String PASSTHRU_COMPONENT_ATTRIBUTES[] = new String[] {
            "dir", "lang", "style", "title", "onclick", "ondblclick",
            "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove",
            "onmouseout", "onmouseover", "onmouseup",

            "cellpadding", "cellspacing", "frame", "rules", "summary", "width" };

    /** Passthru boolean client attributes to render for Table tag. */
    public static final String PASSTHRU_BOOLEAN_ATTRIBUTES[] = new String[] {};

    /** Default constructor. */
    public TableRenderer()
    {
    }

    /**
     * Returning true makes the JSF runtime call encodeChildren here instead of encoding each child
     * itself. This lets the renderer walk the columns once per data row.
     */
    public boolean getRendersChildren()
    {
        return true;
    }

    /**
     * Only components implementing IExtendedTable are decoded, because readTableInputs casts to
     * that type. Tables that are not rendered read no input at all.
     */
    @Override
    public void decode(FacesContext context, UIComponent component)
    {
        if (!(component instanceof IExtendedTable) || !component.isRendered())
        {
            return;
        }

        // Preliminary super implementation and attribute reading.
        super.decode(context, component);

        // The same component is cast to UIData here and to IExtendedTable inside readTableInputs,
        // so a decoded table must be both.
        readTableInputs(context, (UIData)component);
    }

    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException
    {
        // Any UIData is encoded, whether extended or not. Other component types and unrendered
        // tables produce no markup.
        if (!(component instanceof UIData) || !component.isRendered())
        {
            return;
        }

        // Preliminary super implementation.
        super.encodeBegin(context, component);

        // The refill flag is read before anything is written. On a refill, only the table start is
        // written here after the base encodeBegin, and the caption, header and footer are left out
        // of the response.
        boolean refill = TableUtils.isRefill(context, component);

        // With the row index at -1, the header, template and column client ids computed below
        // carry no row index. Row classes are normalised and column styleClass attributes are
        // assigned before any row is written, because encodeChildren and encodeColumn read them.
        UIData table = (UIData)component;
        // Reset our UIData class.
        table.setRowIndex(-1);

        // Trim all row classes.
        trimRowClasses(table);

        // Assign column css classes.
        assignColumnCss(context, table);

        // Write table start.
        writeTableStart(context, table);

        // If we need to refill, don't do anything else.
        if (refill)
        {
            return;
        }

        // Write table header and footer.
        writeTableCaption(context, table);
        // writeTableHeader also writes the hidden template row inside thead, so the template comes
        // before any data row in the markup.
        writeTableHeader(context, table);
        // The footer is written here, before the tbody that encodeChildren opens, so tfoot comes
        // ahead of the row bodies. writeTableFooter returns without output when there is no footer
        // to show.
        writeTableFooter(context, table);
    }

    public void encodeChildren(FacesContext context, UIComponent component)
            throws IOException
    {
        if (!(component instanceof UIData) || !component.isRendered())
        {
            return;
        }

        // Define indexing control.
        UIData table = (UIData)component;
        // first and rows normally come from the table. On a refill they are overridden by the
        // __refill_first and __refill_rows attributes that readTableInputs copied from the
        // request, each passed the table's own value as the default.
        int first = table.getFirst();
        int rows = table.getRows();
        boolean refill = TableUtils.isRefill(context, component);
        if (refill)
        {
            // Get first and rows from attributes.
            first = ConvertUtils.intValue(component.getAttributes().get("__refill_first"), first);
            rows = ConvertUtils.intValue(component.getAttributes().get("__refill_rows"), rows);
        }
        // A rows value below 1 means no page limit. The loop bound becomes Integer.MAX_VALUE, so
        // only the first unavailable row ends the loop, and unlimited forces the stored padding to
        // zero.
        boolean unlimited = rows < 1;
        if (rows < 1)
        {
            rows = Integer.MAX_VALUE;
        }
        // Resetting the row index first makes getClientId return the table's id outside any row.
        // That id keys the padding entry in the request map.
        table.setRowIndex(-1);
        String id = table.getClientId(context);

        // Make sure our first row is available.
        table.setRowIndex(first);
        // Only the row at first is probed. If it is missing, no data row is written and no padding
        // is recorded in this branch; the empty-content handling below decides what follows.
        boolean isFirstRowAvailable = table.isRowAvailable();

        // Obtain the response writer so we can add a row to our table.
        ResponseWriter writer = context.getResponseWriter();

        // Write table data.
        writer.startElement("tbody", table);
        writer.writeText("\n", null);

        // Render all child columns into the table.
        if (isFirstRowAvailable)
        {
            // Get row css classes.
            String rowClasses = ConvertUtils.toString(component.getAttributes().get("rowClasses"));
            // An empty class list gets one blank entry so the modulo below never divides by zero.
            // With rowClasses "odd,even", page rows 0, 1 and 2 get odd, even, odd, counting from
            // the page start rather than from the absolute row index.
            List<String> rowCss = StringTools.getListFromCsv(rowClasses);
            if (rowCss.isEmpty())
            {
                rowCss.add("");
            }

            int index;
            // index is declared outside the loop because padding is rows minus the rows actually
            // written. With rows 10 and only 7 rows available from first, the loop breaks at index
            // 7, and padding 3 is stored under the table id plus "__table_padding" for
            // writePadding.
            for (index = 0; index < rows; index++)
            {
                table.setRowIndex(index + first);
                if (!table.isRowAvailable())
                {
                    break;
                }

                // Calculate assigned css classes.
                String css = rowCss.get(index % rowCss.size());

                // Render table row.
                writeTableRow(context, table, css);
            }

            // Add table padding to request map; with an unlimited rows value there is no padding.
            context.getExternalContext().getRequestMap().put(id + "__table_padding", new Integer(unlimited ? 0 : rows - index));
        }

        // Close the data for now.
        writer.endElement("tbody");
        writer.writeText("\n", null);

        // If the row is not available, write the empty content.
        if (!isFirstRowAvailable && first == 0)
        {
            // Only write if we're at the first page.
            writer.startElement("tbody", table);
            // On the first page of an empty table, an empty tbody is written, followed by a second
            // tbody holding the empty content. On later pages an empty range writes nothing more,
            // so no padding entry exists and writePadding adds no rows.
            writer.endElement("tbody");
            writer.writeText("\n", null);
            writer.startElement("tbody", table);
            writer.writeText("\n", null);
            // If the table has no "empty" facet, writeEmptyContent writes no row but records
            // padding equal to the page size. With fixedHeight set and 10 rows per page,
            // writePadding later fills the body with ten blank rows.
            writeEmptyContent(context, table);
            writer.endElement("tbody");
            writer.writeText("\n", null);
        }

        // No need to write script here.
    }

    public void encodeEnd(FacesContext context, UIComponent component)
            throws IOException
    {
        if (!(component instanceof UIData) || !component.isRendered())
        {
            return;
        }

        // Preliminary super implementation.
        super.encodeEnd(context, component);

        UIData table = (UIData)component;
        // The cache and padding bodies are written before the table end tag so they stay inside
        // the table element. writePadding reads the count stored during encodeChildren, so
        // encodeChildren must run first in the same request.
        writeCache(context, table);
        writePadding(context, table);

        // Reset table index.
        table.setRowIndex(-1);

        // Write table end.
        writeTableEnd(context, table);

        // We can exit if we're refilling.
        boolean refill = TableUtils.isRefill(context, component);
        if (refill)
        {
            return;
        }

        // Write table script.
        writeTableScript(context, table);

        // Write non-column children at the end.
        writeTableNonColumns(context, table);
    }

    /**
     * Trims set of classes for the specified table.
     * 
     * @param table
     *        the table to trim
     */
    private void trimRowClasses(UIData table)
    {
        // The value is trimmed and the spaces around commas are removed, so " odd , even " is
        // stored as "odd,even" and splits cleanly later. A blank result leaves the attribute
        // untouched.
        String rc = ConvertUtils.toString(table.getAttributes().get("rowClasses")).trim();
        if (rc.length() != 0)
        {
            table.getAttributes().put("rowClasses", rc.replaceAll("\\s*,\\s*", ","));
        }
    }

    // Write CSS classes for the table element.
    protected void writeCSSClasses(FacesContext context, UIComponent component)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        Map attributes = component.getAttributes();
        Object styleClass = attributes.get("styleClass");
        // caf-table is always appended after any user classes. With styleClass "grid" and rules
        // "rows", the class written is "grid caf-table caf-rules-rows".
        styleClass = styleClass != null ? styleClass + " caf-table" : "caf-table";

        // Check for additional styles.
        Object rules = attributes.get("rules");
        if (rules != null)
        {
            styleClass += " caf-rules-" + rules;
        }

        if (styleClass != null)
        {
            writer.writeAttribute("class", styleClass, null);
        }
    }

    // Write the start tag for the table plus any other markup there before the
    // header.
    protected void writeTableStart(FacesContext context, UIComponent component)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        writer.writeText("\n", null);
        writer.startElement("table", component);
        // Attributes must be written right after startElement, while the writer still accepts
        // attributes for the open table tag and before any child content.
        writeTableAttributes(context, component);
        writer.writeText("\n", null);
    }

    // Write the end tag for the table plus any other markup there after the
    // table.
    protected void writeTableEnd(FacesContext context, UIComponent component)
            throws IOException
    {
        // Called from encodeEnd after the cache and padding bodies, so those bodies fall inside
        // the table element that this tag closes.
        ResponseWriter writer = context.getResponseWriter();
        writer.endElement("table");
        writer.writeText("\n", null);
    }

    // Write out the attributes for the table.
    protected void writeTableAttributes(FacesContext context,
            UIComponent component)
            throws IOException
    {
        // Attributes are written in a fixed order: id, class, border, the caf-prefixed attributes,
        // then the pass-through names.
        ResponseWriter writer = context.getResponseWriter();
        Map attributes = component.getAttributes();

        // Write out client id.
        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);

        // Write out any styling information.
        writeCSSClasses(context, component);

        // Write out border.  Must be an integer.
        Object border = attributes.get("border");
        // Only an Integer of zero or more is written. A border given as the string "1", or as -1,
        // produces no border attribute.
        if (border instanceof Integer && ((Integer)border).intValue() >= 0)
        {
            // Output inline border tag.
            writer.writeAttribute("border", border, null);
        }

        // Write out customized attributes.
        writeCustomTableAttributes(context, component);

        // Names from PASSTHRU_COMPONENT_ATTRIBUTES are passed as they stand; the boolean list is
        // empty.
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }

    // Write out the custom CAF attributes for the table.
    protected void writeCustomTableAttributes(FacesContext context,
            UIComponent component)
            throws IOException
    {
        // caf:filterable is "server" only when isFilterable finds an extended table whose content
        // provider is an IFilterableTableContentProvider reporting true. In every other case it is
        // "client".
        ResponseWriter writer = context.getResponseWriter();
        Map attributes = component.getAttributes();

        // Write out table info.
        writer.writeAttribute("caf:filterable", (isFilterable(context, component) ? "server" : "client"), null);
        // fixedHeight is the same setting that makes writePadding add blank rows at the end of the
        // table.
        if (ConvertUtils.isTrue(attributes.get("fixedHeight")))
        {
            writer.writeAttribute("caf:pad", "true", null);
        }
        // The row height is written only if CSSUtils accepts it as a length. A bare integer
        // matched by RE_INTEGER gets a px unit, so "20" becomes "20px", while "1.5em" is written
        // unchanged.
        String rowHeight = ConvertUtils.toString(attributes.get("rowHeight"));
        if (CSSUtils.isValidLength(rowHeight))
        {
            if (RE_INTEGER.matcher(rowHeight).matches())
            {
                rowHeight = rowHeight + "px";
            }
            writer.writeAttribute("caf:rowHeight", rowHeight, null);
        }

        writeModelAttribute(context, component);
    }

    /**
     * Only a "caption" facet produces output. The caption goes right after the table tag and
     * before thead, the position HTML requires for a caption element.
     */
    protected void writeTableCaption(FacesContext context, UIData table)
        throws IOException
    {
        UIComponent facet = table.getFacet("caption");
        if (facet == null)
        {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("caption", table);
        writer.writeText("\n", null);
        renderComponent(context, facet);
        writer.endElement("caption");
        writer.writeText("\n", null);
    }

    /** Initializes client ids for children, without this the id isn't generated until
     *  all the elements get started */
    private void initChildIds(List<UIComponent> children, FacesContext ctx)
    {
        // getClientId is called only for its side effect of computing the child's id now. The
        // recursion is depth-first and checks getChildCount first, so childless components are
        // never asked for a child list.
        for(UIComponent child : children)
        {
            // generate the client id for this child
            child.getClientId(ctx);

            if(child.getChildCount() > 0)
            {
                initChildIds(child.getChildren(), ctx);
            }
        }
    }

    /** Initializes client ids for headers, without this the id isn't generated until
     *  all the elements get started */
    private void initColumnHeaderChildrenClientIds(FacesContext ctx, List<UIColumn> primary)
    {
        // A null column list is accepted and ignored. Columns without a header are skipped, and
        // only the children of each header facet get ids, not the facet itself.
        if(primary == null)
        {
            return;
        }

        for(int i = 0; i < primary.size(); ++i)
        {
            UIColumn column = primary.get(i);

            if(column.getHeader() != null)
            {
                if(column.getHeader().getChildCount() > 0)
                {
                    initChildIds(column.getHeader().getChildren(), ctx);
                }
            }
        }
    }

    /**
     * Builds thead from the column matrix: entry 0 holds the primary columns and each later entry
     * is one secondary row. An optional table-wide header row comes first, spanning the visible
     * primary column count. Then come the hidden template row and one header row per matrix entry.
     */
    protected void writeTableHeader(FacesContext context, UIData table)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
        List<UIColumn> primary = matrix.get(0);
        String colspan = String.valueOf(TableUtils.getVisibleColumnCount(primary));
        String id = table.getClientId(context);

        // Obtain header, if available.
        UIComponent header = table.getHeader();

        writer.startElement("thead", table);
        writer.writeText("\n", null);

        if (header != null)
        {
            writer.startElement("tr", table);
            Object headerClass = table.getAttributes().get("headerClass");
            if (headerClass != null)
            {
                writer.writeAttribute("class", headerClass, null);
            }
            writer.startElement("th", table);
            writer.writeAttribute("scope", "colgroup", null);
            writer.writeAttribute("colspan", colspan, null);
            renderComponent(context, header);
            writer.endElement("th");
            writer.endElement("tr");
            writer.writeText("\n", null);
        }

        // Initialize any client ids defined on the header, this way the client is consistent
        // with the headers and the template row
        initColumnHeaderChildrenClientIds(context, primary);

        // Render any template after the headers
        writeTableTemplate(context, table);

        // Render the column headers row.
        writer.startElement("tr", table);
        // The primary header row's id is the table id plus ":__headers". A row is marked
        // caf-continued while further matrix rows follow, so with three matrix rows the first two
        // are continued and the last is not.
        writer.writeAttribute("id", id + ":__headers", null);
        String css = "portlet-section-header";
        if (matrix.size() > 1) {
            css = css + " caf-continued";
        }
        writer.writeAttribute("class", css, null);
        // When no column has a header facet, the row is still written but hidden. As a result,
        // thead always holds one header row per matrix entry.
        if (!hasHeader(primary)) {
            // Hide the row when no column has a header.
            writer.writeAttribute("style", "display:none;", null);
        }

        // Write primary headers.
        for (int i = 0; i < primary.size(); i++)
        {
            UIColumn column = primary.get(i);

            // Indicate we are about to render this column
            context.getApplication().publishEvent(context, PreRenderComponentEvent.class, column);

            // A PreRenderComponentEvent is published for each primary column just before its
            // header; the secondary columns below receive no such event. Extended columns write
            // their own header cell, while plain columns go through encodeHeader.
            if (column instanceof IExtendedColumn)
            {
                ((IExtendedColumn)column).encodeHeader(context);
            }
            else
            {
                encodeHeader(context, column);
            }
        }

        writer.endElement("tr");
        writer.writeText("\n", null);

        // Write secondary headers.
        for (int i = 1; i < matrix.size(); i++)
        {
            List<UIColumn> secondary = matrix.get(i);
            writer.startElement("tr", table);
            css = "portlet-section-header";
            if (i < matrix.size() - 1) {
                css = css + " caf-continued";
            }
            writer.writeAttribute("class", css, null);
            if (!hasHeader(secondary)) {
                // Hide the row when no column has a header.
                writer.writeAttribute("style", "display:none;", null);
            }
            for (int j = 0; j < secondary.size(); j++)
            {
                // Secondary rows are cast to IExtendedColumn, so every column in a matrix row
                // after the first must implement it.
                IExtendedColumn column = (IExtendedColumn)secondary.get(j);
                column.encodeHeader(context);
            }
            writer.endElement("tr");
            writer.writeText("\n", null);
        }

        writer.endElement("thead");
        writer.writeText("\n", null);
    }

    /**
     * Returns true if at least one header facet is found.
     */
    protected boolean hasHeader(List<UIColumn> columns) {
        // Returns at the first column that has a header facet; an empty list yields false.
        for (int i = 0; i < columns.size(); i++) {
            UIColumn column = columns.get(i);
            if (column.getHeader() != null) {
                return true;
            }
        }
        return false;
    }

    protected void encodeHeader(FacesContext context, UIColumn column)
            throws IOException
    {
        // The header cell id is the column client id passed through convertClientId, taken while
        // the row index is -1, and encodeColumn builds the same id for its headers attribute.
        // scope="col" is written only when there are no secondary columns; otherwise data cells
        // point at their header by id. The parent cast requires the column to be a direct child of
        // a UIData.
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("th", column);
        String id = convertClientId(context, column.getClientId(context));
        writer.writeAttribute("id", id, null);
        if (!TableUtils.hasSecondaryColumns(context, (UIData)column.getParent())) {
            writer.writeAttribute("scope", "col", null);
        }
        Object cssClassAttr = column.getAttributes().get("headerClass");
        if (cssClassAttr != null)
        {
            writer.writeAttribute("class", cssClassAttr, "headerClass");
        }
        // rowspan must be stored as an Integer for the cast to succeed. Values of 0 or 1 are not
        // written.
        Integer rowspan = (Integer)column.getAttributes().get("rowspan");
        if (rowspan != null && rowspan.intValue() > 1) {
            writer.writeAttribute("rowspan", rowspan, null);
        }
        // Write out the header's component.
        UIComponent header = column.getHeader();
        if (header != null) {
            renderComponent(context, header);
        }
        writer.endElement("th");
    }

    /**
     * No tfoot is written unless the table has a footer facet or a primary column has one. When it
     * is written, the primary footer row comes first, then the secondary rows that have footers,
     * then the table-wide footer spanning the visible columns.
     */
    protected void writeTableFooter(FacesContext context, UIData table)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
        List<UIColumn> primary = matrix.get(0);
        String colspan = String.valueOf(TableUtils.getVisibleColumnCount(primary));

        // Obtain footer, if available.
        UIComponent footer = table.getFooter();
        if (footer == null && !hasFooter(primary)) {
            return;
        }

        writer.startElement("tfoot", table);
        writer.writeText("\n", null);
        if (hasFooter(primary)) {
            writer.startElement("tr", table);
            String css = "portlet-section-footer";
            if (matrix.size() > 1) {
                css = css + " caf-continued";
            }
            writer.writeAttribute("class", css, null);

            // Write footer of primary columns. Extended columns know how to render.
            for (int i = 0; i < primary.size(); i++)
            {
                UIColumn column = primary.get(i);
                if (column instanceof IExtendedColumn)
                {
                    ((IExtendedColumn)column).encodeFooter(context);
                }
                else
                {
                    encodeFooter(context, column);
                }
            }
            writer.endElement("tr");
            writer.writeText("\n", null);
        }

        // Write footer of secondary columns.
        for (int i = 1; i < matrix.size(); i++)
        {
            List<UIColumn> secondary = matrix.get(i);
            // Unlike in the header, a secondary footer row is left out entirely when none of its
            // columns has a footer facet.
            if (hasFooter(secondary)) {
                writer.startElement("tr", table);
                String css = "portlet-section-footer";
                if (i < matrix.size() - 1) {
                    css = css + " caf-continued";
                }
                writer.writeAttribute("class", css, null);

                for (int j = 0; j < secondary.size(); j++)
                {
                    // As in the header, every column in a secondary matrix row must implement
                    // IExtendedColumn.
                    IExtendedColumn column = (IExtendedColumn)secondary.get(j);
                    column.encodeFooter(context);
                }
                writer.endElement("tr");
                writer.writeText("\n", null);
            }
        }

        // Write out footer, if available.
        if (footer != null)
        {
            // If there is a footer component, render it out.
            writer.startElement("tr", table);
            Object footerClass = table.getAttributes().get("footerClass");
            if (footerClass != null)
            {
                writer.writeAttribute("class", footerClass, null);
            }
            writer.startElement("td", table);
            // The table footer cell spans the visible primary column count computed at the top, so
            // it covers the whole row.
            writer.writeAttribute("colspan", colspan, null);
            renderComponent(context, footer);
            writer.endElement("td");
            writer.endElement("tr");
            writer.writeText("\n", null);
        }
        writer.endElement("tfoot");
        writer.writeText("\n", null);
    }

    /**
     * Returns true if at least one footer facet is found.
     */
    protected boolean hasFooter(List<UIColumn> columns) {
        // Returns at the first column that has a footer facet; an empty list yields false.
        for (int i = 0; i < columns.size(); i++) {
            UIColumn column = columns.get(i);
            if (column.getFooter() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Footer cells are th elements like header cells, but they carry no id or scope. rowspan
     * follows the same Integer rule as the header.
     */
    protected void encodeFooter(FacesContext context, UIColumn column)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("th", column);

        Integer rowspan = (Integer)column.getAttributes().get("rowspan");
        if (rowspan != null && rowspan.intValue() > 1) {
            writer.writeAttribute("rowspan", rowspan, null);
        }
        Object cssClassAttr = column.getAttributes().get("footerClass");
        if (cssClassAttr != null)
        {
            writer.writeAttribute("class", cssClassAttr, "footerClass");
        }

        // Write out the footer's component, if defined.
        UIComponent footer = column.getFooter();
        if (footer != null) {
            renderComponent(context, footer);
        }
        writer.endElement("th");
    }

    /**
     * Writes one data row for the current row index: the primary tr, then one tr for each
     * secondary matrix entry that has a header facet. Row and cell ids are whatever getClientId
     * returns with the row index already set by the caller.
     */
    protected void writeTableRow(FacesContext context, UIData table, String rowCss)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
        List<UIColumn> primary = matrix.get(0);

        // Write row with client id.
        writer.startElement("tr", table);
        writer.writeAttribute("id", table.getClientId(context), null);

        // Combine base css with provided css.
        StringBuffer css = new StringBuffer(64);
        // The class combines the cycling row class, caf-primary-row, caf-continued when secondary
        // rows follow, and customRowClass. With rowCss "odd", two matrix rows and customRowClass
        // "hot", the class is "odd caf-primary-row caf-continued hot".
        if (!ConvertUtils.isEmpty(rowCss))
        {
            css.append(rowCss).append(" ");
        }
        css.append("caf-primary-row");
        if (matrix.size() > 1) {
            css.append(" caf-continued");
        }
        String customRowClass = ConvertUtils.toString(table.getAttributes().get("customRowClass"));
        if (!ConvertUtils.isEmpty(customRowClass))
        {
            css.append(" ").append(customRowClass);
        }
        writer.writeAttribute("class", css.toString(), null);

        // Called once for the primary row and once for each secondary row, so a subclass override
        // styles every tr of a data row.
        writeRowStyle(context, table);
        for (int i = 0; i < primary.size(); i++)
        {
            UIColumn column = primary.get(i);
            // If the column is our custom extended column type, let the column
            // render the cell.
            // If we have a regular column, encode it ourselves.
            if (column instanceof IExtendedColumn)
            {
                // Extended columns are rendered as components so they write their own td. Plain
                // UIColumns get their td from encodeColumn.
                renderComponent(context, column);
            }
            else
            {
                encodeColumn(context, column);
            }
        }
        writer.endElement("tr");
        writer.writeText("\n", null);

        // Render secondary columns.
        for (int i = 1; i < matrix.size(); i++) {
            List<UIColumn> secondary = matrix.get(i);
            // A secondary row is written only when its columns have a header facet. Its class
            // omits caf-primary-row, and each cell is rendered through the column itself, whatever
            // the column's type.
            if (hasHeader(secondary)) {
                writer.startElement("tr", table);
                css = new StringBuffer(64);
                if (!ConvertUtils.isEmpty(rowCss))
                {
                    css.append(rowCss).append(" ");
                }
                if (i < matrix.size() - 1) {
                    css.append(" caf-continued");
                }
                if (!ConvertUtils.isEmpty(customRowClass))
                {
                    css.append(" ").append(customRowClass);
                }
                writer.writeAttribute("class", css.toString(), null);

                writeRowStyle(context, table);
                for (int j = 0; j < secondary.size(); j++)
                {
                    UIColumn column = secondary.get(j);
                    renderComponent(context, column);
                }
                writer.endElement("tr");
                writer.writeText("\n", null);
            }
        }
    }

    /**
     * Writes one td for a plain column in the current row, using the styleClass set by
     * assignColumnCss and rendering each child in order.
     */
    protected void encodeColumn(FacesContext context, UIColumn column)
            throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("td", column);
        UIData data = (UIData)column.getParent();
        if (TableUtils.hasSecondaryColumns(context, data)) {
            // The header cell's id is the column client id outside any row, so it is taken with no
            // row set.
            int rowIndex = data.getRowIndex();
            // The original row index is restored right after this, because the children rendered
            // below must see the current row's data.
            data.setRowIndex(-1);
            String headerId = convertClientId(context, column.getClientId(context));
            data.setRowIndex(rowIndex);
            writer.writeAttribute("headers", headerId, null);
        }
        Object cssClassAttr = column.getAttributes().get("styleClass");
        if (cssClassAttr != null)
        {
            writer.writeAttribute("class", cssClassAttr, "styleClass");
        }
        // rowspan follows the same Integer rule as header cells; only values above 1 are written.
        Integer rowspan = (Integer)column.getAttributes().get("rowspan");
        if (rowspan != null && rowspan.intValue() > 1) {
            writer.writeAttribute("rowspan", rowspan, null);
        }

        List<UIComponent> children = column.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            UIComponent child = children.get(i);
            renderComponent(context, child);
        }

        writer.endElement("td");
    }

    /**
     * Hook for subclasses to write row style attributes.
     */
    protected void writeRowStyle(FacesContext context, UIData table)
            throws IOException
    {
    }

    /**
     * Without an "empty" facet, no row is written and padding is set to getRows. With a facet, one
     * row whose id ends in ":__empty" holds a single cell rendering the facet.
     */
    protected void writeEmptyContent(FacesContext context, UIData table) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        String id = table.getClientId(context);
        UIComponent empty = table.getFacet("empty");
        if (empty == null)
        {
            // Set all rows to pad.
            context.getExternalContext().getRequestMap().put(id + "__table_padding", new Integer(table.getRows()));
            return;
        }

        writer.startElement("tr", table);

        // Render the empty content cell.
        writer.writeAttribute("id", id + ":__empty", null);
        writer.startElement("td", table);

        // Write style.
        StringBuffer style = new StringBuffer(64).append("text-align:center;vertical-align:middle;");
        if (ConvertUtils.isTrue(table.getAttributes().get("fixedHeight")))
        {
            String rowHeight = ConvertUtils.toString(table.getAttributes().get("rowHeight"));
            Matcher matcher = CSSUtils.RE_LENGTH.matcher(rowHeight);
            if (matcher.matches())
            {
                float length = Float.parseFloat(matcher.group(1));
                style.append((length * table.getRows()));
                if (matcher.groupCount() >= 2 && !ConvertUtils.isEmpty(matcher.group(2)))
                {
                    style.append(matcher.group(2));
                }
                else
                {
                    style.append("px");
                }
            }
        }
        writer.writeAttribute("style", style.toString(), null);

        // The cell spans TableUtils' visible column count, so the empty message covers the whole
        // row.
        String colspan = String.valueOf(TableUtils.getVisibleColumnCount(context, table));
        writer.writeAttribute("colspan", colspan, null);
        renderComponent(context, empty);
        writer.endElement("td");
        writer.endElement("tr");
    }

    /**
     * Writes a hidden copy of a data row inside thead, for extended tables that allow it. The row
     * carries the table id, and when reached from encodeBegin its cells render while the row index
     * is still -1. When getCanTemplateRow is false, nothing is written and setTemplateRow is not
     * called.
     */
    protected void writeTableTemplate(FacesContext context, UIData table) throws IOException
    {
        // Check if extended columns support templates.
        if (!(table instanceof IExtendedTable))
        {
            return;
        }

        // Check if column can provide template.
        IExtendedTable extendedTable = (IExtendedTable)table;
        if (!extendedTable.getCanTemplateRow())
        {
            return;
        }

        // Mark template set.
        extendedTable.setTemplateRow();

        // Prepare writer.
        String id = table.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
        List<UIColumn> primary = matrix.get(0);

        // Write row with client id.
        writer.startElement("tr", table);
        writer.writeAttribute("id", id, null);
        writer.writeAttribute("style", "display:none;", null);

        // Write cells for each primary column.
        for (int i = 0; i < primary.size(); i++)
        {
            UIColumn column = primary.get(i);

            // If the column is our custom extended column type, let the column render the cell.
            // If we have a regular column, encode it ourselves.
            if (column instanceof IExtendedColumn)
            {
                renderComponent(context, column);
            }
            else
            {
                encodeColumn(context, column);
            }
        }
        writer.endElement("tr");
        writer.writeText("\n", null);

        // Write the secondary columns.
        for (int i = 1; i < matrix.size(); i++) {
            // Unlike writeTableRow, every secondary matrix row gets a hidden template row, whether
            // or not it has headers. Each of its columns must implement IExtendedColumn.
            List<UIColumn> secondary = matrix.get(i);
            writer.startElement("tr", table);
            writer.writeAttribute("style", "display:none;", null);
            for (int j = 0; j < secondary.size(); j++)
            {
                IExtendedColumn column = (IExtendedColumn)secondary.get(j);
                renderComponent(context, (UIComponent)column);
            }
            writer.endElement("tr");
            writer.writeText("\n", null);
        }

        // Reset rowindex to -1.
        table.setRowIndex(-1);
    }

    /**
     * Reads input parameters for an extended table container.
     */
    protected void readTableInputs(FacesContext context, UIData table)
    {
        // Each row list comes from a request parameter named by the table client id plus a suffix
        // (__create, __delete, __update or __move). The value is converted by
        // ListTools.stringToList and handed to the table as an array.
        IExtendedTable extendedTable = (IExtendedTable)table;

        // Reset row index just in case.
        table.setRowIndex(-1);

        // Get the request parameter map.
        Map<String, String> parameters = context.getExternalContext().getRequestParameterMap();

        // Prepare client id path.
        String clientId = table.getClientId(context);

        // Read row create parameters.
        String createparam = parameters.get(clientId + "__create");
        List<String> create = ListTools.stringToList(createparam);
        extendedTable.setRowsToCreate(create.toArray(new String[create.size()]));

        // Read row delete parameters.
        String deleteparam = parameters.get(clientId + "__delete");
        List<String> delete = ListTools.stringToList(deleteparam);
        extendedTable.setRowsToDelete(delete.toArray(new String[delete.size()]));

        // Read row update parameters.
        String updateparam = parameters.get(clientId + "__update");
        List<String> update = ListTools.stringToList(updateparam);
        extendedTable.setRowsToUpdate(update.toArray(new String[update.size()]));

        // Read row move parameters.
        String moveparam = parameters.get(clientId + "__move");
        List<String> move = ListTools.stringToList(moveparam);
        List<IExtendedTable.RowMovement> rowMovements = new ArrayList<IExtendedTable.RowMovement>(move.size());
        // Each move entry has the form index>id, so "3>row7" becomes a movement with index 3 and
        // id "row7". Entries that do not match are dropped silently. An index too large for an
        // int, such as "99999999999>x", is logged and skipped without stopping the remaining
        // entries.
        for (int i = 0; i < move.size(); i++)
        {
            String s = move.get(i);
            Matcher tokens = RE_MOVE_TOKENS.matcher(s);
            if (tokens.matches())
            {
                try
                {
                    IExtendedTable.RowMovement movement = new IExtendedTable.RowMovement();
                    movement.id = tokens.group(2);
                    movement.index = Integer.parseInt(tokens.group(1));
                    rowMovements.add(movement);
                }
                catch (Exception e)
                {
                    // Mark error, continue...
                    LogUtils.log(e);
                }
            }
        }
        extendedTable.setRowsToMove(rowMovements.toArray(new IExtendedTable.RowMovement[rowMovements.size()]));

        // Check for export event.
        String export = parameters.get(clientId + "__export");
        // An export request queues a DataTable.ExportActionEvent for the invoke-application phase.
        // The export type is the __export value itself, while characterEncoding, fileName and
        // forceDownload are read from request parameters without the client id prefix.
        if (!ConvertUtils.isEmpty(export))
        {
            // Handle export action events.
            Map<String, String> requestParams = context.getExternalContext().getRequestParameterMap();
            String type = requestParams.get(table.getClientId(context) + "__export");
            String characterEncoding = requestParams.get("characterEncoding");
            String fileName = requestParams.get("fileName");
            String forceDownload = requestParams.get("forceDownload");
            DataTable.ExportActionEvent event = new DataTable.ExportActionEvent(table, type, characterEncoding, fileName, forceDownload);
            event.setPhaseId(PhaseId.INVOKE_APPLICATION);
            table.queueEvent(event);
        }

        // Check if this is a refill reqest.
        boolean refill = ConvertUtils.isTrue(parameters.get(clientId + "__refill"));
        // The refill marker is stored in the session map under the client id plus "__refill", so
        // it lasts beyond this request.
        if (refill)
        {
            // Add indicator to the session. Response writing later will know there's a refill this cycle.
            context.getExternalContext().getSessionMap().put(clientId + "__refill", Boolean.TRUE);
        }

        // Handle first and rows parameters.
        Object refillFirst = parameters.get(clientId + "__refill_first");
        // The refill page values are copied as request strings into component attributes for
        // encodeChildren to read. They are removed when absent, so values from an earlier request
        // are not reused.
        if (refillFirst != null)
        {
            // Put as component attribute.
            table.getAttributes().put("__refill_first", refillFirst);
        }
        else
        {
            // Remove if not set.
            table.getAttributes().remove("__refill_first");
        }

        // Handle rows parameter.
        Object refillRows = parameters.get(clientId + "__refill_rows");
        if (refillRows != null)
        {
            // Put as component attribute.
            table.getAttributes().put("__refill_rows", refillRows);
        }
        else
        {
            // Remove if not set.
            table.getAttributes().remove("__refill_rows");
        }
    }

    protected void writeTableScript(FacesContext context, UIData table)
            throws IOException
    {
        // Writes a script that merges the model data into the table element and calls the client
        // model's onload when CAF.model finds one. On a refill only rowCount is merged. The export
        // links follow the script.
        String id = table.getClientId(context);

        ResponseWriter writer = context.getResponseWriter();

        // write the script to manipulate our datastructure
        writer.startElement("script", table);
        writer.writeAttribute("type", "text/javascript", null);

        // Check if refilling.
        if (!TableUtils.isRefill(context, table))
        {
            // Begin model block.
            writer.writeText("Object.extend($('", null);
            // The generated text reads Object.extend($('id'),{first:..., pageSize:..., ...}).
            // writeTableData supplies the members between the braces, so it must not write braces
            // itself.
            writer.writeText(id, null);
            writer.writeText("'),{", null);

            // Write out table data.
            writeTableData(context, table);

            // Complete model block.
            writer.writeText("});", null);

            writer.writeText("if(CAF.model('", null);
            writer.writeText(id, null);
            writer.writeText("')){", null);
            writer.writeText("CAF.model('", null);
            writer.writeText(id, null);
            writer.writeText("').onload();}", null);

            // If we're using async loading, need to initialize the cache waterfall process.
            Map<String, Object> attributes = table.getAttributes();
            boolean async = ConvertUtils.isTrue(attributes.get("async"));
            boolean useCache = ConvertUtils.isTrue(attributes.get("clientSideCache"));
            int bufferChunk = ConvertUtils.intValue(attributes.get("bufferChunk"), 0);
            // The waterfall process is registered only when bufferChunk is positive. This is the
            // opposite of writeCache, which preloads cached rows only when bufferChunk is below 1.
            if (async && useCache && bufferChunk > 0)
            {
                // Register waterfall process.
                writer.writeText("CAF.Table.registerWaterfallProcess('", null);
                writer.writeText(id, null);
                writer.writeText("');", null);
            }
        }
        else
        {
            // Begin model block.
            writer.writeText("Object.extend($('", null);
            writer.writeText(id, null);
            writer.writeText("'),{", null);

            // Add row count.
            writer.writeText("rowCount:", null);
            // getRowCount on a UIData returns -1 when the model cannot tell how many rows it has,
            // so the client may receive -1.
            writer.writeText(String.valueOf(table.getRowCount()), null);

            // Complete model block.
            writer.writeText("});", null);
        }
        writer.endElement("script");

        writeExportLinks(context, table);
    }

    /**
     * Writes an Atom feed link and a CSV link that re-post the current request to the view's
     * action URL with an export type. They are written only when the request map has no
     * AUTOGENERATE_FEED_LINKS entry, the enclosing form has requireSessionToken false, and
     * URLUtils reports a render request.
     */
    protected void writeExportLinks(FacesContext context, UIData table)
            throws IOException
    {
        String id = table.getClientId(context);

        ResponseWriter writer = context.getResponseWriter();

        // Only write links on render requests of forms without a session token.
        Object feedFlag = context.getExternalContext().getRequestMap()
                .get("com.talrero.caf.faces.table.AUTOGENERATE_FEED_LINKS");
        UIForm form = ComponentUtils.getForm(context, table);
        // form must be non-null for noSessionToken to be true, so a table outside any form never
        // gets links.
        boolean noSessionToken = form != null
                && ConvertUtils.isFalse(form.getAttributes().get("requireSessionToken"));
        if (feedFlag == null && noSessionToken && URLUtils.isRenderRequest(context))
        {
            String formId = form.getClientId(context);
            String queryString = null;
            try
            {
                ELContext elContext = context.getELContext();
                ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
                // The query string comes from the activePreferencesBean EL expression, with its
                // warning suppressed when the expression is a CAFValueExpression. Any failure
                // leaves the value null. A null value, or one over 500 characters, becomes empty
                // and is then not added to the links.
                ValueExpression qsvb = expressionFactory.createValueExpression(elContext,
                        "#{activePreferencesBean.queryString}", Object.class);
                if (qsvb instanceof CAFValueExpression)
                {
                    ((CAFValueExpression)qsvb).setShouldSuppressWarning(true);
                }
                queryString = ConvertUtils.toString(qsvb.getValue(context.getELContext()));
            }
            catch (Exception e)
            {
                // One possible reason for this failing is no active preferences is present.
            }

            // Ignore a missing or too large query string.
            if (queryString == null || queryString.length() > 500)
            {
                queryString = "";
            }

            // Pull all request parameters except for javax equivalents.
            Map<String, String[]> requestParameters = new HashMap<String, String[]>(context.getExternalContext()
                    .getRequestParameterValuesMap());
            // The request parameter map is copied first, so javax.-prefixed keys such as the JSF
            // view state can be removed through the iterator without touching the request's own
            // map.
            Iterator<String> i = requestParameters.keySet().iterator();
            while (i.hasNext())
            {
                String key = i.next();
                if (key.startsWith("javax."))
                {
                    i.remove();
                }
            }

            // Write link generation parameters.
            String actionUrl = context.getApplication().getViewHandler().getActionURL(context,
                    context.getViewRoot().getViewId());

            // Determine table title.
            String tableTitle = (table instanceof DataTable) ? ((DataTable)table).getTitle() : null;

            // Create and write Atom feed link.
            {
                // The title is the DataTable title when it is non-empty, otherwise a localized
                // default. It is then wrapped in a second localized message, so a title of
                // "Orders" is formatted into the feed.title message.
                String feedTitle = !ConvertUtils.isEmpty(tableTitle) ? tableTitle
                        : com.talrero.caf.faces.context.ContextUtils
                                .localizeMessage("render.html.table.TableRenderer.feed.title.default");
                feedTitle = com.talrero.caf.faces.context.ContextUtils.localizeMessage(
                        "render.html.table.TableRenderer.feed.title",
                        new Object[] {feedTitle});

                // Each link copies the filtered parameters and adds: the form id set to "exec",
                // the table's __export parameter set to "atom" or "csv", fileName, and queryString
                // when present. decode later reads that __export value back and queues the export
                // event.
                Map<String, Object> feedUrl = new HashMap<String, Object>(requestParameters);
                feedUrl.put(formId, "exec");
                feedUrl.put(id + "__export", "atom");
                feedUrl.put("fileName", feedTitle);
                if (!ConvertUtils.isEmpty(queryString))
                {
                    feedUrl.put("queryString", queryString);
                }
                String feedHref = URLUtils.appendURLParameters(actionUrl, feedUrl);

                writer.startElement("link", table);
                writer.writeAttribute("rel", "alternate feed", null);
                writer.writeAttribute("type", "application/atom+xml", null);
                writer.writeAttribute("title", feedTitle, null);
                writer.writeAttribute("href", feedHref, null);
                writer.endElement("link");
            }

            // Create and write CSV export link.
            {
                // Create url for retrieval. Add parameters needed.
                String exportTitle = !ConvertUtils.isEmpty(tableTitle) ? tableTitle
                        : com.talrero.caf.faces.context.ContextUtils
                                .localizeMessage("render.html.table.TableRenderer.export.title.default");
                exportTitle = com.talrero.caf.faces.context.ContextUtils.localizeMessage(
                        "render.html.table.TableRenderer.export.title",
                        new Object[] {exportTitle});

                // The CSV link is built the same way as the feed link; only the export type, rel,
                // MIME type and message keys differ.
                Map<String, Object> exportUrl = new HashMap<String, Object>(requestParameters);
                exportUrl.put(formId, "exec");
                exportUrl.put(id + "__export", "csv");
                exportUrl.put("fileName", exportTitle);
                if (!ConvertUtils.isEmpty(queryString))
                {
                    exportUrl.put("queryString", queryString);
                }
                String exportHref = URLUtils.appendURLParameters(actionUrl, exportUrl);

                writer.startElement("link", table);
                writer.writeAttribute("rel", "alternate", null);
                writer.writeAttribute("type", "text/csv", null);
                writer.writeAttribute("title", exportTitle, null);
                writer.writeAttribute("href", exportHref, null);
                writer.endElement("link");
            }
        }
    }

    /**
     * Runs after the table end tag, so non-column children end up after the closing table element
     * rather than inside it. UIColumn children are skipped because the rows already rendered them.
     */
    protected void writeTableNonColumns(FacesContext context, UIData table)
            throws IOException
    {
        // Render non-column children after the table.
        List<UIComponent> children = table.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            UIComponent child = children.get(i);
            if (!(child instanceof UIColumn))
            {
                // Render contents.
                renderComponent(context, child);
            }
        }
    }

    /**
     * Writes comma-separated object members with no surrounding braces, starting like "first:0,
     * pageSize:10, rowCount:25". String values are escaped with JSUtils.quote and placed inside
     * single quotes.
     */
    protected void writeTableData(FacesContext context, UIData table)
            throws IOException
    {
        Map<String, Object> attributes = table.getAttributes();

        ResponseWriter writer = context.getResponseWriter();

        writer.writeText("first:", null);
        writer.writeText(String.valueOf(table.getFirst()), null);

        writer.writeText(", ", null);
        writer.writeText("pageSize:", null);
        writer.writeText(String.valueOf(table.getRows()), null);

        writer.writeText(", ", null);
        writer.writeText("rowCount:", null);
        writer.writeText(String.valueOf(table.getRowCount()), null);

        if (table instanceof IExtendedTable)
        {
            ITableContentProvider provider = ((IExtendedTable)table).getContentProvider();
            // rowSelectedCount is written only for an extended table whose content provider
            // implements ISelectableTableContentProvider.
            if (provider instanceof ISelectableTableContentProvider)
            {
                int selectedCount = ((ISelectableTableContentProvider)provider).getRowSelectedCount();
                writer.writeText(", ", null);
                writer.writeText("rowSelectedCount:", null);
                writer.writeText(String.valueOf(selectedCount), null);
            }
        }

        // Write row classes and selected row class separately.
        writer.writeText(", ", null);
        writer.writeText("rowClasses:'", null);
        writer.writeText(JSUtils.quote(ConvertUtils.toString(attributes.get("rowClasses"))), null);
        writer.writeText("'", null);
        writer.writeText(", ", null);
        writer.writeText("selectedRowClass:'", null);
        writer.writeText(JSUtils.quote(ConvertUtils.toString(attributes.get("selectedRowClass"))), null);
        writer.writeText("'", null);

        // Selection data comes from the first SelectRow child, if there is one. It adds multiple,
        // from isMultiple, and selectRowId, which is that column's client id.
        SelectRow selectRow = getSelectControl(context, table);
        if (selectRow != null)
        {
            String columnId = ((UIComponent)selectRow).getClientId(context);
            writer.writeText(", ", null);
            writer.writeText("multiple:", null);
            writer.writeText(String.valueOf(selectRow.isMultiple()), null);
            writer.writeText(", ", null);
            writer.writeText("selectRowId:'", null);
            writer.writeText(columnId, null);
            writer.writeText("'", null);
        }

        boolean async = ConvertUtils.isTrue(attributes.get("async"));
        // The integer settings pass 0 as the default to ConvertUtils.intValue.
        // progressFlashOnComplete is always written as false.
        if (async)
        {
            boolean useCache = ConvertUtils.isTrue(attributes.get("clientSideCache"));
            int bufferMin = ConvertUtils.intValue(attributes.get("bufferMin"), 0);
            int bufferMax = ConvertUtils.intValue(attributes.get("bufferMax"), 0);
            int bufferChunk = ConvertUtils.intValue(attributes.get("bufferChunk"), 0);
            boolean flashOnChange = ConvertUtils.isTrue(attributes.get("flashOnChange"));
            int progressDelay = ConvertUtils.intValue(attributes.get("progressDelay"), 0);
            String progressMsg = ConvertUtils.toString(attributes.get("progressMsg"));

            // Write asynchronous values.
            writer.writeText(", async:true", null);

            // Write common parameters.
            writer.writeText(", ", null);
            writer.writeText("refresh:'", null);
            writer.writeText(table.getClientId(context), null);
            writer.writeText("'", null);
            writer.writeText(", ", null);
            writer.writeText("clientSideCache:", null);
            writer.writeText(String.valueOf(useCache), null);
            writer.writeText(", ", null);
            writer.writeText("bufferMin:", null);
            writer.writeText(String.valueOf(bufferMin), null);
            writer.writeText(", ", null);
            writer.writeText("bufferMax:", null);
            writer.writeText(String.valueOf(bufferMax), null);
            writer.writeText(", ", null);
            writer.writeText("bufferChunk:", null);
            writer.writeText(String.valueOf(bufferChunk), null);
            writer.writeText(", ", null);
            writer.writeText("flashOnChange:", null);
            writer.writeText(String.valueOf(flashOnChange), null);
            writer.writeText(", ", null);
            writer.writeText("progressDelay:", null);
            writer.writeText(String.valueOf(progressDelay), null);
            writer.writeText(", ", null);
            writer.writeText("progressMsg:'", null);
            // progressMsg is escaped with HTMLUtils.quote and then with JSUtils.quote, in that
            // order, before it is placed in the single-quoted string.
            writer.writeText(JSUtils.quote(HTMLUtils.quote(progressMsg)), null);
            writer.writeText("'", null);
            writer.writeText(", ", null);
            writer.writeText("progressFlashOnComplete:", null);
            writer.writeText("false", null);

            // Write out suppressed components, if applicable.
            if (table instanceof AsyncTable)
            {
                // For an AsyncTable, the client ids returned by findSuppressed are joined with
                // commas into suppressInputs. An empty collection writes no suppressInputs member
                // at all.
                Collection<UIComponent> suppressInputs = ((AsyncTable)table).findSuppressed();
                if (!suppressInputs.isEmpty())
                {
                    writer.writeText(", suppressInputs:'", null);
                    String separator = "";
                    for (Iterator<UIComponent> i = suppressInputs.iterator(); i.hasNext();)
                    {
                        UIComponent o = i.next();
                        writer.writeText(separator, null);
                        writer.writeText(o.getClientId(context), null);
                        separator = ",";
                    }
                    writer.writeText("'", null);
                }
            }
        }
    }

    /**
     * Preloads rows around the current page into a hidden tbody. This happens only on non-refill
     * requests with async and clientSideCache true, bufferChunk below 1 and bufferMax above 0.
     */
    protected void writeCache(FacesContext context, UIData table)
            throws IOException
    {
        Map<String, Object> attributes = table.getAttributes();

        // Check if refilling.
        if (!TableUtils.isRefill(context, table))
        {
            boolean async = ConvertUtils.isTrue(attributes.get("async"));
            boolean useCache = ConvertUtils.isTrue(attributes.get("clientSideCache"));
            int bufferChunk = ConvertUtils.intValue(attributes.get("bufferChunk"), 0);
            int bufferMax = ConvertUtils.intValue(attributes.get("bufferMax"), 0);
            if (async && useCache && bufferChunk < 1 && bufferMax > 0)
            {
                Map<Integer, String> indexToId = new HashMap<Integer, String>(64);

                // Get row css classes.
                String rowClasses = ConvertUtils.toString(table.getAttributes().get("rowClasses"));
                List<String> rowCss = StringTools.getListFromCsv(rowClasses);
                if (rowCss.isEmpty())
                {
                    rowCss.add("");
                }

                // Write bodies.
                ResponseWriter writer = context.getResponseWriter();
                writer.startElement("tbody", table);
                writer.writeAttribute("style", "display:none;", null);
                writer.writeText("\n", null);

                // If table does not start on first screen, write buffer chunk.
                int tableFirst = table.getFirst();
                int tableRows = table.getRows();
                // With first 20, page size 10 and bufferMax 15, rows 5 to 19 are cached before the
                // page and rows 30 to 44 after it. With first 8, the computed start of -7 is
                // clamped to 0 and the count becomes 8, so rows 0 to 7 are cached instead.
                if (tableFirst > 0)
                {
                    int first = tableFirst - bufferMax;
                    int rows = bufferMax;
                    if (first < 0)
                    {
                        first = 0;
                        rows = tableFirst;
                    }

                    // Write rows.
                    for (int i = 0; i < rows; i++)
                    {
                        table.setRowIndex(i + first);
                        if (!table.isRowAvailable())
                        {
                            break;
                        }
                        // Each cached row's absolute index maps to the table client id taken with
                        // that row set. The class cycle restarts in each chunk because i counts
                        // from the chunk start.
                        indexToId.put(new Integer(i + first), table.getClientId(context));

                        // Calculate assigned css classes.
                        String css = rowCss.get(i % rowCss.size());

                        // Render table row.
                        writeTableRow(context, table, css);
                    }
                }

                // Write buffer chunk.
                int first = tableFirst + tableRows;
                // The following chunk stops at the first missing row, so near the end of the data
                // fewer than bufferMax rows are cached.
                int rows = bufferMax;

                // Write rows.
                for (int i = 0; i < rows; i++)
                {
                    table.setRowIndex(i + first);
                    if (!table.isRowAvailable())
                    {
                        break;
                    }
                    indexToId.put(new Integer(i + first), table.getClientId(context));

                    // Calculate assigned css classes.
                    String css = rowCss.get(i % rowCss.size());

                    // Render table row.
                    writeTableRow(context, table, css);
                }

                writer.endElement("tbody");
                writer.writeText("\n", null);

                // Reset row index just in case.
                table.setRowIndex(-1);

                String id = table.getClientId(context);
                writer.startElement("script", table);
                writer.writeAttribute("type", "text/javascript", null);

                // The script passes one entry per cached row, the absolute index followed by the
                // quoted client id. HashMap iteration has no defined order, and an empty map
                // yields {}.
                writer.writeText("CAF.Table.addCacheIndicies('", null);
                writer.writeText(id, null);
                writer.writeText("',{", null);
                for (Iterator<Map.Entry<Integer, String>> i = indexToId.entrySet().iterator(); i.hasNext();)
                {
                    Map.Entry<Integer, String> entry = i.next();
                    writer.writeText(String.valueOf(entry.getKey()), null);
                    writer.writeText(":'", null);
                    writer.writeText(String.valueOf(entry.getValue()), null);
                    writer.writeText("'", null);
                    // The separator is written only between entries, so the object literal has no
                    // trailing comma.
                    if (i.hasNext())
                    {
                        writer.writeText(", ", null);
                    }
                }
                writer.writeText("});", null);
                writer.endElement("script");
            }
        }
    }

    /**
     * Writes padding out to table, if needed.
     */
    protected void writePadding(FacesContext context, UIData table) throws IOException
    {
        // Reads the padding count stored under the table id plus "__table_padding". Resetting the
        // row index first makes getClientId return the same table id used when the count was
        // stored. Blank rows are added only on non-refill requests with fixedHeight set and a
        // positive count.
        Map<String, Object> attributes = table.getAttributes();
        table.setRowIndex(-1);
        String id = table.getClientId(context);
        Integer padding = (Integer)context.getExternalContext().getRequestMap().get(id + "__table_padding");

        if (!TableUtils.isRefill(context, table) && ConvertUtils.isTrue(attributes.get("fixedHeight"))
                && (padding != null && padding.intValue() > 0))
        {
            ResponseWriter writer = context.getResponseWriter();
            boolean async = ConvertUtils.isTrue(attributes.get("async"));
            boolean useCache = ConvertUtils.isTrue(attributes.get("clientSideCache"));
            int bufferChunk = ConvertUtils.intValue(attributes.get("bufferChunk"), 0);
            int bufferMax = ConvertUtils.intValue(attributes.get("bufferMax"), 0);
            // This condition is the negation of writeCache's, so exactly one hidden tbody precedes
            // the padding body: either writeCache's or the empty one written here.
            if (!async || !useCache || bufferChunk >= 1 || bufferMax <= 0)
            {
                writer.startElement("tbody", table);
                writer.writeAttribute("style", "display:none;", null);
                writer.endElement("tbody");
            }

            List<List<UIColumn>> matrix = TableUtils.getColumnMatrix(context, table);
            List<UIColumn> primary = matrix.get(0);
            // The colspan counts every primary column in the first matrix row.
            String colspan = String.valueOf(primary.size());

            writer.startElement("tbody", table);
            int l = padding.intValue();
            for (int i = 0; i < l; i++)
            {
                writer.startElement("tr", table);
                writer.writeAttribute("class", "caf-empty", null);
                writer.startElement("td", table);
                writer.writeAttribute("colspan", colspan, null);
                writer.writeText("\u00A0", null); // &nbsp;
                writer.endElement("td");
                writer.endElement("tr");
            }
            writer.endElement("tbody");
        }
    }

    /**
     * Column classes are matched by position to UIColumn children only; other children are
     * skipped. With "a,b" and three columns, the third column loses its styleClass. Any styleClass
     * already set on a column is overwritten or removed on each encode.
     */
    protected void assignColumnCss(FacesContext context, UIData table)
    {
        // Assign column css classes.
        String columnClasses = ConvertUtils.toString(table.getAttributes().get("columnClasses"));
        List<String> columnCss = Arrays.asList(columnClasses.split(","));
        // String.split returns at least one element, so this list is never empty. A value with no
        // comma goes wholly to the first column, and trailing empty pieces are dropped: "a,b,"
        // yields two classes.
        if (!columnCss.isEmpty())
        {
            List<UIComponent> children = table.getChildren();
            int columnIndex = 0;
            for (int i = 0; i < children.size(); i++)
            {
                Object o = children.get(i);
                if (o instanceof UIColumn)
                {
                    if (columnIndex < columnCss.size())
                    {
                        String css = columnCss.get(columnIndex++);
                        ((UIColumn)o).getAttributes().put("styleClass", css);
                    }
                    else
                    {
                        ((UIColumn)o).getAttributes().remove("styleClass");
                    }
                }
            }
        }
    }

    /**
     * Returns the first direct child that implements SelectRow, or null when there is none. Nested
     * components are not searched.
     */
    public SelectRow getSelectControl(FacesContext context, UIData table)
    {
        List<UIComponent> columns = table.getChildren();
        for (int i = 0; i < columns.size(); i++)
        {
            Object column = columns.get(i);
            if (column instanceof SelectRow)
            {
                return (SelectRow)column;
            }
        }
        return null;
    }

    /**
     * Returns false for a non-extended table or for a provider that does not implement
     * IFilterableTableContentProvider. Otherwise it returns the provider's own isFilterable
     * answer.
     */
    protected boolean isFilterable(FacesContext context, UIComponent component)
    {
        if (!(component instanceof IExtendedTable))
        {
            return false;
        }

        // Check whether the content provider supports filtering and is filterable.
        ITableContentProvider provider = ((IExtendedTable)component).getContentProvider();
        if (!(provider instanceof IFilterableTableContentProvider))
        {
            return false;
        }
        IFilterableTableContentProvider filterableProvider = (IFilterableTableContentProvider)provider;
        return filterableProvider.isFilterable();
    }

    /**
     * Matches greedy digits, then ">", then any remainder as the id, so "1>2>x" gives index 1 and
     * id "2>x". A value without leading digits does not match.
     */
    protected static final Pattern RE_MOVE_TOKENS = Pattern.compile("(\\d+)>(.*)");

    /**
     * Matches an optional sign followed by digits only: "20" and "-3" match, while "20px" and
     * "1.5" do not.
     */
    protected static final Pattern RE_INTEGER = Pattern.compile("[+-]?\\d+");
}
