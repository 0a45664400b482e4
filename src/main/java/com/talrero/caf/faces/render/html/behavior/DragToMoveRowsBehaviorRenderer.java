/*
 * Writes the client script that attaches row drag-and-drop to the target component's element
 * through CAF.DragToMoveRowsBehavior.attach, deferred with Event.waitUntilLoaded until the page
 * has loaded. The options object always carries the behavior's client id; each flag and callback
 * is added only when set. Nothing is written when the component is of another type or has no
 * target component.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.behavior.DragToMoveRowsBehavior;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for {@link DragToMoveRowsBehavior} component.
 */
@ClientSideModel(
  function = "CAF.DragToMoveRowsBehavior.Model",
  base = "wm_cafshared",
  scripts = @ClientSideScript(
    resource = "/dyn/j/ui/js/controls/behaviors/drag-to-move-rows.js",
    library = "controls/behaviors/drag-to-move-rows"))
public class DragToMoveRowsBehaviorRenderer extends BaseBehaviorRenderer
{

  @Override
  protected void writeScriptContent(FacesContext context, UIComponent component)
    throws IOException
  {
    if (!(component instanceof DragToMoveRowsBehavior))
    {
      return;
    }
    DragToMoveRowsBehavior behavior = (DragToMoveRowsBehavior)component;
    UIComponent _for = behavior.getForComponent();
    if (_for == null)
    {
      return;
    }

    ResponseWriter writer = context.getResponseWriter();
    // The attach call runs inside the waitUntilLoaded callback, so it is deferred to the same
    // point in page loading for every behavior that uses this wrapper.
    writer.write("Event.waitUntilLoaded(function(){");
    writer.write("CAF.DragToMoveRowsBehavior.attach('");
    writer.write(_for.getClientId(context));
    writer.write("', {");

    writer.write("id:'");
    writer.write(behavior.getClientId(context));
    writer.write("'");

    // Each of add, copy, remove and reorder is written only when true, so a behavior with all four
    // false sends only id and whatever optional values follow.
    if (behavior.isAdd())
    {
      writer.write(",add:true");
    }
    if (behavior.isCopy())
    {
      writer.write(",copy:true");
    }
    if (behavior.isRemove())
    {
      writer.write(",remove:true");
    }
    if (behavior.isReorder())
    {
      writer.write(",reorder:true");
    }

    // The option is named propagateEvents here, while the custom drag behavior writes
    // propagateEvent.
    if (behavior.isPropagateEvents())
    {
      writer.write(",propagateEvents:true");
    }

    String hoverClass = behavior.getHoverClass();
    if (hoverClass != null)
    {
      // hoverClass is quoted as a string; the three callbacks below are inserted as raw code.
      writer.write(",hoverClass:'");
      writer.write(JSUtils.quote(hoverClass));
      writer.write("'");
    }

    String allowDrag = behavior.getAllowDrag();
    if (allowDrag != null)
    {
      // allowDrag gets draggable and event as parameters, while allowDrop and handleDrop get src
      // and dst; the user-supplied bodies must use these names.
      writer.write(",allowDrag:function(draggable,event){");
      writer.write(allowDrag);
      writer.write("}");
    }

    String allowDrop = behavior.getAllowDrop();
    if (allowDrop != null)
    {
      writer.write(",allowDrop:function(src,dst){");
      writer.write(allowDrop);
      writer.write("}");
    }

    String handleDrop = behavior.getHandleDrop();
    if (handleDrop != null)
    {
      writer.write(",handleDrop:function(src,dst){");
      writer.write(handleDrop);
      writer.write("}");
    }

    // The first brace closes the options object and the second closes the waitUntilLoaded
    // callback.
    writer.write("});});");
  }

}
