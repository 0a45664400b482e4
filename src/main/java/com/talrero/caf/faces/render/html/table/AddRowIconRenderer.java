/*
 * Renders an add-row control as an image link, building on the add-row link, which supplies the
 * javascript href and the listener script. It writes an img inside the link label, gives the link
 * a caf-nofocus class and a fallback title, and appends a rollover script after the link. The img
 * and the rollover script share the id clientId + "__icon", so the script can find the image. The
 * image source comes from a custom url on the component if set, otherwise from the skin when it
 * supplies Icon_AddRow.gif, otherwise from the shared default images.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.AddRowIcon;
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
 * Renderer for an Add Row image link. Leads to one javascript event handler being fired.
 */
@ClientSideModel(
   function = "CAF.Link.Model",
   base = "wm_cafshared",
   scripts = @ClientSideScript( library = "controls/standard/row-tools",
                                resource = "/dyn/j/ui/js/controls/standard/row-tools.js" )              
)
public class AddRowIconRenderer extends AddRowLinkRenderer {

   /**
    * These are the default add-row images, resolved as shared resource URLs when neither a custom
    * url nor a skin image applies; the down and hover variants feed the rollover script.
    */
   public static final String IMG_ADD = "/ui/img/controls/AddRow/add.gif";
   public static final String IMG_ADD_DOWN = "/ui/img/controls/AddRow/add-click.gif";
   public static final String IMG_ADD_OVER = "/ui/img/controls/AddRow/add-hover.gif";
   
