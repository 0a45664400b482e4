/*
 * Renders a text summary of which rows of a UIData table are shown (first, last and total), inside
 * a span whose id is the component's client id. encodeBegin opens the outer span and, through
 * startTotal, an inner __primary element holding the formatted message. encodeEnd closes that
 * element with endTotal, writes the hidden jump box with writeJumper, closes the outer span and
 * emits scripts. startTotal stores the row count it works out under the attribute
 * _calculatedRowCount, which writeScripts later passes to the client-side table, so startTotal
 * must run before writeScripts in the same render.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.DataPager;
import com.talrero.caf.faces.component.tree.DataTree;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a component used for displaying messages about how many records are being displayed
 * within a data component.
 * <p/>
 * Attributes that control the messages are <br/>
 * 1. standardMsg - The message to be used when there is actual data being shown. <br/>
 * 2. emptyMsg - The message to be shown when the table is empty. <br/>
 * 3. unknownTotalMsg - The message to be shown when the number of rows is unknown. <br/>
 * 4. atEndMsg - The message to be shown when the first and last shown row are the same. <br/>
 * 5. beyondEndMsg - The message to be shown when the first row is beyond the number of rows. <br/>
 */
@ClientSideModel(function = "CAF.DataTotal.Model", base = "wm_cafshared",
        scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/pager.js", library = "controls/standard/pager"))
public class DataTotalRenderer extends BaseDataPagerRenderer
{
    protected static final int EVL = 666666666;
    protected static final Pattern FIND_EVL = Pattern.compile(String.valueOf(EVL));
    protected static final String REPLACE_EVL = "@pageSize@";
    protected static final int EVL2 = 777777777;
    protected static final Pattern FIND_EVL2 = Pattern.compile(String.valueOf(EVL2));
    protected static final String REPLACE_EVL2 = "@firstRow@";

    /**
     * {@inheritDoc}
     */
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException
    {
        // encodeEnd repeats this same check, so that it closes the tags opened here.
        if (component instanceof DataPager && component.isRendered())
        {
            super.encodeBegin(context, component);

            ResponseWriter writer = context.getResponseWriter();
            String id = component.getClientId(context);
            writer.startElement("span", component);
            writer.writeAttribute("id", id, null);

            writeModelAttribute(context, component);

            // startTotal leaves its __primary element open; anything rendered before encodeEnd
            // lands inside it, after the message.
            startTotal(context, component);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        if (component instanceof DataPager && component.isRendered())
        {
            super.encodeEnd(context, component);

            // Closing __primary here makes the jump box its sibling inside the outer span rather
            // than its child.
            endTotal(context, component);

            writeJumper(context, component);

            ResponseWriter writer = context.getResponseWriter();
            writer.endElement("span");

            writeScripts(context, component);
        }
    }

    /**
     * Opens the __primary element and writes the summary message into it. The element is an a that
     * shows the jump box when the changePageSize attribute is true, and a span otherwise.
     */
    public void startTotal(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        DataPager pager = (DataPager) component;

        String id = component.getClientId(context);

        boolean pageSizeLink = ConvertUtils.isTrue(
                component.getAttributes().get("changePageSize")
        );
        if (pageSizeLink)
        {
            writer.startElement("a", component);
            writer.writeURIAttribute("href", "javascript:CAF.model('" + id + "').showJump();", null);
            writer.writeAttribute("title",
                    ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.jump.description"),
                    null
            );
        }
        else
        {
            writer.startElement("span", component);
        }
        writer.writeAttribute("id", id + "__primary", null);

        // Clears any count left from an earlier render, so that the null-data path below leaves
        // nothing stale for writeScripts.
        component.getAttributes().remove("_calculatedRowCount");

        UIData data = pager.getData();
        if (data == null)
        {
            // With no table, the total of 0 selects the empty message.
            writeMessage(context, pager, 0, 0, 0, false);
            return;
        }
        boolean isTree = data instanceof DataTree;

        // first and last are one-based and inclusive: getFirst 20 with 10 rows per page gives 21
        // to 30, and a total of 25 then trims last to 25.
        int first = data.getFirst() + 1;
        int rows = data.getRows();
        int totalCount = data.getRowCount();
        // A page size of 0 or less means every row is shown, so last equals the total.
        int last = rows > 0 ? first + rows - 1 : totalCount;
        if (totalCount == 0)
        {
            first = 0;
            last = 0;
        }
        else if (totalCount > 0)
        {
            if (last > totalCount) last = totalCount;
        }
        else
        {
            // Unknown total: the loop walks the rows from index first - 1 up to last, with no
            // limit when paging is off, and takes the first missing index as both total and last.
            // Example: first 1, 10 per page, four rows present: index 4 is missing, giving 1 to 4
            // of 4. Starting at index 30 with only 30 rows gives last 30, below first 31, which
            // selects the beyond-end message.
            if (rows < 1) last = Integer.MAX_VALUE;
            try
            {
                for (int i = first - 1; i < last; i++)
                {
                    data.setRowIndex(i);
                    if (!data.isRowAvailable())
                    {
                        totalCount = last = i;
                        break;
                    }
                }
            }
            finally
            {
                // Runs even when the walk throws, so the table is never left positioned on a row.
                data.setRowIndex(-1);
            }
            // If every row up to last was present, totalCount stays negative unless the table now
            // reports a positive count.
            int totalNow = data.getRowCount();
            if (totalNow > 0)
            {
                totalCount = totalNow;
            }
        }

        // Stored even when the count is still negative; writeScripts sends whatever value is
        // stored here.
        component.getAttributes().put("_calculatedRowCount", new Integer(totalCount));
        writeMessage(context, pager, first, last, totalCount, isTree);
    }

    /**
     * Must see the same changePageSize value that startTotal saw, so that it closes the matching a
     * or span.
     */
    public void endTotal(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        boolean pageSizeLink = ConvertUtils.isTrue(
                component.getAttributes().get("changePageSize")
        );
        if (pageSizeLink)
        {
            writer.endElement("a");
        }
        else
        {
            writer.endElement("span");
        }
    }

    /**
     * Registers the summary with the client. It passes the table id, its own id and five JS-quoted
     * messages in the order standard, empty, atEnd, beyondEnd, unknownTotal. Each message is the
     * component attribute or, when that is empty, the localized default; the standard and unknown
     * defaults use tree variants when the data is a DataTree.
     */
    public void writeScripts(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();

        DataPager pager = (DataPager) component;
        UIData data = pager.getData();
        if (data == null) { return; }
        boolean isTree = data instanceof DataTree;

        String tableId = data.getClientId(context);
        String id = component.getClientId(context);

        writer.startElement("script", component);
        writer.writeText("CAF.DataTotal.registerAddRemoveListener('", null);
        writer.writeText(tableId, null);
        writer.writeText("','", null);
        writer.writeText(id, null);
        writer.writeText("','", null);
        String msg = (String) pager.getAttributes().get("standardMsg");
        if (ConvertUtils.isEmpty(msg))
        {
            if (isTree)
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.tree.standardMsg");
            }
            else
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.standardMsg");
            }
        }
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("','", null);
        msg = (String) pager.getAttributes().get("emptyMsg");
        if (ConvertUtils.isEmpty(msg))
        {
            msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.emptyMsg");
        }
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("','", null);
        msg = (String) pager.getAttributes().get("atEndMsg");
        if (ConvertUtils.isEmpty(msg))
        {
            msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.atEndMsg");
        }
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("','", null);
        msg = (String) pager.getAttributes().get("beyondEndMsg");
        if (ConvertUtils.isEmpty(msg))
        {
            msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.beyondEndMsg");
        }
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("','", null);
        msg = (String) pager.getAttributes().get("unknownTotalMsg");
        if (ConvertUtils.isEmpty(msg))
        {
            if (isTree)
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.tree.unknownTotalMsg");
            }
            else
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.unknownTotalMsg");
            }
        }
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("');", null);
        Integer calculatedRowCount = (Integer)
                component.getAttributes().get("_calculatedRowCount");
        // Present only when startTotal ran with a table in this render; the assignment is deferred
        // through Event.waitUntilLoaded and skipped when no element has the table's id.
        if (calculatedRowCount != null)
        {
            // pass the row count calculated on the server to the client-side table
            writer.writeText("Event.waitUntilLoaded(function(){var m=$('", null);
            writer.writeText(tableId, null);
            writer.writeText("'); if (m) m.rowCount=", null);
            writer.writeText(calculatedRowCount, null);
            writer.writeText(";});", null);
        }
        writer.endElement("script");
    }

    /**
     * Picks one message by checking, in this order: zero total (empty), first past last or past a
     * positive total (beyondEnd), unknown total (unknownTotal), a single row (atEnd), and
     * otherwise standard. A non-empty component attribute wins over the localized default.
     * Example: 21, 25, 25 gives standard; 25, 25, 25 gives atEnd.
     */
    protected void writeMessage(
            FacesContext context,
            DataPager pager,
            int first, int last, int total,
            boolean isTree)
        throws IOException
    {
        String msg = null;
        if (total == 0)
        {
            msg = (String) pager.getAttributes().get("emptyMsg");
            if (ConvertUtils.isEmpty(msg))
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.emptyMsg");
            }
        }
        else if (first > last || (first > total && total > 0))
        {
            msg = (String) pager.getAttributes().get("beyondEndMsg");
            if (ConvertUtils.isEmpty(msg))
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.beyondEndMsg");
            }
        }
        else if (total < 0)
        {
            msg = (String) pager.getAttributes().get("unknownTotalMsg");
            if (ConvertUtils.isEmpty(msg))
            {
                if (isTree)
                {
                    msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.tree.unknownTotalMsg");
                }
                else
                {
                    msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.unknownTotalMsg");
                }
            }
        }
        else if (first == last)
        {
            msg = (String) pager.getAttributes().get("atEndMsg");
            if (ConvertUtils.isEmpty(msg))
            {
                msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.atEndMsg");
            }
        }
        else
        {
            msg = (String) pager.getAttributes().get("standardMsg");
            if (ConvertUtils.isEmpty(msg))
            {
                if (isTree)
                {
                    msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.tree.standardMsg");
                }
                else
                {
                    msg = ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.standardMsg");
                }
            }
        }
        // Arguments {0}, {1} and {2} are first, last and total, formatted by
        // java.text.MessageFormat in the response locale. Numbers therefore follow that locale's
        // number format, and a literal apostrophe in a custom message must be doubled.
        Locale locale = ContextUtils.getResponseLocale(context);
        MessageFormat formatter = new MessageFormat(msg, locale);
        Object[] args = new Object[]{new Integer(first), new Integer(last), new Integer(total)};
        msg = formatter.format(args, new StringBuffer(), null).toString();

        ResponseWriter writer = context.getResponseWriter();
        // Written through writeText, so the formatted message goes out as escaped text, not
        // markup.
        writer.writeText(msg, null);
    }

    /**
     * Writes the hidden jump box, whose input and button reach the client model by this
     * component's id. It then writes a script that merges the wildcard link and the table's client
     * id into the outer span. Nothing is written when there is no table.
     */
    public void writeJumper(FacesContext context, UIComponent component) throws IOException
    {
        DataPager pager = (DataPager) component;
        UIData data = pager.getData();
        if (data == null) { return; }

        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("span", component);
        writer.writeAttribute("id", id + "__jump", null);
        writer.writeAttribute("style", "display:none;", null);
        writer.startElement("label", component);
        writer.writeAttribute("id", id + "__jump__label", null);
        writer.writeAttribute("for", id + "__jump__input", null);
        writer.writeText(
                ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.jump.label"),
                null
        );
        writer.endElement("label");
        writer.writeText(" ", null);
        writer.startElement("input", component);
        writer.writeAttribute("id", id + "__jump__input", null);
        writer.writeAttribute("class", "input2", null);
        writer.writeAttribute("onkeypress",
                "return CAF.model('" + id + "').keypress(event);", null);
        writer.endElement("input");
        writer.startElement("button", component);
        writer.writeAttribute("id", id + "__jump__btn", null);
        writer.writeAttribute("type", "button", null);
        writer.writeAttribute("onclick", "return CAF.model('" + id + "').jump();", null);
        writer.writeText(ContextUtils.localizeMessage("render.html.table.DataTotalRenderer.go"), null);
        writer.endElement("button");
        writer.endElement("span");

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("Object.extend($('",null);
        writer.writeText(id,null);
        writer.writeText("'),{",null);
        writer.writeText("link:'",null);
        writer.writeText(JSUtils.quote(getWildcardLink(context, pager)),null);
        writer.writeText("'",null);
        writer.writeText(",",null);
        writer.writeText("'for':'",null);
        writer.writeText(data.getClientId(context),null);
        writer.writeText("'",null);
        writer.writeText("});",null);
        writer.endElement("script");
    }

    protected String getWildcardLink(FacesContext context, DataPager dp)
    {
        String rowsParamName = dp.getRowsParamName();
        String href = null;
        if (rowsParamName != null)
        {
            href = getRestfulLink(context, dp, EVL2, EVL, null);
        }
        else
        {
            href = getFormPagingLink(context, dp, EVL2, EVL, null);
        }
        if (ConvertUtils.isEmpty(href)) return "";
        Matcher matcher = FIND_EVL.matcher(href);
        // Returns an empty string when the page-size digits are missing, even if the first-row
        // digits are present. When only the page-size digits appear, the result carries @pageSize@
        // alone.
        if (matcher.find())
        {
            String value = matcher.replaceAll(REPLACE_EVL);
            matcher = FIND_EVL2.matcher(value);
            if (matcher.find())
            {
                value = matcher.replaceAll(REPLACE_EVL2);
            }
            return value;
        }
        else
        {
            return "";
        }
    }
}
