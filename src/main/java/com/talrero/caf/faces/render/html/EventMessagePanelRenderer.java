package com.talrero.caf.faces.render.html;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.BaseRenderer;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public abstract class EventMessagePanelRenderer extends BaseRenderer {

  /**
   * Used as a helper to evaluate facet values as text strings.
   * 
   * @param facet
   * @param context
   * @param component
   * @return string representation of the facet.
   */
  protected String getFacetValue(String facet, FacesContext context, UIComponent component) {

    // A missing facet is rendered as an empty string rather than null, so callers can concatenate
    // the result directly.
    UIComponent facetComponent = component.getFacet(facet);
    if (facetComponent == null) {
      return "";
    }

    try {
      return ComponentUtils.renderComponentText(context, facetComponent);
    } catch (IOException e) {
      // Wrapped because callers of this helper do not declare IOException.
      throw new FacesException(e);
    }

  }
}