   /**
    * Skin image file name: URLUtils.isImageSkinned checks for it, and when present it is encoded
    * from the /skin/images/ path.
    */
   protected static final String SKIN_ADD = "Icon_AddRow.gif";
   protected static final String IMG_SKIN_ADD = "/skin/images/" + SKIN_ADD;
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void encodeBegin( FacesContext context, UIComponent component ) throws IOException {
      if ( !component.isRendered() ) {
         return;
      }      
      super.encodeBegin( context, component );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected void writeLinkLabel( FacesContext context, UIComponent component ) throws IOException {
      // The icon is written first, so the image comes before any label content the parent adds.
      writeIcon( context, component );
      // add any other image/text
      super.writeLinkLabel( context, component );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
      if ( !component.isRendered() ) {
         return;
      }
      super.encodeEnd( context, component );
      // The rollover script must follow the link so the img it looks up by id is already in the
      // page.
      writeRolloverScript( context, component );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected void writeCSSClasses( FacesContext context, UIComponent component ) throws IOException {
      ResponseWriter writer = context.getResponseWriter();

      Map<String, Object> attributes = getComponentAttributes( context, component );
      // Example: styleClass "wide" with disabled true gives class "wide disabled caf-nofocus"; no
      // styleClass and not disabled gives just "caf-nofocus".
      Object styleClass = attributes.get( "styleClass" );
      Object disabled = attributes.get( "disabled" );

      if ( ConvertUtils.isTrue( disabled ) ) {
         styleClass = ( styleClass != null ) ? styleClass + " disabled" : "disabled";
      }
      writer.writeAttribute( "class", ( styleClass != null ) ? styleClass + " caf-nofocus" : "caf-nofocus", null );
   }

   
   /**
    * {@inheritDoc}
    */
   @Override
   protected void writeLinkAttributes( FacesContext context, UIComponent component ) throws IOException {
      super.writeLinkAttributes( context, component );
      // Components that are not AddRowIcon get only the parent's link attributes.
      if ( !( component instanceof AddRowIcon ) ) {
         return;
      }
      AddRowIcon icon = ( AddRowIcon )component;
      ResponseWriter writer = context.getResponseWriter();

      String title = icon.getTitle();
      // When the component has no title of its own, the alt text (custom or localized default) is
      // written as the title.
      if ( ConvertUtils.isEmpty( title ) ) {
         title = getAlt( context, component );
         writer.writeAttribute( "title", title, null );
      }
   }


   // protected method to write the icon
   protected void writeIcon( FacesContext context, UIComponent component ) throws IOException {
      if ( !( component instanceof AddRowIcon ) ) {
         return;
      }
      AddRowIcon icon = ( AddRowIcon )component;
      String iconId = component.getClientId( context ) + "__icon";
      String alt = getAlt( context, component );
      String url = icon.getUrl();

      // With no custom url, the skin image wins over the shared default; a custom url is encoded
      // as an image URL instead.
      if ( ConvertUtils.isEmpty( url ) ) {
         // check skins and default images
         url = URLUtils.isImageSkinned( context, SKIN_ADD ) ? URLUtils.encodeImageURL( context, IMG_SKIN_ADD )
            : URLUtils.createSharedResourceURL( context, IMG_ADD );
      } else {
         // set url to encoded custom icon
         url = URLUtils.encodeImageURL( context, url );
      }

      // write the img tag
      ResponseWriter writer = context.getResponseWriter();
      writer.startElement( "img", component );
      writer.writeAttribute( "id", iconId, null );
      // A url that fails isSafeURLScheme leaves the img without a src, while id, alt and style are
      // still written.
      if ( URLUtils.isSafeURLScheme( url ) ) {
         writer.writeAttribute( "src", url, null );
      }
      writer.writeAttribute( "alt", alt, null );
      writer.writeAttribute( "style", "vertical-align:middle;border:none;", null );
      writer.endElement( "img" );
   }


   // protected method to write the rollover and click behavior
   protected void writeRolloverScript( FacesContext context, UIComponent component ) throws IOException {
      if ( !( component instanceof AddRowIcon ) ) {
         return;
      }
      AddRowIcon icon = ( AddRowIcon )component;
      String iconId = component.getClientId( context ) + "__icon";
      ResponseWriter writer = context.getResponseWriter();

      String url = icon.getUrl();
      String mousedown = icon.getUrlMousedown();
      String mouseover = icon.getUrlMouseover();

      // The default down and hover images are used only when there is no custom url and the skin
      // has no add-row image; otherwise the component's own mousedown and mouseover urls are used,
      // even when they are null.
      if ( ConvertUtils.isEmpty( url ) && ( !URLUtils.isImageSkinned( context, SKIN_ADD ) ) ) {
    	  // check default images
    	  url = URLUtils.createSharedResourceURL( context, IMG_ADD );
    	  mousedown = URLUtils.createSharedResourceURL( context, IMG_ADD_DOWN );
    	  mouseover = URLUtils.createSharedResourceURL( context, IMG_ADD_OVER );
      } else {
    	  // encode custom images
    	  if ( mousedown == null ) {
    		  // Null becomes an empty string, so the script still receives an empty argument in
    		  // that position.
    		  mousedown = "";
    	  } else {
    		  mousedown = URLUtils.encodeImageURL( context, mousedown );
    	  }
    	  if ( mouseover == null ) {
    		  mouseover = "";
    	  } else {
    		  mouseover = URLUtils.encodeImageURL( context, mouseover );
    	  }
      }
      // create the script
      writer.startElement( "script", component );
      writer.writeAttribute( "type", "text/javascript", null );
      // Produces, for example,
      // CAF.Image.attachRollover($('f:add__icon').parentNode,'f:add__icon','<over>','<down>'); the
      // first argument is the element that wraps the img, here the link.
      writer.writeText( "CAF.Image.attachRollover($('", null );
      writer.writeText( iconId, null );
      writer.writeText( "').parentNode,'", null );
      writer.writeText( iconId, null );
      writer.writeText( "','", null );
      // An unsafe url leaves an empty string between the quotes, so the call keeps the same number
      // of arguments.
      if ( URLUtils.isSafeURLScheme( mouseover  ) ) {
         writer.writeText( JSUtils.quote( mouseover ), null );
      }
      
      writer.writeText( "','", null );
      if ( URLUtils.isSafeURLScheme( mousedown  ) ) {
         writer.writeText( JSUtils.quote( mousedown ), null );
      }
      
      writer.writeText( "');", null );
      writer.endElement( "script" );
   }

   
   // protected method to get alt text
   protected String getAlt( FacesContext context, UIComponent component ) {
      // A non-empty alt attribute wins; otherwise the localized default message for the add-row
      // icon is used.
      String alt = ConvertUtils.toString( component.getAttributes().get( "alt" ) );
      if ( ConvertUtils.isEmpty( alt ) ) {
         alt = ContextUtils.localizeMessage( "render.html.table.AddRowIconRenderer.alt" );
      }
      return alt;
   }
}
