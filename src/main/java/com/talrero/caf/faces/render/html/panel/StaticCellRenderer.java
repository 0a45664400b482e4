/*
 * Renders a static cell as a floating div whose classes, size and pass-through attributes come
 * from the StaticCell component. The div can wrap an inner div that applies a margin taken from
 * the parent's "cellmargin" attribute. encodeBegin writes the outer div and its attributes and
 * then opens the inner div, and encodeEnd closes them in reverse order. Non-empty height or width
 * values that fail validation are dropped from the style and reported as warning messages against
 * the component's client id.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.panel.StaticCell;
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
 * The renderer for the Cell component
 */
@ClientSideModel(function="CAF.Output.Model")
public class StaticCellRenderer extends BaseHtmlRenderer {
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[] {"dir", "lang", "title"};
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] {};

  /**
   * Bare signed integers match and get a "px" suffix when written as a height, width or margin.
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
    writeDivAttributes(context, component);
    
    // The inner div is opened last, so content written before encodeEnd is placed inside the
    // margin div when there is one.
    startInnerDiv(context, component);
  }
  
  /**
   * {@inheritDoc}
   */
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    if (!component.isRendered())
      return;
    super.encodeEnd(context, component);
    
    endInnerDiv(context, component);
    
    ResponseWriter writer = context.getResponseWriter();
    writer.endElement("div");
  }
  
  /**
   * {@inheritDoc}
   */
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
    // Components that are not StaticCell get no class attribute at all.
    if (!(component instanceof StaticCell))
      return;
    StaticCell cell = (StaticCell)component;

    StringBuilder cls = new StringBuilder(64).append("caf-cell caf-float-start");
    String align = cell.getAlign();
    // "left" and "right" map to the direction-neutral start and end classes. Other values in
    // CSSUtils.TEXT_ALIGN_VALUES become "caf-align-" plus the value, and anything else adds no
    // alignment class. So align "right" with styleClass "x" gives "caf-cell caf-float-start
    // caf-align-end x".
    if ("left".equals(align))
      cls.append(" caf-align-start");
    else if ("right".equals(align))
      cls.append(" caf-align-end");
    else if (CSSUtils.TEXT_ALIGN_VALUES.contains(align))
      cls.append(" caf-align-").append(align);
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
    if (!(component instanceof StaticCell))
      return;
    StaticCell cell = (StaticCell)component;
    
    String height = cell.getHeight();
    String width = cell.getWidth();
    
    StringBuilder css = new StringBuilder(64);
    
    if (CSSUtils.isValidLength(height)) {
      css.append("height:").append(height).append(RE_INTEGER.matcher(height).matches() ? "px" : "").append(";");
    } else if (StringTools.notEmpty(height)) {
      String msg = ContextUtils.localizeMessage("POP.016.0045", new Object[] {component.getId()});
      FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, msg, height);
      context.addMessage(component.getClientId(context), facesMessage);
    }
    
    if (CSSUtils.isValidLength(width)) {
      // Percent widths are reduced by 0.1, so "50%" is written as "width:49.9%;". Other accepted
      // widths follow the integer rule.
      if (width.endsWith("%")) {
        float percent = Float.parseFloat(width.substring(0, width.length()-1));
        //subtract 0.1 from the percentage width
        percent-=0.1;
        css.append("width:").append(percent).append("%;");
      }
      else {
        css.append("width:").append(width).append(RE_INTEGER.matcher(width).matches() ? "px" : "").append(";");
      }
    } else if (StringTools.notEmpty(width)) {
      String msg = ContextUtils.localizeMessage("POP.016.0046", new Object[] {component.getId()});
      FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_WARN, msg, width);
      context.addMessage(component.getClientId(context), facesMessage);
    }
    
    String style = ConvertUtils.toString(component.getAttributes().get("style"));
    // The component's own style is appended after the generated height and width.
    css.append(style);
    
    ResponseWriter writer = context.getResponseWriter();
    writer.writeAttribute("style", css, null);
  }
  
  protected void startInnerDiv(FacesContext context, UIComponent component) throws IOException {
    String margin = getMargin(context, component);
    // With no valid margin, no inner div is written. endInnerDiv applies the same test, so the two
    // tags are written together or not at all.
    if (!CSSUtils.isValidLength(margin))
      return;
    
    ResponseWriter writer = context.getResponseWriter();
    
    writer.startElement("div", component);
    
    String style = new StringBuilder(32)
      .append("margin:").append(margin).append(RE_INTEGER.matcher(margin).matches() ? "px" : "").append(";")
    .toString();
    
    writer.writeAttribute("style", style, null);
  }
  
  protected void endInnerDiv(FacesContext context, UIComponent component) throws IOException {
    String margin = getMargin(context, component);
    if (!CSSUtils.isValidLength(margin))
      return;

    ResponseWriter writer = context.getResponseWriter();
    writer.endElement("div");
  }
  
  /**
   * Reads the margin from the parent component, so every cell under the same parent shares it; a
   * value of "5" gives "margin:5px;".
   */
  protected String getMargin(FacesContext context, UIComponent component) {
    UIComponent parent = component.getParent();
    return ConvertUtils.toString(parent.getAttributes().get("cellmargin"));
  }
   
}
