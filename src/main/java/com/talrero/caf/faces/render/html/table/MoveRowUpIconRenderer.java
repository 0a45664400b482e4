/*
 * Renders a move-row-up control as a link whose label starts with an image, then follows the link
 * with a script that swaps that image on hover and press. The superclass writes the link and calls
 * back into writeLinkLabel, writeCSSClasses and writeLinkAttributes. writeIcon and
 * writeRolloverScript both build the image id as the client id plus "__icon", so the script can
 * find the image the icon step wrote. When the component has no image URL of its own, a shared
 * default arrow is shown and the script gets empty hover and press URLs.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.MoveRowUpIcon;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Move row up link rendered with an icon
 * 
 */
@ClientSideModel(
    function = "CAF.Link.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/row-tools.js", library = "controls/standard/row-tools")
)
public class MoveRowUpIconRenderer extends MoveRowUpLinkRenderer
{
    public static final String IMG_UP = "/ui/img/controls/MoveRow/up.gif";
    
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException
    {
        // Returning here stops hidden components from producing any markup, before the superclass
        // writes anything.
        if(!component.isRendered())
            return;
        
        super.encodeBegin(context, component);
    }
    
    protected void writeLinkLabel(FacesContext context, UIComponent component) throws IOException
    {
        // The icon is written ahead of whatever label text the superclass writes, so the image
        // comes first inside the link.
        writeIcon(context, component);
        super.writeLinkLabel(context, component);
    }
    
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException
    {
        if(!component.isRendered())
            return;
        
        // The rollover script is written after the superclass output, so the image it looks up by
        // id is already earlier in the page.
        super.encodeEnd(context, component);
        writeRolloverScript(context, component);
    }
    
    /**
     * Write the class attribute including CSS classes for
     * enablement state.
     * 
     * @param context
     * @param component
     * @throws IOException
     */
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
    {
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = getComponentAttributes(context, component);

        // Example: styleClass "row-tool" with disabled true gives "row-tool disabled caf-nofocus";
        // with neither attribute set the class is just "caf-nofocus".
        Object styleClass = attributes.get("styleClass");
        
        Object disabled = attributes.get("disabled");
        if(ConvertUtils.isTrue(disabled))
            styleClass = styleClass != null ? styleClass + " disabled":"disabled";

        writer.writeAttribute("class", (styleClass != null ? styleClass + " caf-nofocus":"caf-nofocus"), null);
    }
    
    protected void writeLinkAttributes(FacesContext context, UIComponent component) throws IOException
    {
        super.writeLinkAttributes(context, component);
        
        // Components of any other type get only the superclass attributes.
        if(!(component instanceof MoveRowUpIcon))
            return;

        MoveRowUpIcon row = (MoveRowUpIcon)component;
        ResponseWriter writer = context.getResponseWriter();
        
        String title = row.getTitle();
        // A title is added only when the component has none of its own, and it reuses the alt text
        // of the icon.
        if(ConvertUtils.isEmpty(title))
        {
            title = getAlt(context, component);
            writer.writeAttribute("title", title, null);
        }
    }

    protected void writeIcon(FacesContext context, UIComponent component) throws IOException
    {
        // Only MoveRowUpIcon components carry image URLs, so other components get no img element.
        if(!(component instanceof MoveRowUpIcon))
            return;
        
        MoveRowUpIcon row = (MoveRowUpIcon)component;
        
        String id = component.getClientId(context);
        // Must match the id built in writeRolloverScript, which locates the image by this value.
        String imgid = id + "__icon";
        String alt = getAlt(context, component);
        
        String url = row.getUrl();
        
        // An empty URL selects the shared default arrow; a supplied URL goes through image URL
        // encoding instead.
        if(ConvertUtils.isEmpty(url))
            url = URLUtils.createSharedResourceURL(context, "/ui/img/controls/MoveRow/up.gif");
        else
            url = URLUtils.encodeImageURL(context, url);
        
        ResponseWriter writer = context.getResponseWriter();
        
        writer.startElement("img", component);
        writer.writeAttribute("id", imgid, null);
        // If the URL fails the scheme check, the img is still written without src, so its id and
        // alt are kept.
        if(URLUtils.isSafeURLScheme(url))
            writer.writeAttribute("src", url, null);
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("style", "vertical-align:middle;border:none;", null);
        writer.endElement("img");
       
    }
    
    protected void writeRolloverScript(FacesContext context, UIComponent component) throws IOException
    {
        if(!(component instanceof MoveRowUpIcon))
            return;
        
        MoveRowUpIcon row = (MoveRowUpIcon)component;
        String id = component.getClientId(context);
        String imgid = id + "__icon";
        
        ResponseWriter writer = context.getResponseWriter();

        String url = row.getUrl();
        String down = row.getUrlMousedown();
        String over = row.getUrlMouseover();
        
        // With no custom image, any hover and press URLs are blanked so the default arrow never
        // swaps. With a custom image, a null hover or press URL becomes empty and any other value
        // is encoded.
        if(ConvertUtils.isEmpty(url))
        {
            url = URLUtils.createSharedResourceURL(context, "/ui/img/controls/MoveRow/up.gif");
            down = "";
            over = "";
        }
        else 
        {
            if(down == null)
                down = "";
            else
                down = URLUtils.encodeImageURL(context, down);

            if(over == null)
                over = "";
            else
                over = URLUtils.encodeImageURL(context, over);
        }

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        
        // Emits CAF.Image.attachRollover($('id').parentNode,'id','over','down'); where id is the
        // image id, so for client id t:0:up both ids are t:0:up__icon. A URL that fails the scheme
        // check leaves its argument as an empty quoted string.
        writer.writeText("CAF.Image.attachRollover(", null);
        writer.writeText("$('", null);
        writer.writeText(imgid, null);
        writer.writeText("').parentNode,'", null);
        writer.writeText(imgid, null);
        writer.writeText("','", null);
        if(URLUtils.isSafeURLScheme(over))
            writer.writeText(JSUtils.quote(over), null);
        writer.writeText("','", null);
        if(URLUtils.isSafeURLScheme(down))
            writer.writeText(JSUtils.quote(down), null);
        writer.writeText("');", null);

        writer.endElement("script");
    }
    
    protected String getAlt(FacesContext context, UIComponent component)
    {
        Map<String, Object> attributes = component.getAttributes();

        // The component's own alt attribute wins; an empty or missing one falls back to the
        // localized message under this renderer's key.
        String alt = ConvertUtils.toString(attributes.get("alt"));
        if(ConvertUtils.isEmpty(alt))
            alt = ContextUtils.localizeMessage("render.html.table.MoveRowUpIconRenderer.alt");
        
        return alt;
    }

}
