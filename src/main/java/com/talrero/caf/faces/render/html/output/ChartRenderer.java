/*
 * Renders a Chart data component as HTML. An outer table places a chart drawing area (canvas,
 * blank image and image map) beside, above or below a legend table, depending on the legend
 * location. A hidden table of the actual data rows follows, then script tags that load the chart
 * scripts and build a per-chart JavaScript data object and Chart instance. encodeChildren sets
 * that order. writeMap must run before writeInit, because it stores the label column index in the
 * component's transient state and getChartInitDataAsObject reads it from there. Bar-chart widths
 * come from row and data-column counts, and decode lists the available row ids for update.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.command.html.AsyncCommandLink;
import com.talrero.caf.faces.component.output.Chart;
import com.talrero.caf.faces.component.output.ChartDataColumn;
import com.talrero.caf.faces.component.output.ChartLabelColumn;
import com.talrero.caf.faces.component.standard.HtmlCommandLink;
import com.talrero.caf.faces.component.standard.HtmlOutputLink;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ChartRenderer extends BaseHtmlRenderer {

    /**
     * Paths to the chart scripts and stylesheet. writeScripts and writeCssLink turn them into full
     * URLs with URLUtils.createSharedResourceURL.
     */
    protected static final String SCRIPT_EXCANVAS = "/ui/js/pie/excanvas.js";
    protected static final String SCRIPT_PIE = "/ui/js/pie/piechart.js";
    protected static final String CSS_PIE = "/ui/css/piechart.css";
    public static final String SCRIPT_ONCLICK_HANDLE_DISABLED = "return false;";

    /**
     * The three pieces writeArea joins around a link client id and its parameter object, giving an
     * href such as javascript:;CAF.model("f:link").go({'k':'v'});.
     */
    public static final String SCRIPT_GO_1 = ";CAF.model(\"";
    public static final String SCRIPT_GO_2 = "\").go(";
    public static final String SCRIPT_GO_3 = ");";

    // TABLE
    private static final String HTML_TABLE = "TABLE";
    private static final String HTML_TR = "TR";
    private static final String HTML_TD = "TD";
    private static final String HTML_TH = "TH";
    private static final String HTML_TBODY = "TBODY";
    private static final String HTML_THEAD = "THEAD";
    private static final String HTML_DIV = "div";
    private static final String HTML_SCRIPT = "script";
    private static final String NEW_LINE = "\n";

    // HTML ATTRIBUTES
    private static final String HTML_STYLE_ATTRIBUTE = "style";
    private static final String HTML_ONCLICK_ATTRIBUTE = "onclick";
    private static final String HTML_ID_ATTRIBUTE = "id";
    private static final String HTML_CLASS_ATTRIBUTE = "class";

    //values

    private static final String CHART_TYPE_PIE = "pie";
    private static final String CHART_TYPE_BAR = "bar";

    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {"onclick"};

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        // Components that are not UIData, and unrendered ones, produce no output at all.
        if (!(component instanceof UIData) || !component.isRendered()) {
            return;
        }

        super.encodeBegin(context, component);
    }

    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        if (!(component instanceof UIData) || !component.isRendered()) {
            return;
        }

        // Any UIData that reaches this point is cast to Chart, so this renderer only supports
        // Chart components.
        Chart chartTable = (Chart) component;
        Map<String, Object> attributes = getComponentAttributes(context, component);

        ResponseWriter writer = context.getResponseWriter();

        // The location is compared without regard to case. Right and left give one row of three
        // cells. Any other value gives two stacked rows: with top the legend comes first, and
        // otherwise the chart comes first, so bottom is the default.
        boolean isRightOrLeft = chartTable.getLegendLocation().equalsIgnoreCase("right")
                || chartTable.getLegendLocation().equalsIgnoreCase("left");


        writer.writeText(NEW_LINE, null);
        writer.startElement(HTML_TABLE, component);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "padding: 10px 10px 10px 10px;", null);
        Object onclick = attributes.get(HTML_ONCLICK_ATTRIBUTE);
        // A user onclick runs and is then followed by return false, which cancels the default
        // action. Without a user onclick the handler returns true.
        onclick = (onclick != null) ? onclick + ";return false" : "return true;";
        writer.writeAttribute(HTML_ONCLICK_ATTRIBUTE, onclick, null);


        if (isRightOrLeft) {
            writer.startElement(HTML_TR, component);
            writer.startElement(HTML_TD, component);

            if (chartTable.getLegendLocation().equalsIgnoreCase("right")) {
                // The height, width and valign attributes must be written while the TD is still
                // open and before writeWrapper starts its div, because element attributes cannot
                // follow child content.
                writeHeightWidth(context, component);
                writer.writeAttribute("valign", "top", null);
                writeWrapper(context, component);
            } else {
                // For a left legend the legend cell comes first. writeLegendContainerforChart sets
                // the align attribute on this TD before it opens its own table.
                writeLegendContainerforChart(context, component);
            }
            writer.endElement(HTML_TD);

            // An empty spacer cell, 5% wide, that separates the chart from the legend in the
            // side-by-side layouts.
            writer.startElement(HTML_TD, component);
            writer.writeAttribute("style", "width:5%", null);
            writer.endElement(HTML_TD);

            writer.startElement(HTML_TD, component);
            if (chartTable.getLegendLocation().equalsIgnoreCase("right")) {
                writeLegendContainerforChart(context, component);
            } else {
                writeHeightWidth(context, component);
                writer.writeAttribute("valign", "top", null);
                writeWrapper(context, component);
            }
            writer.endElement(HTML_TD);
            writer.endElement(HTML_TR);
        } else {
            writer.startElement(HTML_TR, component);
            writer.startElement(HTML_TD, component);
            if (chartTable.getLegendLocation().equalsIgnoreCase("top")) {
                writeLegendContainerforChart(context, component);
            } else {
                writeHeightWidth(context, component);
                writer.writeAttribute("valign", "top", null);
                writeWrapper(context, component);
            }
            writer.endElement(HTML_TD);
            writer.endElement(HTML_TR);

            writer.startElement(HTML_TR, component);
            writer.startElement(HTML_TD, component);
            if (chartTable.getLegendLocation().equalsIgnoreCase("top")) {
                writeHeightWidth(context, component);
                writer.writeAttribute("valign", "top", null);
                writeWrapper(context, component);
            } else {
                writeLegendContainerforChart(context, component);
            }
            writer.endElement(HTML_TD);



            writer.endElement(HTML_TR);
        }

        // Row that holds the real data table, hidden with display:none. For the side-by-side
        // layout it spans the three cells written above.
        writer.startElement(HTML_TR, component);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "display:none;", null);
        if (isRightOrLeft) {
            writer.writeAttribute("colspan", "3", null);
        }
        writer.startElement(HTML_TD, component);
        int first = chartTable.getFirst();
        int rows = chartTable.getRows();
        // When the table is being refilled, the first row and row count come from the
        // __refill_first and __refill_rows attributes, and the component's own values are passed
        // to intValue as fallbacks.
        boolean refill = TableUtils.isRefill(context, component);
        if (refill) {
            first = ConvertUtils.intValue(component.getAttributes().get("__refill_first"), first);
            rows = ConvertUtils.intValue(component.getAttributes().get("__refill_rows"), rows);
        }
        // Clearing the row index before asking for the client id gives the chart's base id.
        // Per-row client ids carry a __row suffix, which writeArea later strips off.
        chartTable.setRowIndex(-1);
        String id = chartTable.getClientId(context);

        // Moving to the first row lets isRowAvailable below tell whether there is any data before
        // the TBODY is filled.
        chartTable.setRowIndex(first);
        writer.startElement(HTML_TABLE, chartTable);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, id + ":__data", null);
        writeTableHeader(context, chartTable);


        // A row count below 1 means no limit. The loop then ends at the first row that is not
        // available.
        if (rows < 1) {
            rows = Integer.MAX_VALUE;
        }
        writer.startElement(HTML_TBODY, chartTable);
        if (chartTable.isRowAvailable()) {

            String rowClasses = ConvertUtils.toString(component.getAttributes().get("rowClasses"));
            List rowCss = Collections.list(new StringTokenizer(rowClasses, ","));
            if (rowCss.isEmpty()) {
                rowCss.add("");
            }

            // Each pass uses the absolute row index first + index. For example, first=10 and
            // rows=5 visit rows 10 to 14, or fewer if the data ends sooner.
            for (int index = 0; index < rows; index++) {
                chartTable.setRowIndex(index + first);

                if (!chartTable.isRowAvailable()) {
                    break;
                }

                writeTableRow(context, chartTable, rowClasses);
            } // end of for loop

        }
        writer.endElement(HTML_TBODY);
        writer.endElement(HTML_TABLE);

        writer.endElement(HTML_TD);
        writer.endElement(HTML_TR);

        writer.endElement(HTML_TABLE);

        // The script loaders are written before the init script. The init script defers creating
        // the Chart with Event.waitUntilLoaded.
        writeScripts(context, component);
        writeInit(context, component);


    }

    /**
     * Writes the THEAD. It has an optional full-width row for the table's header facet, then a row
     * of column headers with the id <clientId>:__headers. Only the first row of the column matrix
     * (the primary columns) is used, and colspan is their count, so three primary columns give
     * "3".
     */
    protected void writeTableHeader(FacesContext context, UIData table) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        List matrix = TableUtils.getColumnMatrix(context, table);
        List primary = (List) matrix.get(0);
        String colspan = String.valueOf(primary.size());
        String id = table.getClientId(context);
        UIComponent header = table.getHeader();
        writer.startElement(HTML_THEAD, table);
        if (header != null) {
            writer.startElement(HTML_TR, table);
            // Use header class for the table header specifically
            Object headerClass = table.getAttributes().get("headerClass");
            if (headerClass != null) {
                writer.writeAttribute(HTML_CLASS_ATTRIBUTE, headerClass, null);
            }
            writer.startElement(HTML_TH, table);
            writer.writeAttribute("scope", "colgroup", null);
            writer.writeAttribute("colspan", colspan, null);
            renderComponent(context, header);
            writer.endElement(HTML_TH);
            writer.endElement(HTML_TR);
        }

        writer.startElement(HTML_TR, table);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, id + ":__headers", null);
        String css = "portlet-section-header";
        // A column matrix with more than one row adds the caf-continued class to the header row.
        if (matrix.size() > 1) {
            css = css + " caf-continued";
        }
        writer.writeAttribute(HTML_CLASS_ATTRIBUTE, css, null);
        // The header row is always written, so its id exists, but it is hidden when no primary
        // column has a header facet.
        if (!hasHeader(primary)) {
            writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "display:none;", null);
        }
        for (int i = 0; i < primary.size(); i++) {
            UIColumn column = (UIColumn) primary.get(i);
            // Extended columns encode their own header cell. Plain UIColumns use encodeHeader
            // below.
            if (column instanceof IExtendedColumn) {
                ((IExtendedColumn) column).encodeHeader(context);
            } else {
                encodeHeader(context, column);
            }
        }

        writer.endElement(HTML_TR);

        writer.endElement(HTML_THEAD);
    }

    /**
     * Returns true at the first column that has a header facet. An empty list returns false.
     */
    protected boolean hasHeader(List columns) {
        for (int i = 0; i < columns.size(); i++) {
            UIColumn column = (UIColumn) columns.get(i);
            UIComponent header = column.getHeader();
            if (header != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one TH for a plain column. Its id is the column client id passed through
     * convertClientId. The column's parent must be a UIData.
     */
    protected void encodeHeader(FacesContext context, UIColumn column) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(HTML_TH, column);
        String id = convertClientId(context, column.getClientId(context));
        writer.writeAttribute(HTML_ID_ATTRIBUTE, id, null);
        // scope="col" is written only when the table has no secondary columns. With secondary
        // columns, encodeColumn links body cells to headers through a headers attribute instead.
        if (!TableUtils.hasSecondaryColumns(context, (UIData) column.getParent())) {
            writer.writeAttribute("scope", "col", null);
        }
        Object cssClassAttr = column.getAttributes().get("styleClass");
        if (cssClassAttr != null) {
            writer.writeAttribute(HTML_CLASS_ATTRIBUTE, cssClassAttr, "styleClass");
        }
        // rowspan must be an Integer or absent, because any other type fails the cast. It is
        // written only when it is greater than 1.
        Integer rowspan = (Integer) column.getAttributes().get("rowspan");
        if (rowspan != null && rowspan.intValue() > 1) {
            writer.writeAttribute("rowspan", rowspan, null);
        }
        UIComponent header = column.getHeader();
        if (header != null) {
            renderComponent(context, header);
        }

        writer.endElement(HTML_TH);
    }

    /**
     * Writes one TR for the current row. The TR id is the table client id at the current row
     * index, which includes the row suffix, so every row gets its own id. Extended columns render
     * themselves as components, and other columns go through encodeColumn.
     */
    protected void writeTableRow(FacesContext context, UIData table, String rowCss) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        List matrix = TableUtils.getColumnMatrix(context, table);
        List primary = (List) matrix.get(0);

        writer.startElement(HTML_TR, table);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, table.getClientId(context), null);


        for (int i = 0; i < primary.size(); i++) {
            UIColumn column = (UIColumn) primary.get(i);
            if (column instanceof IExtendedColumn) {
                renderComponent(context, column);
            } else {
                encodeColumn(context, column);
            }
        }

        writer.endElement(HTML_TR);
    }

    /**
     * Writes one TD for a plain column and renders the column's children into it in list order.
     */
    protected void encodeColumn(FacesContext context, UIColumn column) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement(HTML_TD, column);
        // With secondary columns, the cell points at its column header through the headers
        // attribute, which matches the id encodeHeader writes.
        if (TableUtils.hasSecondaryColumns(context, (UIData) column.getParent())) {
            writer.writeAttribute("headers", column.getClientId(context), null);
        }
        Object cssClassAttr = column.getAttributes().get("styleClass");
        if (cssClassAttr != null) {
            writer.writeAttribute(HTML_CLASS_ATTRIBUTE, cssClassAttr, "styleClass");
        }
        Integer rowspan = (Integer) column.getAttributes().get("rowspan");
        if (rowspan != null && rowspan.intValue() > 1) {
            writer.writeAttribute("rowspan", rowspan, null);
        }
        List<UIComponent> children = column.getChildren();
        for (int i = 0; i < children.size(); i++) {
            UIComponent child = children.get(i);
            renderComponent(context, child);
        }

        writer.endElement(HTML_TD);
    }

    /**
     * Writes the legend table. For any series other than "column", there is one entry per
     * available row, counted from row 0 (not from getFirst) and capped at getRows(). For column
     * series, there is one entry per primary column. Entry i has an icon div <clientId>icon-i and
     * a hidden label div <clientId>label-i. writeArea's mouse handlers highlight the cells around
     * these two divs.
     */
    private void writeLegendContainerforChart(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Chart chart = (Chart) component;
        int rows = chart.getRows();
        int index = 0;
        boolean isTopOrBottom = chart.getLegendLocation().equalsIgnoreCase("top") || chart.getLegendLocation().equalsIgnoreCase("bottom");
        List matrix = TableUtils.getColumnMatrix(context, chart);
        List primary = (List) matrix.get(0);

        // The probe stops at the first missing row, so index ends up as the count of available
        // rows. With getRows() of 0 the count is 0.
        if (!chart.getSeries().equalsIgnoreCase("column")) {
            for (; index < rows; index++) {
                chart.setRowIndex(index);
                if (!chart.isRowAvailable()) {
                    break;
                }
            }


        } else {
            index = primary.size();
        }
        // The probe moves the row index, so it is cleared again. This keeps the getClientId calls
        // below returning the base id that writeArea rebuilds.
        chart.setRowIndex(-1);


        // This align is written onto the TD the caller left open, so it must come before the
        // nested table starts.
        if (isTopOrBottom) {
            writer.writeAttribute("align", "center", null);
        } else if (chart.getLegendLocation().equalsIgnoreCase("left")) {
            writer.writeAttribute("align", "right", null);
        }
        writer.startElement(HTML_TABLE, component);
        // Top and bottom put every entry side by side in a single row. Left and right give each
        // entry its own row.
        if (isTopOrBottom) {
            writer.startElement(HTML_TR, component);
        }

        for (int i = 0; i < index; i++) {
            if (!isTopOrBottom) {
                writer.startElement(HTML_TR, component);
            }
            writer.startElement(HTML_TD, component);
            writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "width:10px;", null);
            writeIcons(context, component, i);
            writer.endElement(HTML_TD);
            writer.startElement(HTML_TD, component);
            writer.startElement(HTML_DIV, component);
            writer.writeAttribute(HTML_ID_ATTRIBUTE, component.getClientId(context) + "label-" + i, null);
            writer.writeAttribute(HTML_CLASS_ATTRIBUTE, chart.getLegendStyleClass(), null);
            writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "visibility:hidden;", null);
            writer.endElement(HTML_DIV);

            writer.endElement(HTML_TD);
            if (!isTopOrBottom) {
                writer.endElement(HTML_TR);
            }
        }

        if (isTopOrBottom) {
            writer.endElement(HTML_TR);
        }
        writer.endElement(HTML_TABLE);
    }

    /**
     * Writes a 10x10px div with the id <clientId>icon-<row>, which is the legend swatch writeArea
     * refers to.
     */
    protected void writeIcons(FacesContext context, UIComponent component, int row) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(HTML_DIV, component);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "width:10px;height:10px;", null);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, component.getClientId(context) + "icon-" + row, null);
        writer.endElement(HTML_DIV);

    }

    /**
     * Writes a relatively positioned div, with both its id and its class set to
     * <clientId>pieChartWrapper. Its three absolutely positioned children, the canvas, the blank
     * image and the map, all sit at its top-left corner, so they overlap.
     */
    protected void writeWrapper(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(HTML_DIV, component);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, component.getClientId(context) + "pieChartWrapper", null);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "padding-left:5pt;position:relative;left:0;top:0;", null);
        writer.writeAttribute(HTML_CLASS_ATTRIBUTE, component.getClientId(context) + "pieChartWrapper", null);
        writeCanvas(context, component);
        writeImage(context, component);
        writeMap(context, component);
        writer.endElement(HTML_DIV);
    }

    /**
     * Writes a blank image of the same size placed over the canvas. Its usemap
     * #pieChartMap<clientId> matches the name writeMap gives the map, so mouse events on the image
     * go to the map's areas.
     */
    private void writeImage(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("img", component);
        writer.writeAttribute("src", "/wm_cafshared/ui/img/blank.gif", null);
        writer.writeAttribute("alt", "", null);
        writeHeightWidth(context, component);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "position:absolute;left:0;top:0;", null);
        writer.writeAttribute("usemap", "#pieChartMap" + component.getClientId(context), null);
        writer.endElement("img");

    }

    /**
     * Writes height and width onto whatever element is open. A pie chart is square: both values
     * are the larger of width and height, so width 300 and height 200 give 300 by 300. A bar chart
     * keeps its height and takes its width from getCalculatedWidth.
     */
    private void writeHeightWidth(FacesContext context, UIComponent component) throws IOException {
        Chart chart = (Chart) component;
        String width = chart.getWidth();
        String height = chart.getHeight();

        ResponseWriter writer = context.getResponseWriter();
        if (chart.getType().equalsIgnoreCase(CHART_TYPE_PIE)) {
            // Integer.parseInt throws NumberFormatException here if the width or height of a pie
            // chart is not a plain integer.
            writer.writeAttribute("height", Integer.parseInt(width) > Integer.parseInt(height) ? width : height, null);
        } else {
            writer.writeAttribute("height", height, null);
        }

        writer.writeAttribute("width", getCalculatedWidth(context, component), null);
    }

    /**
     * Returns the width to use. For a pie chart, this is the larger of width and height. For a bar
     * chart, it is the declared width if that is larger than the width the bars need, and
     * otherwise the needed width. Any other type returns the declared width unchanged.
     */
    protected String getCalculatedWidth(FacesContext context, UIComponent component) {
        Chart chart = (Chart) component;
        String width = chart.getWidth();
        String height = chart.getHeight();
        if (chart.getType().equalsIgnoreCase(CHART_TYPE_PIE)) {
            return (Integer.parseInt(width) > Integer.parseInt(height) ? width : height);
        } else if (chart.getType().equalsIgnoreCase(CHART_TYPE_BAR)) {
            //get the Total width.
            int[] mat = getNumberOfRowsandCols(context, chart);

            double totalwidth = 0;

            // Row series count a gap between data columns, and any other series count a gap
            // between rows. For example, row series with 4 rows, 3 data columns, bar width 10, bar
            // padding 25 and padding 5 give 2*25 + 12*10 + 5*2 = 180.
            if (chart.getSeries().equalsIgnoreCase("row")) {
                totalwidth = ((mat[1] - 1) * getBarPadding(context, chart))   //number of gap between data 				
                        + ((mat[0] * mat[1]) * getBarWidth(context, chart))//toatl number fo data items          
                        + ((Integer.parseInt(chart.getPadding()) * 2)); //total padding.
            } else {
                totalwidth = ((mat[0] - 1) * getBarPadding(context, chart))   //number of gap between data 				
                        + ((mat[0] * mat[1]) * getBarWidth(context, chart))//toatl number fo data items          
                        + ((Integer.parseInt(chart.getPadding()) * 2)); //total padding.
            }



            // An empty width is returned as it is. A computed width is returned as a double
            // string, so 180 becomes "180.0".
            if (!(StringTools.isEmpty(width))) {
                return (Double.parseDouble(width) > totalwidth ? width : "" + totalwidth);
            }
        }
        return width;
    }

    /**
     * Returns {available rows, data columns}. Rows are counted from row 0 up to getRows(),
     * stopping at the first missing row. Columns are the ChartDataColumns among the primary
     * columns. The row index is left where the probe stopped, so callers reset it when they need
     * the base id.
     */
    protected int[] getNumberOfRowsandCols(FacesContext context, Chart chart) {
        //get number of rows.
        int rows = chart.getRows();
        int index = 0;
        for (; index < rows; index++) {
            chart.setRowIndex(index);

            if (!chart.isRowAvailable()) {
                break;
            }

        }
        rows = index;
        //getcolumns.
        int cols = 0;
        List matrix = TableUtils.getColumnMatrix(context, chart);
        List primary = (List) matrix.get(0);

        Iterator it = primary.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof ChartDataColumn) {
                cols++;
            }
        }


        return new int[]{rows, cols};
    }

    /**
     * Writes the canvas, with the id <clientId>canvas, at the same size as the image and the map
     * and stacked at the wrapper's corner.
     */
    protected void writeCanvas(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("canvas", component);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, component.getClientId(context) + "canvas", null);
        writeHeightWidth(context, component);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "position:absolute;left:0;top:0;", null);
        writer.endElement("canvas");

    }

    /**
     * Writes the image map named pieChartMap<clientId>. For each available row from getFirst(), it
     * writes one area per ChartDataColumn in every row of the column matrix. For example, 3 rows
     * with 2 data columns give 6 areas, with column numbers 1 and 2 in each row.
     */
    private void writeMap(FacesContext context, UIComponent component) throws IOException {
        Chart chart = (Chart) component;
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("Map", component);
        writer.writeAttribute(HTML_ID_ATTRIBUTE, "pieChartMap" + component.getClientId(context), null);
        writeHeightWidth(context, component);
        writer.writeAttribute("name", "pieChartMap" + component.getClientId(context), null);
        writer.writeAttribute(HTML_STYLE_ATTRIBUTE, "position:absolute;left:0;top:0;", null);
        writer.writeAttribute(HTML_CLASS_ATTRIBUTE, "pieChartMap", null);
        int first = chart.getFirst();
        int rows = chart.getRows();
        int index = 0;
        // This is reset on every render, so a label column from an earlier render does not carry
        // over. If there is no ChartLabelColumn, -1 is sent to the client. It is kept on the
        // component for getChartInitDataAsObject, as the renderer is shared by all requests.
        int chartLabelColumnIndex = -1;
        // index is relative to first, and the row index set on the chart is index + first.
        // writeArea receives the relative index, so area ids and legend ids count from 0.
        for (; index < rows; index++) {
            chart.setRowIndex(index + first);

            if (!chart.isRowAvailable()) {
                break;
            }
            List matrix = TableUtils.getColumnMatrix(context, ((UIData) component));
            // The column count restarts at 1 for each data row and counts only data columns, so
            // label and other columns do not shift the numbering.
            int columncount = 1;
            for (int i = 0; i < matrix.size(); i++) {

                List primary = (List) matrix.get(i);
                for (int j = 0; j < primary.size(); j++) {
                    Object column = primary.get(j);
                    if (column instanceof ChartDataColumn) {
                        ChartDataColumn chartDataColumn = (ChartDataColumn) column;
                        writeArea(context, component, columncount, index, chartDataColumn);
                        columncount++;

                    } else if (column instanceof ChartLabelColumn) {
                        // Only the position within its matrix row is recorded. If several label
                        // columns exist, the last one found wins.
                        chartLabelColumnIndex = j;
                    }


                }


            }


        }
        component.getTransientStateHelper().putTransient("chartLabelColumnIndex", chartLabelColumnIndex);


        writer.endElement("Map");


    }

    /**
     * Writes one map area for data column colIndex (1-based) of relative row index. The chart's
     * row index must already be set, because both ids are cut from the row-specific client id. For
     * the client id f:chart:__row2, index 2 and colIndex 1, the area id is f:chart:__row2area1-2
     * and chartID is f:chart.
     */
    private void writeArea(FacesContext context, UIComponent component, int colIndex, int index, ChartDataColumn chartDataColumn) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("area", component);
        String areaID = component.getClientId(context);
        areaID = areaID.substring(0, areaID.lastIndexOf("__row") + "__row".length());
        areaID = areaID + index + "area" + colIndex + "-" + index;
        String chartID = component.getClientId(context);
        // substring throws StringIndexOutOfBoundsException if the client id has no ":__row", which
        // is why writeMap calls this only with a row index set.
        chartID = chartID.substring(0, chartID.lastIndexOf(":__row"));

        Chart chart = (Chart) component;
        int chartIndex;
        // The legend entry to highlight is chosen by series. Column series have one entry per data
        // column (colIndex - 1, zero-based), and other series have one per row. These indexes
        // match the ids from writeLegendContainerforChart.
        if (chart.getSeries().equalsIgnoreCase("column")) {
            chartIndex = colIndex - 1;
        } else {
            chartIndex = index;
        }

        String iconID = chartID + "icon-" + chartIndex;
        String labelID = chartID + "label-" + chartIndex;




        writer.writeAttribute(HTML_ID_ATTRIBUTE, areaID, null);
        // This calls the per-chart "mychart" variable that writeInit assigns, named after the
        // chart's client id.
        String s = "JavaScript:mychart" + chartID.replaceAll(":", "_") + ".handleAreaMouseOver(" + index + "," + colIndex + ");";
        if (chart.isShowLegend()) {
            // With a legend shown, hovering also colours the parent cells of the matching icon and
            // label divs, and mouse-out sets them back to transparent.
            s = s + "$('" + iconID + "').up().setStyle({background:'#FFFF00'});$('" + labelID + "').up().setStyle({background:'#FFFF99'});";
        }
        writer.writeAttribute("onMouseOver", s, null);
        s = "JavaScript:mychart" + chartID.replaceAll(":", "_") + ".handleAreaMouseOut(" + index + "," + colIndex + ");";
        if (chart.isShowLegend()) {
            s = s + "$('" + iconID + "').up().setStyle({background:'transparent'});$('" + labelID + "').up().setStyle({background:'transparent'});";
        }
        writer.writeAttribute("onMouseOut", s, null);


        // Command links get an href that posts through CAF.model(id).go(...) with their
        // UIParameter values. An HtmlOutputLink contributes its value as the href only when the
        // value is not null.
        List<UIComponent> l = chartDataColumn.getChildren();
        for (UIComponent child : l) {
            if (child instanceof HtmlCommandLink) {
                HtmlCommandLink link = (HtmlCommandLink) child;
                StringBuffer b = new StringBuffer(256);
                b.append("javascript:");
                b.append(SCRIPT_GO_1).append(link.getClientId(context)).append(SCRIPT_GO_2);
                addParametersToOnclick(context, link, b);
                b.append(SCRIPT_GO_3);
                writer.writeAttribute("href", b.toString(), null);
            } else if (child instanceof AsyncCommandLink) {
                AsyncCommandLink link = (AsyncCommandLink) child;
                StringBuffer sb = new StringBuffer(256);
                sb.append("javascript:");
                sb.append(SCRIPT_GO_1).append(link.getClientId(context)).append(SCRIPT_GO_2);
                addParametersToOnclick(context, link, sb);
                sb.append(SCRIPT_GO_3);
                writer.writeAttribute("href", sb.toString(), null);
            } else if (child instanceof HtmlOutputLink) {
                HtmlOutputLink link = (HtmlOutputLink) child;
                if (link.getValue() != null) {
                    writer.writeAttribute("href", link.getValue(), null);
                }
            }
        }

        Map<?, ?> attributes = getComponentAttributes(context, chartDataColumn);
        Object onclick = attributes.get(HTML_ONCLICK_ATTRIBUTE);
        // A column onclick also gives the area a pointer cursor.
        if (onclick!= null){
            writer.writeAttribute("style","cursor:pointer;", null);
        }
        // cancelBubble stops the click from reaching the outer table's onclick. A column onclick
        // then returns false, and without one the handler returns true.
        onclick= onclick!= null ? onclick+ ";event.cancelBubble=true;return false": "event.cancelBubble=true;return true;";
        writer.writeAttribute(HTML_ONCLICK_ATTRIBUTE, onclick, null);
        writer.writeAttribute("title", chartDataColumn.getTooltip(), null);
        writer.writeAttribute("coords", "0,0,0,0", null);

        writer.endElement("area");



    }

    /**
     * Appends a JavaScript object literal built from the component's parameters, each name and
     * value escaped with JSUtils.quote, such as {'id':'42','mode':'edit'}. With no parameters
     * nothing is appended, so go() is called with no argument.
     */
    private void addParametersToOnclick(FacesContext context, UIComponent component, StringBuffer onclick) throws IOException {
        List<?> parameters = getParameters(context, component);
        if (!parameters.isEmpty()) {
            onclick.append("{");
            for (int i = 0; i < parameters.size(); i++) {
                UIParameter parameter = (UIParameter) parameters.get(i);
                String name = parameter.getName();
                Object value = parameter.getValue();

                String stringValue = getStringValue(context, parameter, value);
                if (i > 0) {
                    onclick.append(",");
                }
                onclick.append("'").append(JSUtils.quote(name)).
                        append("'").append(":").append("'").
                        append(JSUtils.quote(stringValue)).
                        append("'");
            }
            onclick.append("}");
        }
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // encodeEnd checks only whether the component is rendered, not whether it is a UIData. The
        // stylesheet link is written after the base end.
        if (!component.isRendered()) {
            return;
        }
        super.encodeEnd(context, component);
        writeCssLink(context, component);

    }

    protected void writeCssLink(FacesContext context, UIComponent component) throws IOException {

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("link", component);
        writer.writeAttribute("rel", "stylesheet", null);
        writer.writeAttribute("type", "text/css", null);
        writer.writeAttribute("media", "all", null);
        writer.writeAttribute("href", URLUtils.createSharedResourceURL(context, ChartRenderer.CSS_PIE), null);
        writer.endElement("link");

    }

    /**
     * Writes two script elements that pass the shared URLs to CAF.inlineScript, first the canvas
     * support script and then the chart script. The URLs go through writeText, so the writer
     * escapes them.
     */
    protected void writeScripts(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement(HTML_SCRIPT, component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("CAF.inlineScript('", null);
        writer.writeText(URLUtils.createSharedResourceURL(context, SCRIPT_EXCANVAS), null);
        writer.writeText("');", null);
        writer.endElement(HTML_SCRIPT);

        writer.startElement(HTML_SCRIPT, component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("CAF.inlineScript('", null);
        writer.writeText(URLUtils.createSharedResourceURL(context, SCRIPT_PIE), null);
        writer.writeText("');", null);
        writer.endElement(HTML_SCRIPT);



    }

    /**
     * Builds the data object text first, which reads the label column index stored by writeMap and
     * can move the row index. It then clears the row index so the variable names use the base
     * client id. The output declares mychart<id> at once, so area handlers can name it, and
     * assigns new Chart(chartDataObject<id>) when Event.waitUntilLoaded fires.
     */
    protected void writeInit(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement(HTML_SCRIPT, component);
        writer.writeAttribute("type", "text/javascript", null);
        String initData = getChartInitDataAsObject(context, component);
        ((UIData) component).setRowIndex(-1);
        String chartVar = "mychart" + component.getClientId(context).replaceAll(":", "_");
        writer.writeText("\nvar " + chartVar + " ;" + initData + "Event.waitUntilLoaded(function() {" + chartVar + " = new Chart(", null);
        writer.writeText("chartDataObject" + component.getClientId(context).replaceAll(":", "_"), null);
        writer.writeText(")});", null);
        writer.writeText(getPortletResizeHandleScript(context, component), null);
        writer.endElement(HTML_SCRIPT);
    }

    private String getPortletResizeHandleScript(FacesContext context, UIComponent component) {
        StringBuffer buf = new StringBuffer();
        return buf.toString();
    }

    /**
     * Builds JavaScript statements that fill chartDataObject<id>, where the colons in the client
     * id become underscores: f:chart gives chartDataObjectf_chart. Most values are quoted strings,
     * including isColumnSeries and showLegend, which become 'true' or 'false'. padding and
     * numberofGridLines are written unquoted, and rowColors is an array literal.
     */
    protected String getChartInitDataAsObject(FacesContext context, UIComponent component) {
        Chart chart = (Chart) component;

        StringBuffer buf = new StringBuffer();
        chart.setRowIndex(-1);
        String chartId = component.getClientId(context);
        String objName = "chartDataObject" + chartId.replaceAll(":", "_");
        buf.append("\nvar " + objName + " = {};");
        buf.append("\n" + objName + ".width ='" + JSUtils.quote(getCalculatedWidth(context, component)) + "';");
        buf.append("\n" + objName + ".height ='" + JSUtils.quote(chart.getHeight()) + "';");
        buf.append("\n" + objName + ".chartData = '" + JSUtils.quote(chartId) + "';");
        buf.append("\n" + objName + ".chartType = '" + JSUtils.quote(chart.getType()) + "';");
        buf.append("\n" + objName + ".isColumnSeries = '" + String.valueOf(chart.getSeries().equalsIgnoreCase("column")) + "';");
        buf.append("\n" + objName + ".colors = '" + JSUtils.quote(chart.getColor()) + "';");
        buf.append("\n" + objName + ".showLegend = '" + JSUtils.quote(chart.isShowLegend() + "") + "';");
        // Falls back to -1 when writeMap stored no label column index in this render.
        buf.append("\n" + objName + ".labelColumnIndex = '" + JSUtils.quote(chart.getTransientStateHelper().getTransient("chartLabelColumnIndex", -1) + "") + "';");
        buf.append("\n" + objName + ".padding = " + JSUtils.quote(chart.getPadding() + "") + ";");        
        buf.append("\n" + objName + ".numberofGridLines = " + JSUtils.quote(chart.getNumberofGridLines() + "") + ";");
        buf.append("\n" + objName + ".gridStyle = '" + JSUtils.quote(chart.getGridStyle()) + "';");
        buf.append("\n" + objName + ".gridColor = '" + JSUtils.quote(chart.getGridColor()) + "';");
        buf.append("\n" + objName + ".barWidth = '" + JSUtils.quote(getBarWidth(context, chart) + "") + "';");
        buf.append("\n" + objName + ".barPadding = '" + JSUtils.quote(getBarPadding(context, chart) + "") + "';");
        buf.append("\n" + objName + ".rowColors = " + getRowColors(context, chart) + ";");        

        return buf.toString();

    }

    /**
     * Turns rowColors into a JavaScript array literal. The string "red,#00f" gives ['red','#00f'].
     * A List contributes only its String elements. The length check drops the trailing comma, so
     * an empty input gives []. Any other value, including null, yields an empty string.
     */
    private String getRowColors(FacesContext context, Chart chart) {
        Object o = chart.getRowColors();
        StringBuffer retValue = new StringBuffer();

        if (o instanceof String) {
            StringTokenizer tokens = new StringTokenizer((String) o, ",");
            retValue.append("[");
            while (tokens.hasMoreTokens()) {
                retValue.append("'" + tokens.nextToken() + "',");
            }

            if(retValue.length() > 1){
                retValue.deleteCharAt(retValue.length()-1);
            }
            retValue.append("]");

        } else if (o instanceof List) {
            List l = (List) o;
            retValue.append("[");
            for (Object object : l) {
                if (object instanceof String) {
                    retValue.append("'" + object.toString() + "',");
                }
            }
            if(retValue.length() > 1){
                retValue.deleteCharAt(retValue.length()-1);
            }
            retValue.append("]");
        }
       
        return retValue.toString();

    }

    /**
     * Returns the bar width in pixels, with 10 as the default. "5%" of width 400 gives 20. An
     * empty value is derived by getCalculatedBarWidth, and other values are parsed as numbers. On
     * NumberFormatException, the last value assigned before the failure is kept.
     */
    protected double getBarWidth(FacesContext context, Chart chart) {
        double retValue = 10;
        String bw = chart.getBarWidth();

        try {
            if (bw.endsWith("%")) {
                retValue = Double.parseDouble(bw.substring(0, bw.lastIndexOf("%")));
                retValue = retValue / 100;
                retValue = retValue * Double.parseDouble(chart.getWidth());
            } else if (bw.equalsIgnoreCase("")) {
                retValue = getCalculatedBarWidth(context, chart);
            } else {
                retValue = Double.parseDouble(bw);
            }
        } catch (java.lang.NumberFormatException e) {
        }

        return retValue;

    }

    /**
     * Works like getBarWidth, but the default is 25 and an empty value becomes twice the
     * calculated bar width.
     */
    protected double getBarPadding(FacesContext context, Chart chart) {
        double retValue = 25;
        String barPadding = chart.getBarPadding();

        try {

            if (barPadding.endsWith("%")) {
                retValue = Double.parseDouble(barPadding.substring(0, barPadding.lastIndexOf("%")));
                retValue = retValue / 100;
                retValue = retValue * Double.parseDouble(chart.getWidth());
            } else if (barPadding.equalsIgnoreCase("")) {
                retValue = getCalculatedBarWidth(context, chart) * 2;
            } else {
                retValue = Double.parseDouble(barPadding);
            }
        } catch (java.lang.NumberFormatException e) {
        }

        return retValue;

    }

    /**
     * Divides the width inside the padding by the number of bars plus two gap units for each gap
     * between groups, using integer division. Width 400 with padding 10 gives 380. A row series
     * with 4 rows and 3 data columns gives 2*2 + 12 = 16, so 380/16 = 23. A zero divisor returns
     * the whole 380, and parse failures propagate to the caller.
     */
    private double getCalculatedBarWidth(FacesContext context, Chart chart) {

        int[] n = getNumberOfRowsandCols(context, chart);
        int calculatedBarWidth = (Integer.parseInt(chart.getWidth()) - (Integer.parseInt(chart.getPadding()) * 2));
        int divisor = 0;
        if (chart.getSeries().equalsIgnoreCase("column")) {
            divisor = (n[0] - 1);//number of padding
            divisor = divisor * 2;//padding is after value and before value
            divisor = divisor + (n[1] * n[0]); //divisor is number of padding + number of values in row
        } else {
            divisor = (n[1] - 1);//number of padding
            divisor = divisor * 2;//padding is after value and before value
            divisor = divisor + (n[1] * n[0]); //divisor is number of padding + number of values in row
        }
        if (divisor != 0) {
            calculatedBarWidth = calculatedBarWidth / divisor;
        }
        return calculatedBarWidth;


    }

    @Override
    public void decode(FacesContext context, UIComponent component) {
        super.decode(context, component);
        Chart chartTable = (Chart) component;


        int rows = chartTable.getRows();
        List<String> updateRows = new ArrayList<String>(rows);
        int index;

        for (index = 0; index < rows; index++) {
            chartTable.setRowIndex(index);

            if (!chartTable.isRowAvailable()) {
                break;
            }
            updateRows.add(index, "__row" + index);
        }

        String[] update = updateRows.toArray(new String[updateRows.size()]);
        chartTable.setRowsToUpdate(update);
    }
}
