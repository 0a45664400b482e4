/*
 * Renders a DataList as an ol or ul with one li per row, filling the hooks of the table renderer
 * it extends. encodeChildren walks the visible window of rows and stores how many rows were left
 * unfilled in the request map under the list id plus "__table_padding". writePadding reads that
 * entry to emit empty filler items for fixed-height lists. The header hook writes a hidden
 * template row. writeCache writes hidden rows before and after the window, plus a script that maps
 * row indices to client ids. Subclasses change the output through writeListItem,
 * writeListItemContent, getItemTagName and getCSSClassForLayout.
 */
package com.talrero.caf.faces.render.html.list;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.html.DataList;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.table.TableRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
* This is the Faces renderer for the SimpleListRenderer.
*/
@ClientSideModel(function = "CAF.List.Model",
                 base = "wm_cafshared",
                 scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/list.js",
                                             library = "controls/standard/list"))
public class SimpleListRenderer extends TableRenderer
{
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
  {
    "style",
    "title"
  };

  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES =
  {
  };

  /**
   * Finds a run of non-comma characters followed by a comma or the end. The first match is the
   * first row class, so "odd,even" gives "odd".
   */
  protected static final Pattern FIRST_ROW_CLASS = Pattern.compile("[^,]+(?=,|$)");

  public void encodeChildren(FacesContext context, UIComponent component) throws IOException
  {
    // Non-DataList or unrendered components produce no rows and store no padding entry.
    if (!(component instanceof DataList) || !component.isRendered())
    {
      return;
    }

    DataList list = (DataList)component;

    int first = list.getFirst();
    int rows = list.getRows();
    boolean refill = TableUtils.isRefill(context, component);
    // On a refill, the window comes from the __refill_first and __refill_rows attributes, falling
    // back to the component's own values when those are absent.
    if (refill)
    {
      first = ConvertUtils.intValue(component.getAttributes().get("__refill_first"), first);
      rows = ConvertUtils.intValue(component.getAttributes().get("__refill_rows"), rows);
    }
    // A row count below 1 means no limit: the loop then stops only at the first missing row, and
    // the padding stored is 0.
    boolean unlimited = rows < 1;
    if (rows < 1)
    {
      rows = Integer.MAX_VALUE;
    }

    // With the row index at -1, getClientId gives the list's own id rather than a row id.
    // writePadding does the same, so both build the same request-map key.
    list.setRowIndex(-1);
    String id = list.getClientId(context);

    // Probes the first row of the window; if it is missing, the whole window counts as padding.
    list.setRowIndex(first);
    if (list.isRowAvailable())
    {
      String rowClasses = ConvertUtils.toString(component.getAttributes().get("rowClasses"));
      StringTokenizer tokenizer = new StringTokenizer(rowClasses, ",");
      List<String> rowCss = new ArrayList<String>();
      // With no row classes, a single empty entry keeps the modulo below from dividing by zero.
      if (!tokenizer.hasMoreTokens())
      {
        rowCss.add("");
      }
      else
      {
        while (tokenizer.hasMoreElements())
        {
          rowCss.add(tokenizer.nextToken());
        }
      }

      int index;
      // After the loop, index is the number of rows written. For example, first 20, rows 10 and
      // only 26 rows in the model writes rows 20..25, leaves index 6 and stores padding 4.
      for (index = 0; index < rows; index++)
      {
        list.setRowIndex(index + first);
        if (!list.isRowAvailable())
        {
          break;
        }
        // Classes cycle by position within the window, not by absolute row: with "odd,even", the
        // first row written is always "odd".
        String css = rowCss.get(index % rowCss.size());
        writeListItem(context, list, css);
      }
      // The padding is the count of rows not written; with an unlimited rows value there is no
      // padding.
      context.getExternalContext().getRequestMap().put(id + "__table_padding", new Integer(unlimited ? 0 : rows - index));
    }
    else // Write padding and leave
    {
      context.getExternalContext().getRequestMap().put(id + "__table_padding", new Integer(unlimited ? 0 : rows));
    }
  }

