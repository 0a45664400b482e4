package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.table.IExtendedColumnRenderer;
import com.talrero.caf.faces.render.util.CSSUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A static table column component renderer. This renderer is thread safe (stateless) and can be 
 * shared.
 */
public class ExtendedColumnRenderer extends BaseHtmlRenderer implements IExtendedColumnRenderer
{
  /**
   * Copied verbatim from the column component onto every header, footer and data cell.
   */
  final public static String PASSTHRU_COMPONENT_ATTRIBUTES[] = {
      "colspan",
      "rowspan",
  };  
  
  
  /**
   * Kept empty on purpose so writeCellAttributes can pass it unchanged.
   */
  final public static String PASSTHRU_BOOLEAN_ATTRIBUTES[] = {
  };
  
  
  /**
   * Passthru style attributes that can be set only once at the columnn level.
   */
  final public static String PASSTHRU_WRITE_ONCE_ATTRIBUTES[] = {
      "width"
  };

  /**
   * A regular expression for identifying numbers.
   */
  protected final static Pattern RE_NUMBER = Pattern.compile("[+-]?\\d+");
  
  
  public void encodeBegin(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!(component instanceof IExtendedColumn) || !component.isRendered()) {
      return;
    }
    
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("td",component);
    
    // With secondary columns, link the cell to its column header.
    UIData data = (UIData)component.getParent();
    if (TableUtils.hasSecondaryColumns(context,data)) {
      // The header cell's id is the column client id outside any row, so it is taken with no row set.
      int rowIndex = data.getRowIndex();
      data.setRowIndex(-1);
      String headerId = component.getClientId(context);
      data.setRowIndex(rowIndex);
      writer.writeAttribute("headers", headerId, null);    
    }
  
