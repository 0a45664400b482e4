/*
 * Emits an inline script that hands the current view's serialized state and the view root's client
 * id to CAF.Command.injectJSFState, guarded so it does nothing when no CAF object is defined in
 * the page.
 */
package com.talrero.caf.faces.render.html.system;

import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class InjectJSFStateRenderer extends BaseHtmlRenderer {

   /**
    * {@inheritDoc}
    */
   @Override
   public void encodeBegin( FacesContext context, UIComponent component ) throws IOException {
      super.encodeBegin( context, component );
      // The state string is asked for from the application's StateManager at encode time, so it
      // describes the view as it stands while this component renders.
      String stateString = context.getApplication().getStateManager().getViewState( context );
      String viewId = context.getViewRoot().getClientId( context );
      ResponseWriter writer = context.getResponseWriter();
      writer.startElement( "script", component );
      writer.writeAttribute( "type", "text/javascript", null );
      writer.writeText( "if(typeof(CAF)!='undefined')", null );
      writer.writeText( "CAF.Command.injectJSFState('", null );
      writer.writeText( viewId, null );
      writer.writeText( "','", null );
      // The state goes through JSUtils.quote because it is placed inside a single-quoted script
      // string literal.
      writer.writeText( JSUtils.quote( stateString ), null );
      writer.writeText( "');", null );
      writer.endElement( "script" );
   }
}
