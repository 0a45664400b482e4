package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.component.behavior.SynchronizeValuesBehavior;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class SynchronizeValuesBehaviorRenderer extends BaseBehaviorRenderer
{
   /**
    * Encode the specified behavior to the output Writer.
    * In this case only a Javascript block will be generated to attach the behavior to its for or with
    * components.
    */
   @Override
   protected void writeScriptContent
      (FacesContext context,UIComponent component) throws IOException
   {
      if ( !( component instanceof SynchronizeValuesBehavior ) )
         return;

      SynchronizeValuesBehavior behavior = (SynchronizeValuesBehavior)component;

      List<UIComponent> components   = behavior.getForAndWithComponents();
      // An empty list writes no script, so the client call is never made with no ids.
      if ( components.isEmpty() )
         return;

      ResponseWriter writer   = context.getResponseWriter();

      writer.write("Event.waitUntilLoaded(function(){");
      writer.write("CAF.Input.synchronizeValues([");

      // Write out all components in the for and with attributes
      // that are to have their values synchronized.
      String clientId;
      // Ids are joined as a quoted, comma-separated array, for example ['a','b'], with no comma
      // before the first id.
      for ( int i = 0,l = components.size();i < l;++i )
      {
         UIComponent        withComponent   = components.get( i );
         if ( i > 0 )
            writer.write(",");
         writer.write( "'" );
         clientId    = withComponent.getClientId( context );
         writer.write( clientId );
         writer.write( "'" );
      }

      writer.write("]);});");
   }
}
