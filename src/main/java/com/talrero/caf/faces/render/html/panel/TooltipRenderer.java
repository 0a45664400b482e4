/*
 * Specializes the popup panel renderer for tooltips by changing only the classes it writes.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for the Tooltip component
 */

@ClientSideModel(function="CAF.Tooltip.Model", base="wm_cafshared"
  ,scripts=@ClientSideScript(resource="/dyn/controls/tooltip.js", library="controls/tooltip"))

public class TooltipRenderer extends PopupPanelRenderer {

  @Override
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
    // The class is built by addSpecifiedToDefaultAttribute from the default "caf-tooltip " and the
    // component's styleClass attribute.
    context.getResponseWriter().writeAttribute("class", addSpecifiedToDefaultAttribute(context, component, "styleClass", "caf-tooltip "), null);
  }

  @Override
  protected void writeContentAttributes(FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    // The content element always gets the single fixed class "caf-tooltip-content", with no
    // styleClass from the component.
    writer.writeAttribute("class", "caf-tooltip-content", null);
  }
  
}
