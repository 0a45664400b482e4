/*
 * Writes the outer div attributes for a scrolling panel: id, CSS classes, a style that always
 * starts with overflow:auto, and then the dir, lang and title pass-through attributes. Width and
 * height are added to the style only when CSSUtils accepts them, and the component's own style
 * text is appended last.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.CSSUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for the ScrollingPanel component
 */
@ClientSideModel(function="CAF.Output.Model")
public class ScrollingPanelRenderer extends BlockPanelRenderer {
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[] {"dir", "lang", "title"};
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] {};

  /**
   * Matches a bare, optionally signed integer. Such a length has no unit, so "px" is appended:
   * width "300" becomes "width:300px;", while an accepted value such as "50%" is written as given.
   */
  protected static final Pattern RE_NUMBER = Pattern.compile("[+-]?\\d+");

  protected void writeDivAttributes(FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getId();
    if (!ConvertUtils.isEmpty(id))
      writer.writeAttribute("id", component.getClientId(context), null);
    writeCSSClasses(context, component);
    Map<String,Object> attrs = component.getAttributes();
    String width = ConvertUtils.toString(attrs.get("width"));
    String height = ConvertUtils.toString(attrs.get("height"));
    String style = ConvertUtils.toString(attrs.get("style"));
    StringBuffer css = new StringBuffer(256).append("overflow:auto;");
    if (CSSUtils.isValidLength(width)) {
      css.append("width:").append(width).append(RE_NUMBER.matcher(width).matches() ? "px" : "").append(";");
    }
    if (CSSUtils.isValidLength(height)) {
      css.append("height:").append(height).append(RE_NUMBER.matcher(height).matches() ? "px" : "").append(";");
    }
    // The user style goes last, so its declarations follow the generated ones in the attribute.
    css.append(style);
    writer.writeAttribute("style", css.toString(), null);
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }
}
