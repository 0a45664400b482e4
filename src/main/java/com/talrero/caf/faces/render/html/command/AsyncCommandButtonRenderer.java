package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Links the rendered button to the client-side command model that handles the go call.
 */
@ClientSideModel ( function="CAF.Command.Model" )
public class AsyncCommandButtonRenderer extends CommandButtonRenderer
{
   @Override
   protected void writeButtonAttributes
      (FacesContext context,UIComponent component) throws IOException
   {
      ResponseWriter writer         = context.getResponseWriter();
      Map<String,Object>   attributes   = getComponentAttributes( context, component );

      /*
       * Write the button ID
       */

      String   id = component.getClientId( context );
      writer.writeAttribute( "id", id, null );
      // Name equals id, so the button's own request parameter matches the client id checked when
      // decoding.
      writer.writeAttribute( "name", id, null );

      /*
       * Build and write the button onclick event.
       * The onclick will look like follows:
       * user specified onclick;CAF.model(this).go({parameters});
       */

      StringBuffer   b  = new StringBuffer( 256 );

      // Write out user input for the onclick so we execute this first.
      // The value is optional, so in case it is blank, we will not fill it.
      b.append( ConvertUtils.toString( attributes.get("onclick" ) ) );
      // The separator keeps the user's onclick a separate statement from the go call, even when
      // onclick is blank.
      b.append(";");  // Execute an onclick 'go' with optional parameters.
      b.append("CAF.model(this).go(");
      addParametersToOnclick( context, component, b );
      b.append(");");
      writer.writeAttribute("onclick", b.toString(), null );

      // Submit button type (for submitting form).Default to 'button'.
      writer.writeAttribute("type", "button", null );

      // Write CSS style
      writeCSSClasses( context, component );

      // Write all attributes that will be rendered.
      writeAttributes(context,component,PASSTHRU_COMPONENT_ATTRIBUTES);
      // Async attributes are written last, after the common command attributes.
      writeBooleanAttributes(context,component,PASSTHRU_BOOLEAN_ATTRIBUTES);
      writeCommandAttributes(context,component);
      writeAsyncCommandAttributes(context,component);
   }
}
