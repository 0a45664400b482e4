/*
 * Renders list rows as spans inside an outer span instead of list items inside ol or ul. The outer
 * span carries the client id and a model attribute. Each row becomes a span with the row's client
 * id, or bare child output when the "raw" attribute is true. Because getItemTagName returns
 * "span", the parent's hidden template and cache wrappers also use spans.
 */
package com.talrero.caf.faces.render.html.list;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.html.DataList;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renders a list as spans instead of list items.
 */
@ClientSideModel(function = "CAF.List.Raw.Model",
                 base = "wm_cafshared",
                 scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/list.js",
                                             library = "controls/standard/list"))
public class RawListRenderer extends SimpleListRenderer
{
  /**
   * Unlike the parent, writeTableAttributes is not called, so no class, style or title is written
   * on the outer span.
   */
  protected void writeTableStart(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.writeText("\n", null);
    writer.startElement("span", component);
    writer.writeAttribute("id", component.getClientId(context), null);
    writeModelAttribute(context, component);
  }

  protected void writeTableEnd(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    writer.endElement("span");
    writer.writeText("\n", null);
  }

  protected void writeListItem(FacesContext context, DataList list, String rowCss) throws IOException
  {
    // With raw true, the row's children are written directly with no wrapper and no id.
    if (ConvertUtils.isTrue(list.getAttributes().get("raw")))
    {
      writeListItemContent(context, list);
      return;
    }
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("span", list);
    String clientId = list.getClientId(context);
    writer.writeAttribute("id", clientId, null);
    writeListItemContent(context, list);
   writer.endElement("span");
  }

  /**
   * The list must have at least one child, the column, because get(0) is read without a size
   * check. Its children are rendered in order, without the parent's caf-content span or padding
   * spaces.
   */
  protected void writeListItemContent(FacesContext context, DataList list) throws IOException
  {
    // NB: First child must be a column...
    UIComponent column = list.getChildren().get(0);
    List<UIComponent> children = column.getChildren();
    for (int i = 0; i < children.size(); i++)
    {
      UIComponent child = children.get(i);
      renderComponent(context, child);
    }
  }

  /**
   * Read by the parent's writeCache and writeTableTemplate to choose their wrapper element.
   */
  protected String getItemTagName()
  {
    return "span";
  }
}