  protected void writeTableCaption(FacesContext context, UIData table) throws IOException
  {
    return; // TODO: Resolve how to render caption here...
  }

  /**
   * The layout class is prefixed with styleClass, so styleClass "x" with layout "separated" gives
   * "x caf-list-separated". An empty result writes no class attribute.
   */
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    Map<String, Object> attributes = component.getAttributes();
    String css = getCSSClassForLayout(context, (DataList)component);
    Object styleClass = attributes.get("styleClass");
    if (styleClass != null)
    {
      css = css != null ? (styleClass + " " + css) : styleClass.toString();
    }
    if (!ConvertUtils.isEmpty(css))
    {
      writer.writeAttribute("class", css, null);
    }
  }

  protected void writeTableStart(FacesContext context, UIComponent component) throws IOException
  {
    DataList list = (DataList)component;
    ResponseWriter writer = context.getResponseWriter();
    writer.writeText("\n", null);
    // Only layout "ul" gives a ul; every other layout, including "ol", gives an ol. writeTableEnd
    // uses the same test, so the tags match.
    writer.startElement("ul".equals(list.getLayout()) ? "ul" : "ol", component);
    writeTableAttributes(context, component);
  }

  protected void writeTableEnd(FacesContext context, UIComponent component) throws IOException
  {
    DataList list = (DataList)component;
    ResponseWriter writer = context.getResponseWriter();
    writer.endElement("ul".equals(list.getLayout()) ? "ul" : "ol");
    writer.writeText("\n", null);
  }

  protected void writeTableAttributes(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    writer.writeAttribute("id", id, null);
    writeCSSClasses(context, component);
    writeCustomTableAttributes(context, component);
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }

  /**
   * The header slot is used to emit the hidden template row before the data rows.
   */
  protected void writeTableHeader(FacesContext context, UIData table) throws IOException
  {
    writeTableTemplate(context, table);
    return;
  }

  protected void writeTableFooter(FacesContext context, UIData table) throws IOException
  {
    return; // TODO: Resolve how to render footer here...
  }

  /**
   * The marker text is appended straight after the superclass's output, so it continues what the
   * superclass writes. The marker is quoted with JSUtils.quote. Nothing is added for a
   * non-DataList.
   */
  protected void writeTableData(FacesContext context, UIData table) throws IOException
  {
    super.writeTableData(context, table);
    if (!(table instanceof DataList))
    {
      return;
    }
    DataList list = (DataList)table;
    ResponseWriter writer = context.getResponseWriter();
    writer.writeText(", ", null);
    writer.writeText("marker:'", null);
    writer.writeText(JSUtils.quote(list.getMarker()), null);
    writer.writeText("'", null);
  }

  /**
   * Writes a hidden cache of rows around the visible window. This happens only when not refilling,
   * async and clientSideCache are true, bufferChunk is below 1, and bufferMax is positive.
   */
  protected void writeCache(FacesContext context, UIData table) throws IOException
  {
    Map<String, Object> attributes = table.getAttributes();
    if (TableUtils.isRefill(context, table))
    {
      return;
    }

    boolean async = ConvertUtils.isTrue(attributes.get("async"));
    boolean useCache = ConvertUtils.isTrue(attributes.get("clientSideCache"));
    int bufferChunk = ConvertUtils.intValue(attributes.get("bufferChunk"), 0);
    int bufferMax = ConvertUtils.intValue(attributes.get("bufferMax"), 0);
    if (!async || !useCache || bufferChunk >= 1 || bufferMax <= 0)
    {
      return;
    }

    // Records the client id of each cached row by absolute row index. The map is a HashMap, so the
    // script's entries follow hash order, not row order.
    Map<Integer, String> indexToId = new HashMap<Integer, String>(64);
    DataList list = (DataList)table;
    table.setRowIndex(-1);
    String id = table.getClientId(context);
    // TODO: Support row selection with buffering!
    String rowClasses = ConvertUtils.toString(table.getAttributes().get("rowClasses"));
    StringTokenizer tokenizer = new StringTokenizer(rowClasses, ",");
    // Only the first row class is applied to every cached row.
    String rowClass = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement(getItemTagName(), list);
    writer.writeAttribute("id", id + ":__row__cache", null);
    writer.writeAttribute("style", "display:none;", null);
    writer.startElement("ol", list);
    writer.writeAttribute("id", id + "__cache", null);
    int tableFirst = table.getFirst();
    int tableRows = table.getRows();
    // Caches up to bufferMax rows just before the window. For example, first 30 and bufferMax 20
    // caches rows 10..29. With first 5, the start clamps to 0 and only rows 0..4 are cached, so
    // visible rows are never duplicated.
    if (tableFirst > 0) // First rows
    {
      int first = tableFirst - bufferMax;
      int rows = bufferMax;
      if (first < 0)
      {
        first = 0;
        rows = tableFirst; // Ensure we don't overlap!
      }
      for (int i = 0; i < rows; i++)
      {
        table.setRowIndex(i + first);
        if (!table.isRowAvailable())
        {
          break;
        }
        // Taken while the row index is set, so this is the row's own client id.
        indexToId.put(i + first, table.getClientId(context));
        writeListItem(context, list, rowClass);
      }
    }
    {
      { // Last rows
      // Caches up to bufferMax rows after the window, starting at first plus rows. For example,
      // first 30, rows 10 and bufferMax 20 gives rows 40..59, stopping early at the first missing
      // row.
      int first = tableFirst + tableRows;
      int rows = bufferMax;
      for (int i = 0; i < rows; i++)
      {
        table.setRowIndex(i + first);
        if (!table.isRowAvailable())
        {
          break;
        }
        indexToId.put(i + first, table.getClientId(context));
        writeListItem(context, list, rowClass);
      }
      }
    }
    writer.endElement("ol");
    writer.endElement(getItemTagName());
    writer.startElement("script", table);
    writer.writeAttribute("type", "text/javascript", null);
    // Emits a call such as CAF.Table.addCacheIndicies('id',{10:'rowId', 11:'rowId'}); with one key
    // per cached row.
    writer.writeText("CAF.Table.addCacheIndicies('", null);
    writer.writeText(id, null);
    writer.writeText("',{", null);
    Iterator<Map.Entry<Integer, String>> i = indexToId.entrySet().iterator();
    while (i.hasNext())
    {
      Map.Entry<Integer, String> entry = i.next();
      writer.writeText(String.valueOf(entry.getKey()), null);
      writer.writeText(":'", null);
      writer.writeText(String.valueOf(entry.getValue()), null);
      writer.writeText("'", null);
      if (i.hasNext())
      {
        writer.writeText(", ", null);
      }
    }
    writer.writeText("});", null);
    writer.endElement("script");
  }

  /**
   * Emits one empty li, holding a caf-content span with a non-breaking space, for each unfilled
   * row. This happens only when not refilling, fixedHeight is true, and encodeChildren stored a
   * positive padding for this list. Filler items are always li, whatever getItemTagName returns.
   */
  protected void writePadding(FacesContext context, UIData table) throws IOException
  {
    Map<String, Object> attributes = table.getAttributes();
    table.setRowIndex(-1);
    String id = table.getClientId(context);
    Integer padding = (Integer)context.getExternalContext().getRequestMap().get(id + "__table_padding");
    if (!TableUtils.isRefill(context, table) && ConvertUtils.isTrue(attributes.get("fixedHeight")) &&
        padding != null && padding.intValue() > 0)
    {
      ResponseWriter writer = context.getResponseWriter();
      int l = padding.intValue();
      for (int i = 0; i < l; i++)
      {
        writer.startElement("li", table);
        writer.writeAttribute("class", "caf-empty", null);
        writer.startElement("span", table);
        writer.writeAttribute("class", "caf-content", null);
        writer.writeText("\u00a0", null);
        writer.endElement("span");
        writer.endElement("li");
      }
    }
  }

  protected void writeTableTemplate(FacesContext context, UIData table) throws IOException
  {
    if (!(table instanceof DataList))
    {
      return;
    }
    DataList list = (DataList)table;
    // When the list cannot template a row, no template is written.
    if (!list.getCanTemplateRow())
    {
      return;
    }
    // The list is switched to its template row before the id is read, so the id and content below
    // come from that row state.
    list.setTemplateRow();
    // TODO: Support row selection with client side template!
    String id = table.getClientId(context);
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement(getItemTagName(), table);
    writer.writeAttribute("id", id, null);
    writer.writeAttribute("style", "display:none;", null); // Ensure browser does RTR!
    String rowClasses = ConvertUtils.toString(table.getAttributes().get("rowClasses"));
    // The template takes only the first row class; with no match, no class attribute is written.
    Matcher matcher = FIRST_ROW_CLASS.matcher(rowClasses);
    if (matcher.find())
    {
      writer.writeAttribute("class", matcher.group(), null);
    }
    writeListItemContent(context, list);
    writer.endElement(getItemTagName());
    // Resets to no current row so later rendering does not start from the template state.
    list.setRowIndex(-1);
  }

  protected void writeListItem(FacesContext context, DataList list, String rowCss) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("li", list);
    String clientId = list.getClientId(context);
    writer.writeAttribute("id", clientId, null);
    // The class is the row class, then selectedRowClass for a selected row, then customRowClass.
    // For example, "odd", "sel" and "c" give "odd sel c".
    StringBuffer css = new StringBuffer(64).append(rowCss != null ? rowCss : "");
    if (list.isSelected())
    {
      String selectedRowClass = ConvertUtils.toString(list.getAttributes().get("selectedRowClass"));
      if (!ConvertUtils.isEmpty(selectedRowClass))
      {
        css.append(css.length() > 0 ? " " : "").append(selectedRowClass);
      }
    }
    String customRowClass = ConvertUtils.toString(list.getAttributes().get("customRowClass"));
    if (!ConvertUtils.isEmpty(customRowClass))
    {
      css.append(" ").append(customRowClass);
    }
    if (css.length() > 0)
    {
      writer.writeAttribute("class", css, null);
    }
    writeRowStyle(context, list);
    // Separated layouts omit the marker on the first row of the window. A "decimal" marker writes
    // the 1-based absolute row number, so row index 4 gives "5.". Any other marker is written with
    // write, which emits the text as-is.
    boolean separated = list.getLayout().indexOf("separated") != -1;
    int rowIndex = list.getRowIndex();
    int first = list.getFirst();
    if (!separated || rowIndex != first)
    {
      String marker = list.getMarker();
      if ("decimal".equals(marker))
      {
        int index = list.getRowIndex() + 1;
        writer.writeText(index + ".", null);
      }
      else
      {
        writer.write(list.getMarker());
      }
    }
    writeListItemContent(context, list);
    writer.endElement("li");
  }

  /**
   * Wraps the content in a caf-content span padded with spaces. Children are rendered only when
   * the list has a child, and that first child is treated as the column whose children are
   * rendered in order.
   */
  protected void writeListItemContent(FacesContext context, DataList list) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("span", list);
    writer.writeAttribute("class", "caf-content", null);
    writer.writeText(" ", null); // This ensures widget does not shimmy when empty text or markup.
    if (list.getChildCount() > 0)
    {
      // NB: First child must be a column...
      UIComponent column = list.getChildren().get(0);
      List<UIComponent> children = column.getChildren();
      for (int i = 0; i < children.size(); i++)
      {
        UIComponent child = children.get(i);
        renderComponent(context, child);
      }
    }
    writer.writeText(" ", null); // This ensures widget does not shimmy when empty text or markup.
    writer.endElement("span");
  }

  // Work out the class name based on the appearance and behavior attributes
  protected String getCSSClassForLayout(FacesContext context, DataList list)
  {
    String type = list.getLayout();
    // Layouts "ol" and "ul" get no extra class; any other layout gets "caf-list-" plus the layout,
    // so "separated" gives "caf-list-separated".
    return !type.equals("ol") && !type.equals("ul") ? "caf-list-" + type : "";
  }

  /**
   * Tag used for the hidden template and cache wrappers; RawListRenderer overrides it to "span".
   */
  protected String getItemTagName()
  {
    return "li";
  }
}