    writeCellAttributes(context,component);
  }
  
  
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!(component instanceof IExtendedColumn) || !component.isRendered()) {
      return;
    }
    
    ResponseWriter writer = context.getResponseWriter();    
    writer.endElement("td");
  }
  
  
  public void encodeHeader(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!(component instanceof IExtendedColumn) || !component.isRendered()) {
      return;
    }
    
    // encodeBegin of the base renderer is used for header and footer cells; encodeBegin of this
    // class is not, so no td is opened here.
    super.encodeBegin(context,component);
    
    ResponseWriter writer = context.getResponseWriter();    
    writer.startElement(getHeaderContentElement(context,component),component);
    
    String id = component.getClientId(context);
    writer.writeAttribute("id",id,null);
    
    Object value = component.getAttributes().get("headerClass");
    // Header scope is only implied when there are no secondary columns; otherwise data cells use
    // "headers" instead.
    if (!TableUtils.hasSecondaryColumns(context,(UIData)component.getParent())) {
      writer.writeAttribute("scope","col",null);
    }
    
    writeCellAttributes(context,component,value);
    
    writeModelAttribute(context,component);
        
    writeHeaderContent(context,component);
    
    writer.endElement(getHeaderContentElement(context,component));
  }
  
      
  public void encodeFooter(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!(component instanceof IExtendedColumn) || !component.isRendered()) {
      return;
    }
    
    super.encodeBegin(context,component);
    
    ResponseWriter writer = context.getResponseWriter();    
    writer.startElement("th",component);
    
    Object value = component.getAttributes().get("footerClass");
    writeCellAttributes(context,component,value);
    
    writeFooterContent(context,component);
    
    writer.endElement("th");
  }
    
  
  /**
   * Returns the header cell element to generate. Usually this will be a <th> 
   * element, but if there is no the header content, this will be a <td> to prevent
   * the row from appearing to be a header to screen readers.
   * 
   * @param context The JSF context.
   * @param component The column component.
   * @return The element name to generate.
   */
  private String getHeaderContentElement(FacesContext context, UIComponent component)
  {
    UIColumn column = (UIColumn)component;
    UIComponent headerFacet = column.getHeader();
    
    if (headerFacet != null) {
      return "th";
    }
    else {
      return "td";
    }
  }
  
  
  /**
   * Writes the optional content for the table header. By default, this method renders the 
   * "header" facet.
   * 
   * @param context The JSF context.
   * @param component The column component.
   */  
  protected void writeHeaderContent(FacesContext context, UIComponent component) 
     throws IOException
  {
    UIColumn column = (UIColumn)component;          
    UIComponent headerFacet = column.getHeader();
    if (headerFacet != null) {
      renderComponent(context,headerFacet);
    }
  }
  
  
  /**
   * Renders the footer content. By default, this method renders the footer facet.
   */
  protected void writeFooterContent(FacesContext context, UIComponent component) 
     throws IOException
  {
    UIColumn column = (UIColumn)component;                          
    UIComponent footerFacet = column.getFooter();
    if (footerFacet != null) {
      renderComponent(context,footerFacet);      
    }         
  }
  
  
  /**
   * Writes the style, class, colspan, align and valign attributes for a header or data cell.
   * 
   * @param component The column component.
   */  
  protected void writeCellAttributes(FacesContext context, UIComponent component)
     throws IOException
  {
    writeCellAttributes(context,component,null);
  }
  
  
  /**
   * Writes the cell attributes, adding the given class (may be null) to the class attribute.
   */
  protected void writeCellAttributes(FacesContext context, UIComponent component, Object cellClass)
     throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
            
    IExtendedColumn column = (IExtendedColumn)component;
    String align = column.getAlign();
    boolean hidden = column.isHidden();
    boolean nowrap = column.isNowrap();
    String valign = column.getValign();    
    String width = column.getWidth();    
    
    // The style attribute is written only when one of these settings is present, so bare cells
    // stay unstyled.
    if (nowrap || hidden || !ConvertUtils.isEmpty(align) || !ConvertUtils.isEmpty(valign)
        || !ConvertUtils.isEmpty(width)) {
      
      StringBuffer css = new StringBuffer(64);
      if (hidden) {
        css.append("display:none;");
      }
      
      if (nowrap) {
        css.append("white-space:nowrap;");
      }
      
      // Values that are neither a known vertical-align keyword nor a valid length are dropped
      // without notice.
      if (CSSUtils.VERTICAL_ALIGN_VALUES.contains(valign) || CSSUtils.isValidLength(valign)) {
        css.append("vertical-align:").append(valign).append(";");
      }
      
      if (CSSUtils.isValidLength(width)) {
        
        // If the width is an integer, append "px".
        css.append("width:").append(width).append(
               RE_NUMBER.matcher(width).matches() ? "px" : "").append(";");
      }
      
      writer.writeAttribute("style",css,null);            
    }
            
    String styleClass = ConvertUtils.toString(component.getAttributes().get("styleClass"));
    
    // left and right become start and end classes, so alignment can follow the writing direction.
    if ("left".equals(align)) {
      styleClass = ConvertUtils.isEmpty(styleClass) 
          ? "caf-align-start"
          : "caf-align-start " + styleClass;
    }
    else if ("right".equals(align)) { 
      styleClass = ConvertUtils.isEmpty(styleClass) 
          ? "caf-align-end" : "caf-align-end " 
          + styleClass;
    }
    else if (CSSUtils.TEXT_ALIGN_VALUES.contains(align)) {
      styleClass = ConvertUtils.isEmpty(styleClass) 
          ? "caf-align-" + align
          : new StringBuilder(64).append("caf-align-").append(align).append(" ").append(styleClass).toString();
    }
    
    // Prepended after the align class, giving for example "caf-nowrap caf-align-start custom".
    if (nowrap) {
      styleClass = ConvertUtils.isEmpty(styleClass)
          ? "caf-nowrap" 
          : "caf-nowrap " + styleClass;
    }
    if (cellClass != null) {
      styleClass = ConvertUtils.isEmpty(styleClass)
          ? cellClass.toString()
          : cellClass + " " + styleClass;
    }
    if (!ConvertUtils.isEmpty(styleClass)) {
      writer.writeAttribute("class",styleClass,"styleClass");                  
    }
    
    // Write the 'rowspan' attribute.
    Integer rowspan = (Integer)component.getAttributes().get("rowspan");
    // A rowspan of 1 is the default, so only larger values are written.
    if (rowspan != null && rowspan >1)  {
      writer.writeAttribute("rowspan",rowspan,null);
    }
    
    // Write the specified attributes.
    writeAttributes(context,component,PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context,component,PASSTHRU_BOOLEAN_ATTRIBUTES);        
  }
}
