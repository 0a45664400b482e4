package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.output.OutputButtonRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A button renderer that moves a row from a position to the one above within a table.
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
public class MoveRowUpButtonRenderer extends OutputButtonRenderer
{    
  // Only the move-up handler is written; any onclick set on the button is replaced.
  protected void writeOnclick(FacesContext context, UIComponent component) throws IOException
  {
    String onClick = TableUtils.getMoveRowUpEventHandler(context,component);
    ResponseWriter writer = context.getResponseWriter();
    writer.writeAttribute("onclick",onClick,null);
  }

}
