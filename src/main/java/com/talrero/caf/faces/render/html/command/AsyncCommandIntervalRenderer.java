/*
 * Renders a hidden async command that fires over and over on the client. The inherited
 * hidden-command markup gains interval attributes, and a script written after it starts the
 * CAF.Command.Interval.Model instance, loaded from the declared interval resource, once the page
 * has loaded.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.command.html.AsyncCommandInterval;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel (
   function="CAF.Command.Interval.Model",
   base="wm_cafshared",
   scripts={
      @ClientSideScript (
               resource="/dyn/j/ui/js/controls/standard/interval.js",
               library="controls/standard/interval"
      )
   }
)
public class AsyncCommandIntervalRenderer extends AsyncHiddenCommandRenderer
{
   @Override
   public void encodeEnd(FacesContext context,UIComponent component) throws IOException
   {
      // A component that is not rendered, or is not an AsyncCommandInterval, gets neither the
      // inherited end markup nor the start script.
      if ( !component.isRendered() || ( !(component instanceof AsyncCommandInterval ) ) )
         return;
      super.encodeEnd(context, component);

      // Write out the script that starts the interval on the client.
      ResponseWriter writer   = context.getResponseWriter();
      writer.startElement( "script", component );
      writer.writeAttribute( "type", "text/javascript",null );
      // The model is found by the component's client id and started only after
      // Event.waitUntilLoaded fires.
      writer.writeText("Event.waitUntilLoaded(function(){CAF.model('",null);
      writer.writeText( component.getClientId( context ),null );
      writer.writeText("').start();});",null);
      writer.endElement( "script" );
   }

   @Override
   protected void writeAsyncCommandAttributes(FacesContext context,UIComponent component) throws IOException
   {
      super.writeAsyncCommandAttributes( context, component );

      // This cast is unchecked, so the method must only be called for an AsyncCommandInterval.
      AsyncCommandInterval cmd   = (AsyncCommandInterval)component;

      // Interval is configured in seconds and rendered in milliseconds.
      int            nInterval         = cmd.getInterval() * 1000;
      boolean        bWaitUntilReloaded   = cmd.isWaitUntilReloaded();

      // Start writing attributes.
      ResponseWriter writer = context.getResponseWriter();
      // For example, an interval of 5 seconds is written as caf:interval="5000".
      writer.writeAttribute( "caf:interval",String.valueOf( nInterval ), null );
      // The flag is written as the text true or false.
      writer.writeAttribute( "caf:waituntilreloaded",String.valueOf( bWaitUntilReloaded ), null );
   }
}
