/*
 * Renders a button that refreshes another component on the client. Only the onclick attribute is
 * written here, and OutputButtonRenderer writes the rest of the button.
 */
package com.talrero.caf.faces.render.html.output.refresh;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.output.OutputButtonRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the Refresh Button component
 */
@ClientSideModel(function="CAF.Link.Model")
public class RefreshButtonRenderer extends OutputButtonRenderer {

  /**
   * The "for" attribute is resolved relative to this component. A resolved id of form:grid gives
   * onclick CAF.model('form:grid').refresh(); which calls refresh on that component's client-side
   * model.
   */
  protected void writeOnclick(FacesContext context, UIComponent component)
      throws IOException {
    // determine the component to be refreshed
    String _for = ConvertUtils.toString(component.getAttributes().get("for"));
    String clientId = ComponentUtils.createClientId(context, component, _for);

    // construct javascript command
    String url = (new StringBuffer(256))
      .append("CAF.model('")
        .append(clientId)
      .append("').refresh();")
    .toString();
    ResponseWriter writer = context.getResponseWriter();
    writer.writeAttribute("onclick", url, null);
  }
}
