/*
 * Renders a plain hidden input whose id and name are the client id and whose value comes from
 * getSubmittedValue. Both pass-through lists are empty, so no extra attributes are passed through
 * from them.
 */
package com.talrero.caf.faces.render.html.input;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Simple renderer for HTML Hidden input tag.
 */
public class HiddenInputRenderer extends BaseHtmlInputRenderer {

  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
  };

  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
  };

  @Override
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {

    if (!component.isRendered()) {
      return;
    }

    // The parent's encodeEnd runs before the input element is written.
    super.encodeEnd(context, component);

    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("input", component);
    writeInputAttributes(context, component);
    writer.endElement("input");

  }

  protected void writeInputAttributes(FacesContext context,
      UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    writer.writeAttribute("id", id, null);
    writer.writeAttribute("name", id, null);
    // The value written is whatever getSubmittedValue returns for this component.
    Object value = getSubmittedValue(context, component);
    writer.writeAttribute("value", value, null);
    writer.writeAttribute("type", "hidden", null);

    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }

}
