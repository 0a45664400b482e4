/*
 * Renders the move-row-down link with an image inside it and, after the link, a script that
 * attaches rollover images to that image. The link behaviour and label come from the inherited
 * link renderer; writeLinkLabel adds the img, and encodeEnd adds the script. writeIcon and
 * writeRolloverScript each build the image id the same way, as the client id plus "__icon", so the
 * script can find the image. If no custom image URL is set, a shared default image is used and
 * both rollover images are left blank.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.MoveRowDownIcon;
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
 * Renders an icon link that moves a row down within a table.
 * <p>
 * This renderer is stateless and can be shared.
 */
@ClientSideModel(
    function = "CAF.Link.Model",
    base = "wm_cafshared",
    scripts = {
      @ClientSideScript(
        resource = "/dyn/j/ui/js/controls/standard/row-tools.js",
        library = "controls/standard/row-tools"
      )
    }    
)
public class MoveRowDownIconRenderer extends MoveRowDownLinkRenderer
{
  /**
   * The image that is displayed for the move row down link.
   */
  public final static String IMG_DOWN = "/ui/img/controls/MoveRow/down.gif";
  
  
  // Returns before any output for an unrendered component.
  public void encodeBegin(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!component.isRendered()) {
      return;
    }
    
    super.encodeBegin(context,component);    
  }
  
    
  // The icon is written ahead of the inherited label, so the image comes before any label text
  // inside the link.
  protected void writeLinkLabel(FacesContext context, UIComponent component) 
     throws IOException
  {            
    writeIcon(context,component);
    super.writeLinkLabel(context,component);          
  }
  
          
  // Unrendered components get neither the link end nor the rollover script.
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!component.isRendered()) {
      return;
    }    
    
    super.encodeEnd(context,component);
    
    // The script runs after the link is closed, so the image it looks up by id is already in the
    // page.
    writeRolloverScript(context,component);        
  }
  
  
  /**
   * Writes the CSS classes for the link.
   * 
   * @param context The JSF context.
   * @param component The output link component.
   */
  protected void writeCSSClasses(FacesContext context, UIComponent component)
     throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    
    // For example, styleClass "row" with disabled true gives "row disabled caf-nofocus"; with
    // neither set the class is just "caf-nofocus".
    Map<String, Object> attributes = getComponentAttributes(context, component);
    Object CSSClass = attributes.get("styleClass");
    Object disabled = attributes.get("disabled");
    
    if (ConvertUtils.isTrue(disabled)) {
      CSSClass = (CSSClass != null ? CSSClass + " disabled" : "disabled");
    }
    CSSClass = (CSSClass != null ? CSSClass + " caf-nofocus" : "caf-nofocus");    
    writer.writeAttribute("class",CSSClass,null);
  }

  
  /**
   * Writes the attributes of the link element.
   */
  protected void writeLinkAttributes(FacesContext context, UIComponent component) 
     throws IOException
  {
    super.writeLinkAttributes(context,component);
    
    // Link attributes from the superclass are still written for other component types; only the
    // title fallback needs the MoveRowDownIcon type.
    if (!(component instanceof MoveRowDownIcon)) {
      return;
    }
        
    MoveRowDownIcon comp = (MoveRowDownIcon)component;
    ResponseWriter writer = context.getResponseWriter();
            
    String title = comp.getTitle();
    // Only an empty title is replaced here, using the image's alt text, so the icon link still
    // gets a tooltip when no title is set.
    if (ConvertUtils.isEmpty(title)) {
      title = getAlt(context,component);
      writer.writeAttribute("title",title,null);           
    }
  }
  
  
  /**
   * Writes the icon image for the link.
   * 
   * @param context The JSF context.
   * @param component The icon component.
   */
  protected void writeIcon(FacesContext context, UIComponent component)
     throws IOException
  {
    if (!(component instanceof MoveRowDownIcon)) {
      return;
    }
    
    MoveRowDownIcon comp = (MoveRowDownIcon)component;
    // This id suffix must match the one in writeRolloverScript, which finds the image by it.
    String id = component.getClientId(context) + "__icon";        
    String alt = getAlt(context,component);
    String url = comp.getUrl();
    // Without a custom URL the shared default arrow image is used; a custom URL is encoded as an
    // image URL instead.
    if (ConvertUtils.isEmpty(url)) {
      url = URLUtils.createSharedResourceURL(context,IMG_DOWN);
    }
    else {
      url = URLUtils.encodeImageURL(context, url);    
    } 
    
    ResponseWriter writer = context.getResponseWriter();   
    writer.startElement("img",component);
    writer.writeAttribute("id",id,null);
    // A URL whose scheme fails the check gets no src attribute, but the alt text and style are
    // still written.
    if (URLUtils.isSafeURLScheme(url)) {
      writer.writeAttribute("src",url,null);
    }    
    writer.writeAttribute("alt",alt,null);
    writer.writeAttribute("style","vertical-align:middle;border:none;",null);
    writer.endElement("img");
  }
  
  
  /**
   * Writes the JavaScript code for attaching the rollover.
   * 
   * @param context The JSF context.
   * @param component The icon component. 
   */
  protected void writeRolloverScript(FacesContext context, UIComponent component) 
     throws IOException
  {
    if (!(component instanceof MoveRowDownIcon)) {
      return;
    }
    
    MoveRowDownIcon comp = (MoveRowDownIcon)component;
    // Must match the image id built in writeIcon.
    String id = component.getClientId(context) + "__icon";        
    
    ResponseWriter writer = context.getResponseWriter();
    String url = comp.getUrl();
    String urlMousedown = comp.getUrlMousedown();
    String urlMouseover = comp.getUrlMouseover();
    
    // The default image has no rollover variants, so both rollover URLs are blanked even if the
    // component sets them.
    if (ConvertUtils.isEmpty(url)) {
      url = URLUtils.createSharedResourceURL(context,IMG_DOWN);
      urlMousedown = "";
      urlMouseover = "";
    }        
    else {
      // A null rollover URL becomes an empty string, which writes an empty argument to the script
      // below.
      if (urlMousedown == null) {
        urlMousedown = "";
      }
      else {
        urlMousedown = URLUtils.encodeImageURL(context,urlMousedown);    
      }
      if (urlMouseover == null) {
        urlMouseover = "";
      }
      else {
        urlMouseover = URLUtils.encodeImageURL(context, urlMouseover);
      }
    }
    
    // Write the script that attaches the rollover handlers.
    writer.startElement("script",component);
    writer.writeAttribute("type","text/javascript",null);
    // The rollover is attached to the image's parent node, the link the icon sits in, so the
    // script relies on the image being written inside the link.
    writer.writeText("CAF.Image.attachRollover($('",null);
    writer.writeText(id,null);
    writer.writeText("').parentNode,'",null);
    writer.writeText(id,null);
    writer.writeText("','",null);
    // A mouseover URL that fails the scheme check is left out, leaving that script argument empty;
    // the mousedown URL is handled the same way.
    if (URLUtils.isSafeURLScheme(urlMouseover)) {
      writer.writeText(JSUtils.quote(urlMouseover),null);
    }
    writer.writeText("','",null);
    if (URLUtils.isSafeURLScheme(urlMousedown)) {
      writer.writeText(JSUtils.quote(urlMousedown),null);
    }
    writer.writeText("');",null);
    writer.endElement("script");
  }

      
  /**
   * Returns the image's 'alt' attribute.
   * 
   * @param context The JSF context.
   * @param component The icon component.
   * @return The ALT attribute.
   */
  protected String getAlt(FacesContext context, UIComponent component)
  {
    // The alt attribute falls back to a localized default, which also serves as the link title in
    // writeLinkAttributes.
    String alt = ConvertUtils.toString(component.getAttributes().get("alt"));
    if (ConvertUtils.isEmpty(alt)) {
      alt = ContextUtils.localizeMessage(
          "render.html.table.MoveRowDownIconRenderer.alt");
    }      
    return alt;
  }
}
