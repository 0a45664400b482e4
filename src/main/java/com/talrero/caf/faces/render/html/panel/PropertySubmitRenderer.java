/*
 * Renders a property-submit panel as an outer div holding a span for the component's own content,
 * followed by up to four button slots. encodeBegin opens the div, writes its id, class and style,
 * and then opens the span. encodeEnd closes the span, appends the previous, next, submit and
 * cancel facets in that fixed order, and closes the div. Both methods write nothing for a
 * component that is not rendered, so the opening and closing tags stay paired.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for the PropertySubmit component
 */
@ClientSideModel(function="CAF.Output.Model")
public class PropertySubmitRenderer extends BaseHtmlRenderer {
  /**
   * The span is left open so that output written between this call and encodeEnd, such as child
   * content, ends up inside it.
   */
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    if (!component.isRendered())
      return;
    super.encodeBegin(context, component);
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("div", component);
    writeContainerAttributes(context, component);
    writer.startElement("span", component);
    writeOtherAttributes(context, component);
  }

  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    if (!component.isRendered())
      return;
    super.encodeEnd(context, component);
    ResponseWriter writer = context.getResponseWriter();
    writer.endElement("span");
    // The buttons follow the closed span, so they sit after the content inside the outer div, and
    // changing the call order changes their order in the markup.
    writePreviousButton(context, component);
    writeNextButton(context, component);
    writeSubmitButton(context, component);
    writeCancelButton(context, component);
    writer.endElement("div");
  }

  protected void writePreviousButton(FacesContext context, UIComponent component) throws IOException {
    writeButton(context, component, "previous");
  }

  protected void writeNextButton(FacesContext context, UIComponent component) throws IOException {
    writeButton(context, component, "next");
  }

  protected void writeSubmitButton(FacesContext context, UIComponent component) throws IOException {
    writeButton(context, component, "submit");
  }

  protected void writeCancelButton(FacesContext context, UIComponent component) throws IOException {
    writeButton(context, component, "cancel");
  }

  /**
   * Wraps one facet in a span whose class is the facet name, so "next" gives a span with class
   * "next". A missing facet writes nothing, not even an empty span.
   */
  protected void writeButton(FacesContext context, UIComponent component, String name) throws IOException {
    UIComponent facet = component.getFacet(name);
    if (facet == null)
      return;
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("span", component);
    writer.writeAttribute("class", name, null);
    renderComponent(context, facet);
    writer.endElement("span");
  }

  protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getId();
    if (!ConvertUtils.isEmpty(id))
      writer.writeAttribute("id", component.getClientId(context), null);
    String styleClass = ConvertUtils.toString(component.getAttributes().get("styleClass"));
    if (!ConvertUtils.isEmpty(styleClass))
      writer.writeAttribute("class", new StringBuffer(64).append("caf-property-submit ").append(styleClass).toString(), null);
    else
      writer.writeAttribute("class", "caf-property-submit", null);
    String style = ConvertUtils.toString(component.getAttributes().get("style"));
    if (!ConvertUtils.isEmpty(style))
      writer.writeAttribute("style", style, null);
  }
  
  protected void writeOtherAttributes(FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    writer.writeAttribute("class", "caf-other", null);
  }
}
