/*
 * Renders a list as a box whose height is set by a number of rows, reusing the parent list
 * renderer but replacing its class, style and size handling. writeTableAttributes writes the id,
 * then the class string from writeCSSClasses, then an inline style whose height comes from getSize
 * scaled by EM_MULTIPLIER, unless the list is async, when a scroll style is used instead. Custom
 * and pass-through attributes follow.
 */
package com.talrero.caf.faces.render.html.list;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.html.DataList;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
* This is the Faces renderer for the ListboxRenderer.
*/
@ClientSideModel(function = "CAF.List.Model",
                 base = "wm_cafshared",
                 scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/list.js",
                                             library = "controls/standard/list"))
public class ListboxRenderer extends SimpleListRenderer
{
  /**
   * Lower and upper bounds applied only when the size is taken from the row count; an explicit
   * size attribute is used as given.
   */
  public static final int MIN_SIZE = 4;
  public static final int MAX_SIZE = 100;
  /**
   * Ems of height per row, so a size of 10 gives a height of about 13em.
   */
  public static final float EM_MULTIPLIER = 1.3f;

  /**
   * Only title is passed through here; style is not, because it is merged into the style attribute
   * built in writeTableAttributes.
   */
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
  {
    "title",
  };

  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES =
  {
  };

  /**
   * Builds the class from "caf-listbox", then styleClass, then the width value or "input10" when
   * width is absent, then "disabled". For example, styleClass "x", no width and disabled true
   * gives "caf-listbox x input10 disabled". No layout class is added.
   */
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    Map<String, Object> attributes = component.getAttributes();
    Object styleClass = attributes.get("styleClass");
    Object width = attributes.get("width");
    boolean disabled = ConvertUtils.isTrue(attributes.get("disabled"));
    StringBuffer cls = new StringBuffer(64);
    cls.append("caf-listbox");
    if (styleClass != null)
    {
      cls.append(" ").append(styleClass);
    }
    if (width != null)
    {
      cls.append(" ").append(width);
    }
    else
    {
      cls.append(" input10");
    }
    if (disabled)
    {
      cls.append(" disabled");
    }
    writer.writeAttribute("class", cls.toString(), null);
  }

  protected void writeTableAttributes(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    writer.writeAttribute("id", id, null);
    writeCSSClasses(context, component);
    double size = getSize(context, component) * EM_MULTIPLIER;
    String style = ConvertUtils.toString(component.getAttributes().get("style"));
    StringBuffer b = new StringBuffer(64);
    boolean async = ConvertUtils.isTrue(component.getAttributes().get("async"));
    if (async)
    {
      b.append("overflow:scroll;");
    }
    else
    {
      b.append("height:").append(size).append("em;");
    }
    // The author's style goes after the generated rule, so a height given there comes later in the
    // declaration and wins.
    b.append(style);
    writer.writeAttribute("style", b.toString(), null);
    writeCustomTableAttributes(context, component);
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }

  /**
   * A positive size attribute is returned unchanged; otherwise the row count is clamped to 4..100,
   * so rows 0 gives 4 and rows 250 gives 100. The cast to DataList is reached only on that second
   * path.
   */
  protected int getSize(FacesContext context, UIComponent component)
  {
    int size = ConvertUtils.intValue(component.getAttributes().get("size"), 0);
    if (size > 0)
    {
      return size;
    }
    else
    {
      DataList list = (DataList)component;
      size = list.getRows();
      if (size < MIN_SIZE)
      {
        size = MIN_SIZE;
      }
      else if (size > MAX_SIZE)
      {
        size = MAX_SIZE;
      }
      return size;
    }
  }
}
