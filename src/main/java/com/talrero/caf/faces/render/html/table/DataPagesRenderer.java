/*
 * Renders a pager that lists numbered page links for a UIData table, inside a span whose id is the
 * component's client id. encodeEnd opens that span, fills it through writePages, closes it, and
 * then writeScripts registers the pager with client-side script. writePages asks
 * calculatePageRange which page numbers to list around the current page, builds each href with
 * getIndexedLink, and builds a jump-link pattern with getWildcardLink. After the links come a
 * hidden jump box and a script that attaches that pattern and the table's client id to the outer
 * span.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.DataPages;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a component used for navigating through "pages" of tabular data. It
 * requires a reference to a data component.
 */
@ClientSideModel(function = "CAF.DataPages.Model", base = "wm_cafshared",
        scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/pager.js", library = "controls/standard/pager"))
public class DataPagesRenderer extends BaseDataPagerRenderer
{
    /**
     * This number is passed as the row index when a link is built, so its digits can be found
     * again in the resulting href; see getWildcardLink.
     */
    protected static final int EVL = 666666666;
    protected static final Pattern FIND_EVL = Pattern.compile(String.valueOf(EVL));
    /**
     * Token written into the href wherever FIND_EVL matches; the resulting pattern goes to the
     * client as the jump link.
     */
    protected static final String REPLACE_EVL = "@index@";

    /**
     * {@inheritDoc}
     */
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        // Components of any other type, or components that are not rendered, produce no output at
        // all, not even the super class's end output.
        if (component instanceof DataPages && component.isRendered())
        {
            // super.encodeEnd runs before the span is opened, so its output comes ahead of the
            // pager markup.
            super.encodeEnd(context, component);
            ResponseWriter writer = context.getResponseWriter();

            DataPages dp = (DataPages) component;
            String id = component.getClientId(context);
            writer.startElement("span", component);
            writer.writeAttribute("id", id, null);

            // Must run while the span's start tag is still open for attributes, after the id and
            // before any child element is started.
            writeModelAttribute(context, component);

            writePages(context, dp);

            writer.endElement("span");

            // Scripts are written after the span is closed; writeScripts writes nothing when no
            // table is referenced.
            writeScripts(context, component);
        }
    }

    protected void writePages(FacesContext context, DataPages dp) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        UIData table = dp.getData();
        // A missing table, or a negative row count (unknown total), leaves the outer span empty.
        if (table == null) { return; }
        int rowCount = table.getRowCount();
        if (rowCount < 0) { return; }

        int first = table.getFirst();
        int rows = table.getRows();

        // Pages are shown only when paging is on and the rows overflow one page, e.g. 25 rows at
        // 10 per page. showAlways forces output even with a page size of 0; in that case
        // calculatePageRange returns all zeros and a lone current page "1" is written.
        if ((rows >= 1 && rowCount > rows) || dp.isShowAlways())
        {
            String id = dp.getClientId(context);

            PageRange range = calculatePageRange(first, rows, rowCount, dp.getMaxPages());
            // Computed once and reused by both ellipses and by the script block at the end.
            String wildcardLink = getWildcardLink(context, dp);
            writer.startElement("span", dp);
            writer.writeAttribute("id", id + "__primary", null);
            // When the window does not start at the first page, a link to page 1 (row offset 0) is
            // written, followed by an ellipsis.
            if (range.firstPage > 0)
            {
                String href = getIndexedLink(context, dp, 0);
                writer.writeText(" ", null);
                writer.startElement("a", dp);
                writer.writeAttribute("href", href, null);
                writer.writeText("1", null);
                writer.endElement("a");
                writer.writeText(" ", null);
                writer.writeText(" ", null);
                // The ellipsis is a link that opens the jump box only when a wildcard link could
                // be built; otherwise it is plain text in a span.
                String tag = !ConvertUtils.isEmpty(wildcardLink) ? "a" : "span";
                writer.startElement(tag, dp);
                if (!ConvertUtils.isEmpty(wildcardLink))
                {
                    writer.writeAttribute("href", "javascript:CAF.model('" + id + "').showJump();", null);
                }
                writer.writeText(ContextUtils.localizeMessage("render.html.table.DataPagesRenderer.ellipsis"), null);
                writer.endElement(tag);
                writer.writeText(" ", null);
            }
            // Page indices are zero based: labels add one, and each href uses the page's first
            // row, i * rows. For example, index 4 at 10 rows per page reads "5" and links to row
            // 40.
            for (int i = range.firstPage; i <= range.lastPage; i++)
            {
                if (i == range.currentPage)
                {
                    writer.writeText(" ", null);
                    writer.startElement("span", dp);
                    writer.writeAttribute("class", "caf-current", null);
                    writer.writeText(String.valueOf(i + 1), null);
                    writer.endElement("span");
                    writer.writeText(" ", null);
                }
                else
                {
                    String href = getIndexedLink(context, dp, i * rows);
                    writer.writeText(" ", null);
                    writer.startElement("a", dp);
                    writer.writeAttribute("href", href, null);
                    writer.writeText(String.valueOf(i + 1), null);
                    writer.endElement("a");
                    writer.writeText(" ", null);
                }
            }
            // Mirror of the leading block: when the window stops before the last page, an ellipsis
            // and a link to the last page follow, the link starting at row (totalPages - 1) *
            // rows.
            if (range.lastPage < range.totalPages - 1)
            {
                writer.writeText(" ", null);
                String tag = !ConvertUtils.isEmpty(wildcardLink) ? "a" : "span";
                writer.startElement(tag, dp);
                if (!ConvertUtils.isEmpty(wildcardLink))
                {
                    writer.writeAttribute("href", "javascript:CAF.model('" + id + "').showJump();", null);
                }
                writer.writeText(ContextUtils.localizeMessage("render.html.table.DataPagesRenderer.ellipsis"), null);
                writer.endElement(tag);
                writer.writeText(" ", null);
                String href = getIndexedLink(context, dp, (range.totalPages - 1) * rows);
                writer.writeText(" ", null);
                writer.startElement("a", dp);
                writer.writeAttribute("href", href, null);
                writer.writeText(String.valueOf(range.totalPages), null);
                writer.endElement("a");
                writer.writeText(" ", null);
            }
            writer.endElement("span");

            // Hidden jump box whose ids add __jump suffixes to the client id; its handlers reach
            // the client model through CAF.model(id), and the label gets totalPages as its message
            // argument.
            writer.startElement("span", dp);
            writer.writeAttribute("id", id + "__jump", null);
            writer.writeAttribute("style", "display:none;", null);
            writer.startElement("label", dp);
            writer.writeAttribute("id", id + "__jump__label", null);
            writer.writeAttribute("for", id + "__jump__input", null);
            writer.writeText( ContextUtils.localizeMessage(
                    "render.html.table.DataPagesRenderer.jump",
                    new Object[] {new Integer(range.totalPages)}
            ), null);
            writer.endElement("label");
            writer.writeText(" ", null);
            writer.startElement("input", dp);
            writer.writeAttribute("id", id + "__jump__input", null);
            writer.writeAttribute("class", "input2", null);
            writer.writeAttribute("onkeypress",
                    "return CAF.model('" + id + "').keypress(event);", null);
            writer.endElement("input");
            writer.startElement("button", dp);
            writer.writeAttribute("type", "button", null);
            writer.writeAttribute("onclick", "return CAF.model('" + id + "').jump();", null);
            writer.writeText(ContextUtils.localizeMessage("render.html.table.DataPagesRenderer.go"), null);
            writer.endElement("button");
            writer.endElement("span");

            // Inline script that merges link (the JS-quoted wildcard pattern) and 'for' (the
            // table's client id) into the outer span element looked up by its id.
            writer.startElement("script", dp);
            writer.writeAttribute("type", "text/javascript", null);
            writer.writeText("Object.extend($('",null);
            writer.writeText(id,null);
            writer.writeText("'),{",null);
            writer.writeText("link:'",null);
            writer.writeText(JSUtils.quote(wildcardLink),null);
            writer.writeText("'",null);
            writer.writeText(",",null);
            writer.writeText("'for':'",null);
            writer.writeText(table.getClientId(context),null);
            writer.writeText("'",null);
            writer.writeText("});",null);
            writer.endElement("script");
        }
        return;
    }

    /**
     * Emits a call that registers this pager against the table's client id, passing showAlways,
     * maxPages and the jump and ellipsis messages. Here the jump message is localized without the
     * page-total argument that writePages supplies.
     */
    public void writeScripts(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        // Unchecked cast; encodeEnd calls this only after its DataPages instanceof check.
        DataPages pager = (DataPages) component;
        UIData data = pager.getData();
        if (data == null) { return; }

        String tableId = data.getClientId(context);
        String id = component.getClientId(context);

        writer.startElement("script", component);
        writer.writeText("CAF.DataPages.registerPagingListener('", null);
        writer.writeText(tableId, null);
        writer.writeText("','", null);
        writer.writeText(id, null);
        writer.writeText("',", null);
            writer.writeText(String.valueOf(pager.isShowAlways()), null);
        writer.writeText(",", null);
            writer.writeText(String.valueOf(pager.getMaxPages()), null);
        writer.writeText(",'", null);
        String msg = ContextUtils.localizeMessage("render.html.table.DataPagesRenderer.jump");
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("','", null);
        msg = ContextUtils.localizeMessage("render.html.table.DataPagesRenderer.ellipsis");
        writer.writeText(JSUtils.quote(msg), null);
        writer.writeText("');", null);
        writer.endElement("script");
    }

    /**
     * Picks the link style by whether the pager names a first-row parameter: a restful link when
     * it is set, a form paging link otherwise. index is the zero-based first row of the target
     * page.
     */
    protected String getIndexedLink(FacesContext context, DataPages dp, int index)
    {
        String firstParamName = dp.getFirstParamName();
        if (firstParamName != null)
        {
            return getRestfulLink(context, dp, index, -1, null);
        }
        else
        {
            return getFormPagingLink(context, dp, index, -1, null);
        }
    }

    protected String getWildcardLink(FacesContext context, DataPages dp)
    {
        String href = getIndexedLink(context, dp, EVL);
        Matcher matcher = FIND_EVL.matcher(href);
        if (matcher.find())
        {
            return matcher.replaceAll(REPLACE_EVL);
        }
        else
        {
            return "";
        }
    }

    /**
     * Computes the window of page numbers to list, in zero-based page indices. Example: 100 rows,
     * 10 per page, first 50 and maxPages 5 give totalPages 10, currentPage 5, half 1, firstPage 4
     * and lastPage 6, so pages 5 to 7 are listed between "1 ..." and "... 10".
     */
    protected PageRange calculatePageRange(int first, int rows, int rowCount, int maxPages)
    {
        PageRange r = new PageRange();
        // A page size or row count below 1 returns a range of all zeros.
        if (rows < 1 || rowCount < 1) return r;
        // Ceiling division: 25 rows at 10 per page gives (24 / 10) + 1 = 3 pages.
        r.totalPages = ((rowCount - 1) / rows) + 1;
        r.currentPage = first / rows;
        r.firstPage = 0;
        r.lastPage = r.totalPages - 1;
        // Get maxPages number of available pages
        if (r.totalPages > maxPages)
        {
            // use 1 less than half of maxPages
            final int half = maxPages / 2 - 1;
            // The window runs half pages after the current page and half pages before it, plus one
            // more before it when maxPages is even. For example, maxPages 6 gives current - 3 to
            // current + 2, and maxPages 5 gives current - 1 to current + 1.
            r.firstPage = r.currentPage - half
                    - ((maxPages + 1) % 2);
            r.lastPage = r.currentPage + half;
            // When the window runs past the start, it is shifted right by the overflow, with
            // lastPage capped at the final page. Example: maxPages 6, current 0, total 10: the
            // window -3..2 becomes 0..5.
            if (r.firstPage < 0)
            {
                r.lastPage -= r.firstPage;
                if (r.lastPage >= r.totalPages)
                    r.lastPage = r.totalPages - 1;
                r.firstPage = 0;
            }
            else if (r.lastPage >= r.totalPages)
            {
                // When the window runs past the end, it is shifted left by the overshoot and
                // lastPage is pinned to the final page.
                r.firstPage -= (r.lastPage - r.totalPages + 1);
                r.lastPage = r.totalPages - 1;
            }
            // A window spanning maxPages pages loses one page at each end that is not already the
            // first or last page, to leave room for the extra page links and ellipses. Continuing
            // the example, 0..5 becomes 0..4, listed as pages 1 to 5 followed by "... 10".
            if (r.lastPage - r.firstPage >= maxPages - 1)
            {
                // make room for the first/last page links and ellipses
                if (r.firstPage > 0)
                    r.firstPage++;
                if (r.lastPage < r.totalPages - 1)
                    r.lastPage--;
            }
        }
        return r;
    }

    /**
     * Mutable result holder in which every field is a zero-based page index or a count; its zero
     * defaults are what calculatePageRange returns when there are no pages.
     */
    protected static class PageRange
    {
        public int totalPages;
        public int currentPage;
        public int firstPage;
        public int lastPage;
    }
}
