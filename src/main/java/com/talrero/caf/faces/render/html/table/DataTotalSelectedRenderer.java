/*
 * Renders a span showing how many table rows are selected, then a script that registers the span
 * with a client-side selection listener so the text can change in the browser. encodeBegin opens
 * the span and, only when the pager's table is an IExtendedTable with an
 * ISelectableTableContentProvider, writes the formatted count through writeMessage. encodeEnd
 * always closes the span and, when a table is attached, passes the table id, the span id and the
 * three message templates to the listener.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.DataPager;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * A renderer that displays a plain text listing the number of rows selected in a 
 * table.
 */
@ClientSideModel(
    function = "CAF.Output.Model",
    base = "wm_cafshared",
    scripts = {
      @ClientSideScript(
        resource = "/dyn/j/ui/js/controls/standard/pager.js",
        library = "controls/standard/pager"
      )
    }    
)
public class DataTotalSelectedRenderer extends BaseDataPagerRenderer
{  
  
  /**
   * Renders the start component.
   */  
  public void encodeBegin(FacesContext context, UIComponent component)
      throws IOException
  {
    // Nothing is written for a non-pager or unrendered component, and encodeEnd makes the same
    // check, so the span's start and end tags are both written or both skipped.
    if (!(component instanceof DataPager) || !component.isRendered())
      return;
      
    super.encodeBegin(context,component);
      
    ResponseWriter writer = context.getResponseWriter();
    DataPager dataPager = (DataPager)component;
    String clientId = component.getClientId(context);
    
    // The span is opened before the table checks, so the early returns below leave it empty but
    // still open; encodeEnd closes it in every case.
    writer.startElement("span",component);
    writer.writeAttribute("id",clientId,null);
            
    UIData data = dataPager.getData();
    if (!(data instanceof IExtendedTable)) 
      return;
    
    ITableContentProvider contentProvider = ((IExtendedTable)data).getContentProvider();
    if (!(contentProvider instanceof ISelectableTableContentProvider))
      return;
    
    // The provider's count carries a code: -1 and values below -1 pick other messages in
    // writeMessage.
    writeMessage(context,dataPager,((ISelectableTableContentProvider)contentProvider)
      .getRowSelectedCount());
  }
  
  
  /**
   * Renders the end component.
   */
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException
  {
    if (!(component instanceof DataPager) || !component.isRendered())
      return;
      
    super.encodeEnd(context,component);
    
    ResponseWriter writer = context.getResponseWriter();        
    // The span is closed before the null-table return so that the markup opened in encodeBegin is
    // always balanced.
    writer.endElement("span");
        
    DataPager dataPager = (DataPager)component;    
    UIData data = dataPager.getData();
    if (data == null) 
      return;
    
    String dataId = data.getClientId(context);    
    String clientId = component.getClientId(context);
            
    // The listener receives the same three templates, with the same attribute names and default
    // keys as writeMessage, in the order standard, all, unknown total, so the client can choose
    // between them as the server does.
    writer.startElement("script",component);
    writer.writeText("CAF.DataTotalSelected.registerSelectListener('",null);
    writer.writeText(dataId,null);
    writer.writeText("','",null);
    writer.writeText(clientId,null);
    writer.writeText("','",null);
    
    String msg = (String)dataPager.getAttributes().get("standardMsg");
    if (ConvertUtils.isEmpty(msg)) {
      msg = ContextUtils.localizeMessage(
          "render.html.table.DataTotalSelectedRenderer.standardMsg");
    }        
    // Quoting each template keeps its quotes and other special characters from ending the
    // single-quoted script argument early.
    writer.writeText(JSUtils.quote(msg),null);
    writer.writeText("','",null);
    
    msg = (String)dataPager.getAttributes().get("allMsg");
    if (ConvertUtils.isEmpty(msg)) {
      msg = ContextUtils.localizeMessage(
          "render.html.table.DataTotalSelectedRenderer.useUnselected.allMsg");
    }        
    writer.writeText(JSUtils.quote(msg),null);
    writer.writeText("','",null);
    
    msg = (String)dataPager.getAttributes().get("unknownTotalMsg");
    if (ConvertUtils.isEmpty(msg)) {
      msg = ContextUtils.localizeMessage(
          "render.html.table.DataTotalSelectedRenderer.useUnselected.unknownTotalMsg");
    }
    writer.writeText(JSUtils.quote(msg),null);
    writer.writeText("');",null);
    
    writer.endElement("script");
  }
  
  
  /**
   * Writes the message that indicates the number of rows selected.
   * A count of -1 selects the "all" message; a count below -1 encodes
   * the count for the "unknown total" message.
   */
  protected void writeMessage(FacesContext context, DataPager dataPager, 
      int selectedCount) throws IOException
  {
    String msg = "";
    // A count of -1 shows the "all" message, formatted with 0 as its argument.
    if (selectedCount == -1) {
      selectedCount = 0;
      msg = (String)dataPager.getAttributes().get("allMsg");
      if (ConvertUtils.isEmpty(msg)) {
        msg = ContextUtils.localizeMessage(
            "render.html.table.DataTotalSelectedRenderer.useUnselected.allMsg");
      }
    }
    else if (selectedCount < -1) {
      // Counts below -1 hold the real count n as -1 - n; for example -5 becomes -1 - (-5) = 4.
      selectedCount = (-1 - selectedCount);
      msg = (String)dataPager.getAttributes().get("unknownTotalMsg");
      if (ConvertUtils.isEmpty(msg)) {
        msg = ContextUtils.localizeMessage(
            "render.html.table.DataTotalSelectedRenderer.useUnselected.unknownTotalMsg");
      }
    }
    else {
      msg = (String)dataPager.getAttributes().get("standardMsg");
      if (ConvertUtils.isEmpty(msg)) {
        msg = ContextUtils.localizeMessage(
            "render.html.table.DataTotalSelectedRenderer.standardMsg");
      }      
    } 
      
    Locale locale = ContextUtils.getResponseLocale(context);
    // The template is formatted for the response locale, so the {0} placeholder gets
    // locale-specific digit grouping.
    MessageFormat mf = new MessageFormat(msg,locale);
      
    // The single argument fills placeholder {0} of whichever template was chosen.
    Object args[] = {new Integer(selectedCount)};
    msg = mf.format(args,new StringBuffer(),null).toString();
    
    ResponseWriter writer = context.getResponseWriter();
    writer.writeText(msg,null);
  }
}
