/*
 * Renders the same hideable panel as BaseHideablePanelRenderer, but uses span instead of div for
 * both containers so the panel stays inline.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Renderer implementation for inlineOutputPanel component.
 */
@ClientSideModel(function="CAF.Output.Model")
public class InlineHideablePanelRenderer extends BaseHideablePanelRenderer {
  
  /** {@inheritDoc} */
  protected String getContainerElementType(FacesContext context, UIComponent component) {
    return "span";
  }
}
