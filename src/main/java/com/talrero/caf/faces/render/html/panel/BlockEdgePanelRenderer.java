package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for a block panel with optional left and right edge facets.
 */
@ClientSideModel(function="CAF.Output.Model")
public class BlockEdgePanelRenderer extends BaseHtmlRenderer {

  /**
   * A list of attributes that will be passed through for a given
   * UIComponent.
   */
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[]
    {
    };
  /**
   * A list of boolean properties which not have to be explictly defined
   * as attributes but are available on the component.
   */
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[]
    {
    };


  /**
   * @see javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
   */
  @Override
  public void encodeBegin(FacesContext context, UIComponent component)
      throws IOException {
    if(!component.isRendered())
      return;

    super.encodeBegin(context, component);

    ResponseWriter writer = context.getResponseWriter();
    // This div is closed in encodeEnd after the right edge, so the left edge, the children and the
    // right edge all sit inside it.
    writer.startElement("div", component);
    writeDivAttributes(context, component);

    // determine custom parts
    UIComponent leftEdge = component.getFacet("leftEdge");
    if (leftEdge != null) {
      writer.startElement("div", component);
      // The left edge facet floats to the start side. The container's overflow:hidden style makes
      // the container enclose the floats.
      writer.writeAttribute("class", "caf-float-start", null);
      ComponentUtils.renderComponent(context, leftEdge);
      writer.endElement("div");
    }

  }

  /**
   * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
   */
  @Override
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {
    if(!component.isRendered())
      return;

    super.encodeEnd(context, component);

    ResponseWriter writer = context.getResponseWriter();

    // determine custom parts
    UIComponent rightEdge = component.getFacet("rightEdge");
    // The right edge is rendered after the children. It floats to the end side.
    if (rightEdge != null) {
      writer.startElement("div", component);
      writer.writeAttribute("class", "caf-float-end", null);
      ComponentUtils.renderComponent(context, rightEdge);
      writer.endElement("div");
    }

    // close div
    writer.endElement("div");

  }

  /**
   * Extract all attributes and write it as attributes to the html div element.
   *
   * @param context the current faces context
   * @param component Component to get attributes from
   * @throws IOException on write error
   */
  protected void writeDivAttributes(FacesContext context, UIComponent component)
      throws IOException {
    ResponseWriter writer = context.getResponseWriter();

    // write normal attributes
    String id = component.getId();
    if(!ConvertUtils.isEmpty(id)) {
      // The id is written only when an explicit id was set, so panels without one produce no id
      // attribute.
      writer.writeAttribute("id", component.getClientId(context), null);
    }

    // write css
    writeCSSClasses(context, component);

    StringBuffer css = new StringBuffer(256);
    // The overflow and zoom rules come before any user style, so a later user rule can override
    // them.
    css.append("overflow:hidden; zoom:1; ");
    String style = ConvertUtils.toString(component.getAttributes().get("style"));
    // A null style would be appended as the text "null", because the string is appended without a
    // check.
    css.append(style);

    writer.writeAttribute("style", css.toString(), null);


    // write generic attributes for given component
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    // write boolean attributes
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }
}
