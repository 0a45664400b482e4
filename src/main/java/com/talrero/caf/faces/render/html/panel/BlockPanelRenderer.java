package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for panel component
 */
@ClientSideModel(function="CAF.Output.Model")
public class BlockPanelRenderer extends BaseHtmlRenderer {

  /**
   * A list of attributes that will be passed through for a given
   * UIComponent.
   */
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[]
    {
      "dir",
      "lang",
      "style",
      "title"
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
    // Hidden components produce no markup. encodeEnd checks the same condition so that the start
    // and end tags stay paired.
    if(!component.isRendered())
      return;

    super.encodeBegin(context, component);

    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("div", component);
    writeDivAttributes(context, component);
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
    // Closes the div opened in encodeBegin. The children are rendered between the two.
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
      // The client id is written only when an explicit id was set. Otherwise the div has no id.
      writer.writeAttribute("id", component.getClientId(context), null);
    }

    // write css
    writeCSSClasses(context, component);

    // write generic attributes for given component
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    // write boolean attributes
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }
}
