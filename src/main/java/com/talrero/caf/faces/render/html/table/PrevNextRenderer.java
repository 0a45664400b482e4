/*
 * Renders Previous and Next paging links for the UIData table bound to a PrevNext component inside
 * a div that carries the component's client id, then writes a script that registers the pager with
 * a client-side paging listener. Each link's target row comes from the table's first row, page
 * size and row count. With no target, the link gets no href and is hidden unless showAlways is
 * set. In edge layout both links are written in encodeBegin and floated apart; otherwise Previous
 * is written in encodeBegin and Next in encodeEnd, so whatever is rendered between the two calls
 * falls between the links.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.PrevNext;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(
    function = "CAF.Output.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/pager.js", library = "controls/standard/pager")
)
public class PrevNextRenderer extends BaseDataPagerRenderer
{
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException
    {
        // encodeEnd repeats this same guard before calling writeScripts, which casts the component
        // without checking its type.
        if(!(component instanceof PrevNext) || !component.isRendered())
            return;
        
        super.encodeBegin(context, component);
        
        ResponseWriter writer = context.getResponseWriter();
        PrevNext pn = (PrevNext)component;
        
        writer.startElement("div", component);
        writer.writeAttribute("id", component.getClientId(context), null);

        if(pn.isExpandToEdges())
        {
            // prev and next are floated to the opposite edges
            writer.writeAttribute("style", "overflow:hidden;zoom:1;", null);
            writePrev(context, pn, "caf-float-start", "display:block;white-space:nowrap;");
            writeNext(context, pn, "caf-float-end", "display:block;white-space:nowrap;");
        }
        else
        {
            // Without edge layout no class is set and the links stay inline.
            writePrev(context, pn, null, "white-space:nowrap;");
            // next is written in encodeEnd
        }
    }
    
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        if(!(component instanceof PrevNext) || !component.isRendered())
            return;

        super.encodeEnd(context, component);

        ResponseWriter writer = context.getResponseWriter();
        PrevNext pn = (PrevNext)component;

        // Mirrors the branch in encodeBegin: Next is written here only when encodeBegin did not
        // write it, so the div holds exactly one Next link.
        if(!pn.isExpandToEdges())     
        {
            writeNext(context, pn, null, "white-space:nowrap;");
        }

        writer.endElement("div");

        // The registration script follows the closing div, so the pager element it names is
        // already in the page.
        writeScripts(context, component);
    }

    /**
     * Writes an anchor with id clientId + "__prev". cssClass may be null, but style is appended
     * to, so every caller passes a non-null style.
     */
    protected void writePrev(FacesContext context, PrevNext pn, String cssClass, String style) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        
        String link = getPrevLink(context, pn);
        String prevText = pn.getPrevText();
        
        writer.startElement("a", pn);
        
        writer.writeAttribute("id", pn.getClientId(context) + "__prev", null);
        if(!ConvertUtils.isEmpty(cssClass))
            writer.writeAttribute("class", cssClass, null);

        if(!ConvertUtils.isEmpty(link))
        {
            // only write out the href if our link isn't null, otherwise write style to hide the link
            writer.writeURIAttribute("href", link, null);
        }
        else if(!pn.isShowAlways())
        {
            // visibility:hidden keeps the link's space in the layout, so the pager does not reflow
            // when Previous disappears on the first page.
            style += "visibility:hidden;";
        }
        // append display style
        writer.writeAttribute("style", style, null);

        String prevIconUrl = pn.getPrevIconUrl();
        
        // A text label is written when there is no icon URL. Otherwise an image is written whose
        // alt and title both carry the previous-page text, or an empty string when that text is
        // null.
        if(ConvertUtils.isEmpty(prevIconUrl))
        {
            writer.writeText(prevText, null);
        }
        else
        {
            String id = pn.getClientId(context);
            String imgid = id + "__prev_icon";
            
            prevIconUrl = URLUtils.encodeImageURL(context, prevIconUrl);
            
            String alt = prevText;
            if(alt == null)
                alt = "";
            
            writer.startElement("img", pn);
            writer.writeAttribute("id", imgid, null);
            if(URLUtils.isSafeURLScheme(prevIconUrl))
                writer.writeAttribute("src", prevIconUrl, null);
            writer.writeAttribute("alt", alt, null);
            writer.writeAttribute("title", alt, null);
            writer.writeAttribute("style", "vertical-align:middle;border:none;", null);
            writer.endElement("img");
        }
        
        writer.endElement("a");
    }

    /**
     * Same structure as writePrev, but it uses the "__next" and "__next_icon" ids, getNextLink and
     * the next-page text and icon.
     */
    protected void writeNext(FacesContext context, PrevNext pn, String cssClass, String style) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        
        String link = getNextLink(context, pn);
        String nextText = pn.getNextText();
        
        writer.startElement("a", pn);
        
        writer.writeAttribute("id", pn.getClientId(context) + "__next", null);
        if(!ConvertUtils.isEmpty(cssClass))
            writer.writeAttribute("class", cssClass, null);
        
        if(!ConvertUtils.isEmpty(link))
        {
            // only write out the href if our link isn't null, otherwise write style to hide the link
            writer.writeURIAttribute("href", link, null);
        }
        else if(!pn.isShowAlways())
        {
            style += "visibility:hidden;";
        }
        // append display style
        writer.writeAttribute("style", style, null);

        String nextIconUrl = pn.getNextIconUrl();
        
        if(ConvertUtils.isEmpty(nextIconUrl))
        {
            writer.writeText(nextText, null);
        }
        else
        {
            String id = pn.getClientId(context);
            String imgid = id + "__next_icon";
            
            nextIconUrl = URLUtils.encodeImageURL(context, nextIconUrl);
            
            String alt = nextText;
            if(alt == null)
                alt = "";
            
            writer.startElement("img", pn);
            writer.writeAttribute("id", imgid, null);
            if(URLUtils.isSafeURLScheme(nextIconUrl))
                writer.writeAttribute("src", nextIconUrl, null);
            writer.writeAttribute("alt", alt, null);
            writer.writeAttribute("title", alt, null);
            writer.writeAttribute("style", "vertical-align:middle;border:none;", null);
            writer.endElement("img");
        }
        
        writer.endElement("a");
    }

    /**
     * Returns null when there is no table or the table is already at row 0. Example: first 20 and
     * rows 10 give 10; first 5 and rows 10 give -5, clamped to 0; rows 0 (all rows on one page)
     * also gives 0.
     */
    protected String getPrevLink(FacesContext context, PrevNext pn)
    {
        UIData data = pn.getData();
        if(data == null)
            return null;
        
        int first = data.getFirst();
        
        if(first < 1)
            return null;
        
        int rows = data.getRows();
        int prev = first - rows;
        
        if(rows < 1 || prev < 0)
            prev = 0;
        
        // A configured first-row parameter name selects getRestfulLink; otherwise
        // getFormPagingLink builds the link. Both receive -1 and null for their last two
        // arguments.
        String pageParamName = pn.getFirstParamName();
        if(pageParamName != null)
            return getRestfulLink(context, pn, prev, -1, null);
        
        return getFormPagingLink(context, pn, prev, -1, null);
    }
    
    protected String getNextLink(FacesContext context, PrevNext pn)
    {
        UIData data = pn.getData();
        if(data == null)
            return null;
        
        int rows = data.getRows();
        
        // A page size below 1 shows every row at once, so there is no next page.
        if(rows < 1)
            return null;
        
        int first = data.getFirst();
        int count = data.getRowCount();

        int next = first + rows;

        // With a known count, the link is dropped once next reaches it. For example, first 20,
        // rows 10 and count 25 give next 30, so there is no link; first 10 gives 20, below 25, so
        // the link is built.
        if(next >= count && count >= 0)
            return null;

        // don't render the link when there are no records on the next page
        if(count < 0)
        {
            // A negative count means the total is unknown, so the first row of the next page is
            // probed. The row index is then reset to -1, the no-current-row position, so the probe
            // leaves no row selected.
            data.setRowIndex(next);
            boolean available = data.isRowAvailable();
            data.setRowIndex(-1);
            
            if(!available)
                return null;
        }
        
        String pageParamName = pn.getFirstParamName();
        if(pageParamName != null)
            return getRestfulLink(context, pn, next, -1, null);
        
        return getFormPagingLink(context, pn, next, -1, null);
    }
    
    /**
     * Emits CAF.PrevNext.registerPagingListener('tableId','pagerId',showAlways); with the flag
     * written as a bare true or false. Nothing is written when the pager has no table.
     */
    public void writeScripts(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        
        PrevNext pager = (PrevNext)component;
        UIData data = pager.getData();
        
        if(data == null)
            return;
        
        String tableid = data.getClientId(context);
        String id = component.getClientId(context);
        
        writer.startElement("script", component);
        
        writer.writeText("CAF.PrevNext.registerPagingListener(", null);
        writer.writeText("'", null);
        writer.writeText(tableid, null);
        writer.writeText("','", null);
        writer.writeText(id, null);
        writer.writeText("',", null);
        writer.writeText(String.valueOf(pager.isShowAlways()), null);
        writer.writeText(");", null);
        
        writer.endElement("script");
    }

}
