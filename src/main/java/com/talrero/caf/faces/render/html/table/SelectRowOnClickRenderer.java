package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.SelectRow;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the SelectRow component that leverages the OnClick behavior in CAF. The renderer does not write any
 * markup that is visible to the end user.
 */
@ClientSideModel(function="CAF.Select.Row.OnClick.Model",base="wm_cafshared",
  scripts={
    @ClientSideScript(resource="/dyn/j/ui/js/controls/standard/row-tools.js",library="controls/standard/row-tools"),
    @ClientSideScript(resource="/dyn/j/ui/js/controls/standard/select-row-onclick.js",library="controls/standard/select-row-onclick")
  })
public class SelectRowOnClickRenderer extends BaseSelectRowRenderer {
  public static final String[] PASSTHRU_ATTRIBUTES={};
  // disabled is copied to the hidden input as a boolean attribute.
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES={"disabled"};

  @Override
  public void encodeBegin(FacesContext context,UIComponent component) throws IOException {
    // Writes nothing for non-SelectRow or unrendered components.
    if(component instanceof SelectRow && component.isRendered()) {
      super.encodeBegin(context,component);
      
      writeSelectRow(context,component);
    }
  }
  
  @Override
  protected void writeScripts(FacesContext context,UIComponent component,UIData table) throws IOException {
    super.writeScripts(context,component,table);
    
    String rowId=table.getClientId(context);
    // The script targets the table element, so the trailing row index is dropped from the client
    // id.
    String tableId=TableUtils.stripTrailingRowIndexFromId(rowId);
    
    ResponseWriter writer=context.getResponseWriter();
    writer.startElement("script",component);
    writer.writeAttribute("type","text/javascript",null);
    // The table element's tabIndex and accessKey are set only after the page has loaded.
    writer.writeText("Event.waitUntilLoaded(function(){",null);
    writer.writeText("Object.extend($('",null);
    writer.writeText(tableId,null);
    writer.writeText("'),{",null);
    
    // Missing or unparsable tabindex becomes 0.
    int tabindex=ConvertUtils.intValue(component.getAttributes().get("tabindex"),0);
    writer.writeText("tabIndex:",null);
    writer.writeText(Integer.valueOf(tabindex),null);
    
    String accesskey=ConvertUtils.toString(component.getAttributes().get("accesskey"));
    if(!ConvertUtils.isEmpty(accesskey)) {
      writer.writeText(",accessKey:'",null);
      // The access key is quoted for the JavaScript string literal it is placed in.
      writer.writeText(JSUtils.quote(accesskey),null);
      writer.writeText("'",null);
    }
    
    writer.writeText("});",null);
    // The first closes the Object.extend call, the second the waitUntilLoaded callback.
    writer.writeText("});",null);
    
    // add any options on the tableData object
    writer.writeText("CAF.Select.Row.OnClick.tableData['",null);
    writer.writeText(tableId,null);
    writer.writeText("']={",null);
    writer.writeText("listboxselection:",null);
    // Writes literal true or false, so a missing attribute gives false.
    writer.writeText(String.valueOf(ConvertUtils.isTrue(component.getAttributes().get("listboxselection"))),null);
    writer.writeText("};",null);
    
    writer.endElement("script");
  }
  
  /**
   * Writes a hidden checkbox or radio button for the table to consume, followed by the client-side scripts. Nothing
   * is written unless the table's content provider supports selectable rows.
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeSelectRow(FacesContext context,UIComponent component) throws IOException {
    SelectRow selectRow=(SelectRow)component;
    UIData data=selectRow.getData();

    // only render with an ITable and content provider that supports selectable rows
    if(!(data instanceof IExtendedTable))
        return;

    IExtendedTable table=(IExtendedTable)data;
    ITableContentProvider provider=table.getContentProvider();
    if(!(provider instanceof ISelectableTableContentProvider))
        return;
    
    ISelectableTableContentProvider content=(ISelectableTableContentProvider)provider;
    
    // get the client id that will be used to write to the DOM
    String id=component.getClientId(context);
    
    String rowId=data.getClientId(context);
    String tableId=TableUtils.stripTrailingRowIndexFromId(rowId);
    
    ResponseWriter writer=context.getResponseWriter();
    
    // write the checkbox or radiobutton
    writer.startElement("input",component);
    
    writer.writeAttribute("title","Select Item For Transfer",null);
    // Multiple selection renders a checkbox; single selection a radio button.
    writer.writeAttribute("type",selectRow.isMultiple()?"checkbox":"radio",null);
    writer.writeAttribute("id",id,null);
    writer.writeAttribute("caf:for",tableId,null);
    writeModelAttribute(context,component);
    
    // Checked only when the current row exists and is selected, so no row data means unchecked.
    if(content.isRowAvailable() && content.isRowSelected()) {
      writer.writeAttribute("checked",Boolean.TRUE,null);
    }
    
    // hide the input, since its behavior will be controlled programmatically instead
    writer.writeAttribute("style","display:none;",null);
        
    // write pass-through attributes
    writeAttributes(context,component,PASSTHRU_ATTRIBUTES);
    
    // write pass-through boolean attributes
    writeBooleanAttributes(context,component,PASSTHRU_BOOLEAN_ATTRIBUTES);
    
    writer.endElement("input");
    
    // write out the client-side scripts
    writeScripts(context,component,data);
  }
}
