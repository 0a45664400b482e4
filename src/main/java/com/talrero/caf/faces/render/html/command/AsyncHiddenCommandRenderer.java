/*
 * Renders a hidden command as an asynchronous one: the inherited link attributes come first, then
 * caf:async and, when set, caf:refresh and caf:toggle, so a script can drive it through
 * CAF.Command.Model.
 */
package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

@ClientSideModel ( function="CAF.Command.Model" )
public class AsyncHiddenCommandRenderer extends HiddenCommandRenderer
{
   @Override
   protected void writeLinkAttributes
      (FacesContext context,UIComponent component) throws IOException
   {
      super.writeLinkAttributes( context, component );
      writeAsyncCommandAttributes( context, component );
   }
}
