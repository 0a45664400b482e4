/*
 * Renders an add-row control as a link whose href runs the add-row handler from TableUtils. After
 * the link it appends a script element holding the add-row change listener, also from TableUtils.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.output.OutputLinkRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for an Add Row link. Leads to one javascript event handler being fired.
 */
@ClientSideModel(
   function = "CAF.Link.Model",
   base = "wm_cafshared",
   scripts = @ClientSideScript( library = "controls/standard/row-tools",
                                resource = "/dyn/j/ui/js/controls/standard/row-tools.js" )              
)
public class AddRowLinkRenderer extends OutputLinkRenderer {

   /**
    * {@inheritDoc}
    */
   @Override
   public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
      // Skipping here keeps an unrendered component from emitting its closing link markup and its
      // listener script.
      if ( !component.isRendered() ) {
         return;
      }
      super.encodeEnd( context, component );
      writeScripts( context, component );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected void writeHref( FacesContext context, UIComponent component ) throws IOException {
      String handler = TableUtils.getAddRowEventHandler( context, component );
      ResponseWriter writer = context.getResponseWriter();
      // With handler "addRow();" the href becomes "javascript:addRow();void(0);". The trailing
      // void(0) makes the URL evaluate to undefined, so the browser does not replace the page.
      writer.writeURIAttribute( "href", "javascript:" + handler + "void(0);", null );
   }


   // protected method to write requested scripts
   protected void writeScripts( FacesContext context, UIComponent component ) throws IOException {
      // The listener text becomes the body of a script element written after the link has closed,
      // so it sits outside the anchor.
      String listener = TableUtils.getAddRowChangeListener( context, component );
      ResponseWriter writer = context.getResponseWriter();
      writer.startElement( "script", component );
      writer.writeAttribute( "type", "text/javascript", null );
      writer.writeText( listener, null );
      writer.endElement( "script" );
   }
}
