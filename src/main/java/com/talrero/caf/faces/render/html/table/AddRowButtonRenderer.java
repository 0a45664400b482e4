/*
 * Renders an add-row control as a button. The click attribute carries the add-row handler text
 * from TableUtils. Once the button is closed, a separate script element is appended after it,
 * carrying the add-row change listener, also from TableUtils.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.output.OutputButtonRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for an Add Row as a button. Leads to one javascript event handler being fired.
 */
@ClientSideModel(
   function = "CAF.Link.Model",
   base = "wm_cafshared",
   scripts = @ClientSideScript( library = "controls/standard/row-tools",
                                resource = "/dyn/j/ui/js/controls/standard/row-tools.js" )              
)
public class AddRowButtonRenderer extends OutputButtonRenderer {
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
      // An unrendered component produces neither the closing button markup nor the listener
      // script.
      if ( !component.isRendered() ) {
         return;
      }
      super.encodeEnd( context, component );
      // Runs after the parent has closed the button, so the script element sits beside the button
      // rather than inside it.
      writeScripts( context, component );
   }


   /**
    * {@inheritDoc}
    */
   @Override
   protected void writeOnclick( FacesContext context, UIComponent component ) throws IOException {
      // Replaces the parent's click attribute with the add-row handler, whose whole text is
      // produced by TableUtils for this component.
      String handler = TableUtils.getAddRowEventHandler( context, component );
      ResponseWriter writer = context.getResponseWriter();
      writer.writeAttribute( "onclick", handler, null );
   }


   // protected method to write required script
   protected void writeScripts( FacesContext context, UIComponent component ) throws IOException {
      // The listener text is written as the body of its own script element, so it runs when the
      // browser parses that element.
      String listener = TableUtils.getAddRowChangeListener( context, component );
      ResponseWriter writer = context.getResponseWriter();
      writer.startElement( "script", component );
      writer.writeAttribute( "type", "text/javascript", null );
      writer.writeText( listener, null );
      writer.endElement( "script" );
   }
}
