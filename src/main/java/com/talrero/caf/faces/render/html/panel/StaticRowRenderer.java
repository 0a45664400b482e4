/*
 * Renders a static row as a div carrying the "caf-row" class plus any styleClass, a generated
 * style, and the dir, lang and title pass-through attributes. encodeBegin opens the div and writes
 * all its attributes, and encodeEnd closes it; neither writes anything for a component that is not
 * rendered. Height and width come from the StaticRow component, and non-empty values that fail
 * validation are reported as warnings instead of being written.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.panel.StaticRow;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.CSSUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for the StaticRow component
 */
@ClientSideModel(function="CAF.Output.Model")
public class StaticRowRenderer extends BaseHtmlRenderer {
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[] {"dir", "lang", "title"};
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] {};

  /**
   * Bare signed integers match and are given a "px" suffix, so height "40" is written as
   * "height:40px;".
   */
  protected static final Pattern RE_INTEGER = Pattern.compile("[+-]?\\d+");

  /**
   * {@inheritDoc}
   */
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    if (!component.isRendered())
      return;
    super.encodeBegin(context, component);
    ResponseWriter writer = context.getResponseWriter();
    
    writer.startElement("div", component);
    // The div stays open so that content written before encodeEnd is nested inside the row.
    writeDivAttributes(context, component);
  }
  
  /**
   * {@inheritDoc}
   */
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    if (!component.isRendered())
      return;
    super.encodeEnd(context, component);
    
    ResponseWriter writer = context.getResponseWriter();
    writer.endElement("div");
  }
  
  /**
   * {@inheritDoc}
   */
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
    // Unlike writeCSSStyle, this applies to any component, so the class attribute is always
    // written.
    StringBuffer cls = new StringBuffer(64).append("caf-row");
    String styleClass = ConvertUtils.toString(component.getAttributes().get("styleClass"));
    if (!ConvertUtils.isEmpty(styleClass)) {
      cls.append(" ").append(styleClass);
    }
    context.getResponseWriter().writeAttribute("class", cls, null);
  }
  
  protected void writeDivAttributes(FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getId();
    if (!ConvertUtils.isEmpty(id))
      writer.writeAttribute("id", component.getClientId(context), null);
    
    writeCSSClasses(context, component);
    writeCSSStyle(context, component);
    
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }

  protected void writeCSSStyle(FacesContext context, UIComponent component) throws IOException {
    // Components that are not StaticRow get no style attribute, not even their own style text.
    if (!(component instanceof StaticRow))
      return;
    StaticRow row = (StaticRow)component;
    
    String height = row.getHeight();
    String width = row.getWidth();
    
    StringBuffer css = new StringBuffer(64);
    
    // These two declarations always start the style, before any height, width or user style.
    css.append("overflow:hidden;zoom:1;");
    
    if (CSSUtils.isValidLength(height)) {
      css.append("height:").append(height).append(RE_INTEGER.matcher(height).matches() ? "px" : "").append(";");
    } else if (StringTools.notEmpty(height)) {
      String msg = ContextUtils.localizeMessage("POP.016.0045", new Object[] {component.getId()});
      FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, msg, height);
      context.addMessage(component.getClientId(context), facesMessage);
    }
    
    if (CSSUtils.isValidLength(width)) {
      // Widths are written as given here, percentages included, with no adjustment.
      css.append("width:").append(width).append(RE_INTEGER.matcher(width).matches() ? "px" : "").append(";");
    } else if (StringTools.notEmpty(width)) {
      String msg = ContextUtils.localizeMessage("POP.016.0046", new Object[] {component.getId()});
      FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, msg, width);
      context.addMessage(component.getClientId(context), facesMessage);
    }

    String style = ConvertUtils.toString(component.getAttributes().get("style"));
    // The user style is appended last, after the generated declarations.
    css.append(style);
    
    ResponseWriter writer = context.getResponseWriter();
    writer.writeAttribute("style", css, null);
  }
}
