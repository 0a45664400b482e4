/*
 * Writes the client script for a raise-on-change behavior: once the page loads, any change of
 * value in the for component's client-side model calls raise() on the command component's model.
 * No script is written unless both targets are resolved.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.component.behavior.RaiseOnChangeBehavior;

import java.io.IOException;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class RaiseOnChangeBehaviorRenderer extends BaseBehaviorRenderer
{
   @Override
   protected void writeScriptContent
      (FacesContext context,UIComponent component) throws IOException
   {
      if ( !( component instanceof RaiseOnChangeBehavior ) )
         return;

      RaiseOnChangeBehavior behavior = (RaiseOnChangeBehavior)component;

      UIComponent   forComponent    = behavior.getForComponent();
      UICommand   commandComponent  = behavior.getCommandComponent();
      // The listener needs both ends, so if either target is missing the behavior writes nothing.
      if ( forComponent == null || commandComponent == null )
         return;

      String behaviourClientId = component.getClientId( context );

      ResponseWriter writer = context.getResponseWriter();

      // Encode script tag for behavior
      writer.write("Event.waitUntilLoaded(function(){");
      // The attached map sits on a shared global and is keyed by the behavior's client id, so
      // running this script again for the same behavior does not add a second listener.
      writer.write("var s=CAF.RaiseOnChangeBehavior=CAF.RaiseOnChangeBehavior||{attached:{}};");
      writer.write("if(s.attached['");
      writer.write(behaviourClientId);
      writer.write("'])return;");
      writer.write("s.attached['");
      writer.write(behaviourClientId);
      writer.write("']=true;");
      writer.write("CAF.model('");
      writer.write(forComponent.getClientId(context));
      writer.write("').addValueChangeListener(function(){");
      writer.write("CAF.model('");
      writer.write(commandComponent.getClientId(context));
      writer.write("').raise();});});");
   }
}
