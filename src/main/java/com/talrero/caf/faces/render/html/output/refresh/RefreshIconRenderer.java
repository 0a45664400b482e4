/*
 * Renders an icon whose link refreshes another component on the client. Only the href is written
 * here, and IconRenderer writes the rest of the icon.
 */
package com.talrero.caf.faces.render.html.output.refresh;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.output.IconRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the Refresh Icon component
 */
@ClientSideModel(function="CAF.Link.Model")
public class RefreshIconRenderer extends IconRenderer {

  /**
   * Resolves the "for" attribute relative to this component and writes it into a javascript: URI.
   * A resolved id of form:grid gives href javascript:CAF.model('form:grid').refresh(); so
   * following the link refreshes that model.
   */
  protected void writeHref(FacesContext context, UIComponent component)
      throws IOException {
    // determine the component to be refreshed
    String _for = ConvertUtils.toString(component.getAttributes().get("for"));
    String clientId = ComponentUtils.createClientId(context, component, _for);

    // construct javascript command
    String href = (new StringBuffer(256))
      .append("javascript:CAF.model('")
        .append(clientId)
      .append("').refresh();")
    .toString();
    ResponseWriter writer = context.getResponseWriter();
    writer.writeURIAttribute("href", href, null);
  }
}
