/*
 * Writes a CAF.DragToResizeBehavior.attach call for the target component's element, passing the
 * behavior's client id and one flag for each edge that can be resized. Unlike the other behavior
 * renderers, it writes the call directly, without Event.waitUntilLoaded or Library.load around it.
 * Nothing is written when the component is of another type or has no target component.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.behavior.DragToResizeBehavior;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for {@link DragToResizeBehavior} component. Writes the code that
 * attaches drag-to-resize handling to the target element.
 */
@ClientSideModel(
  function = "CAF.DragToResizeBehavior.Model",
  base = "wm_cafshared",
  scripts = @ClientSideScript(
    resource = "/dyn/j/ui/js/controls/behaviors/drag-to-resize.js",
    library = "controls/behaviors/drag-to-resize"))
public class DragToResizeBehaviorRenderer extends BaseBehaviorRenderer
{

  @Override
  protected void writeScriptContent(FacesContext context, UIComponent component)
    throws IOException
  {
    if (!(component instanceof DragToResizeBehavior))
    {
      return;
    }
    DragToResizeBehavior behavior = (DragToResizeBehavior)component;
    UIComponent _for = behavior.getForComponent();
    if (_for == null)
    {
      return;
    }

    ResponseWriter writer = context.getResponseWriter();
    writer.write("CAF.DragToResizeBehavior.attach('");
    writer.write(_for.getClientId(context));
    writer.write("', {");

    writer.write("id:'");
    writer.write(behavior.getClientId(context));
    writer.write("'");

    // Each edge flag is written only when true, under a shorter name: isResizeTop gives top, and
    // likewise left, bottom and right.
    if (behavior.isResizeTop())
    {
      writer.write(",top:true");
    }
    if (behavior.isResizeLeft())
    {
      writer.write(",left:true");
    }
    if (behavior.isResizeBottom())
    {
      writer.write(",bottom:true");
    }
    if (behavior.isResizeRight())
    {
      writer.write(",right:true");
    }

    // Table mode is chosen when the target is a UIData, or when the behavior's "resizeTable"
    // attribute passes ConvertUtils.isTrue, so non-UIData targets can opt in through that
    // attribute.
    if (_for instanceof UIData
      || ConvertUtils.isTrue(behavior.getAttributes().get("resizeTable")))
    {
      writer.write(",table:true");
    }

    // Only the options object and the call are closed here, since no wrapper function is open.
    writer.write("});");
  }

}
