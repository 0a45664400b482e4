package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.SelectRow;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * HTML renderer for the SelectRow component. Renders the component using an "a" tag.
 */
@ClientSideModel(function="CAF.Select.Row.Link.Model",base="wm_cafshared",
  scripts={
    @ClientSideScript(resource="/dyn/j/ui/js/controls/standard/row-tools.js",library="controls/standard/row-tools"),
    @ClientSideScript(resource="/dyn/j/ui/js/controls/standard/select-row-link.js",library="controls/standard/select-row-link")
  })
public class SelectRowLinkRenderer extends BaseSelectRowRenderer {
  // Attributes copied from the component onto the a tag as given.
  public static final String[] PASSTHRU_ATTRIBUTES={
    "accesskey","tabindex","style","title"
  };
  
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES={
  };

  public static final String SCRIPT_ONCLICK_HANDLE_DISABLED="if(!CAF.Link.handleClick(this,event))return false;";
  public static final String SCRIPT_ONKEYPRESS_HANDLE_DISABLED="if(!CAF.Link.handleKeypress(this,event))return false;";
  
  @Override
  public void encodeBegin(FacesContext context,UIComponent component) throws IOException {
    // Non-SelectRow components and unrendered ones produce no markup.
    if(component.isRendered() && component instanceof SelectRow)
    {
      super.encodeBegin(context,component);

      ResponseWriter writer=context.getResponseWriter();
      // The a element is left open here and closed in encodeEnd, so child content renders inside
      // the link.
      writer.startElement("a",component);

      writeLinkAttributes(context,component);
      writeLinkLabel(context,component);
    }
  }
  
  @Override
  public void encodeEnd(FacesContext context,UIComponent component) throws IOException {
    if(component.isRendered() && component instanceof SelectRow)
    {
      super.encodeEnd(context,component);

      ResponseWriter writer=context.getResponseWriter();
      // Scripts are written after the closing a tag so they are not part of the link content.
      writer.endElement("a");
  
      SelectRow selectRow=(SelectRow)component;
      
      // write out the client-side scripts
      UIData data=selectRow.getData();
      
      writeScripts(context,component,data);
    }
  }
  
  /**
   * Writes the component's style classes as the "class" attribute.
   * @param context
   * @param component
   */
  @Override
  protected void writeCSSClasses(FacesContext context,UIComponent component) throws IOException {
    ResponseWriter writer=context.getResponseWriter();
    Map<String,Object> attributes=getComponentAttributes(context,component);

    // pass along all the style classes
    Object styleClass=attributes.get("styleClass");

    // Need to pass along the disabled style if a row is disabled.
    Object disabled=attributes.get("disabled");
    // A disabled row adds the "disabled" class, appended after any styleClass.
    if(ConvertUtils.isTrue(disabled))
      styleClass=(styleClass!=null)?styleClass+" disabled":"disabled";

    if(styleClass!=null)
      writer.writeAttribute("class",styleClass,null);
  }
  
  /**
   * Writes the element attributes onto the &lt;a&gt; tag.
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeLinkAttributes(FacesContext context,UIComponent component) throws IOException {
    ResponseWriter writer=context.getResponseWriter();

    // write the id attribute on the <a> tag
    String id=component.getClientId(context);
    writer.writeAttribute("id",id,null);

    // the href toggles the selection of the row
    StringBuffer href=new StringBuffer(256).
        append("javascript:var m=CAF.model('").append(id).append("');m.setSelected(m.element,!m.isSelected(m.element));void(0);");
    writer.writeURIAttribute("href",href.toString(),null);
    
    // add the event handlers
    writer.writeAttribute("onclick",SCRIPT_ONCLICK_HANDLE_DISABLED,null);
    writer.writeAttribute("onkeypress",SCRIPT_ONKEYPRESS_HANDLE_DISABLED,null);

    writeCSSClasses(context,component);
      
    // pass through attributes
    writeAttributes(context,component,PASSTHRU_ATTRIBUTES);
    
    // pass through boolean attributes
    writeBooleanAttributes(context,component,PASSTHRU_BOOLEAN_ATTRIBUTES);
    
    // write the data table's client id to the caf:for attribute
    SelectRow selectRow=(SelectRow)component;
    UIData data=selectRow.getData();
    
    String rowId=data.getClientId(context);
    // caf:for names the table, so the row index is stripped from the data component's client id.
    String tableId=TableUtils.stripTrailingRowIndexFromId(rowId);
    writer.writeAttribute("caf:for",tableId,null);
    
    // write the model identifier
    writeModelAttribute(context,component);
  }
  
  /**
   * Writes the link label as the text inside the &lt;a&gt; tag.
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeLinkLabel(FacesContext context,UIComponent component) throws IOException {
    // Output the 'label' attribute as text
    String label=ConvertUtils.toString(component.getAttributes().get("label"));

    // Null or empty labels write no text, leaving an empty link.
    if(!ConvertUtils.isEmpty(label)) {
      ResponseWriter writer=context.getResponseWriter();
      writer.writeText(label,null);
    }
  }
}
