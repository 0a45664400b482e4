/*
 * Writes the client script for a custom drag behavior: after the 'scriptaculous/effects' library
 * loads, it creates a CAF.Draggable on the target component's element and passes the behavior's
 * client id as scriptId, followed by only the options that are set. Nothing is written when the
 * component is of another type or has no target component.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.component.behavior.CustomDragBehavior;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for <code>CustomDragBehavior</code> component.
 */
public class CustomDragBehaviorRenderer extends BaseBehaviorRenderer
{

  @Override
  protected void writeScriptContent(FacesContext context, UIComponent component)
    throws IOException
  {
    if (!(component instanceof CustomDragBehavior))
    {
      return;
    }
    CustomDragBehavior behavior = (CustomDragBehavior)component;
    UIComponent _for = behavior.getForComponent();
    if (_for == null)
    {
      return;
    }

    ResponseWriter writer = context.getResponseWriter();
    writer
      .write("Library.load('scriptaculous/effects',function(){new CAF.Draggable($('");
    writer.write(_for.getClientId(context));
    writer.write("'), {");

    writer.write("scriptId:'");
    writer.write(behavior.getClientId(context));
    writer.write("'");

    // False flags are left out instead of being written as false.
    if (behavior.isMove())
    {
      writer.write(",move:true");
    }
    if (behavior.isPropagateEvent())
    {
      writer.write(",propagateEvent:true");
    }

    String cursor = behavior.getCursor();
    if (cursor != null)
    {
      // The cursor is quoted as a string literal, while allowDrag is written unquoted as raw code.
      writer.write(",cursor:'");
      writer.write(JSUtils.quote(cursor));
      writer.write("'");
    }

    String allowDrag = behavior.getAllowDrag();
    if (allowDrag != null)
    {
      // allowDrag becomes the body of a function with draggable and event in scope, so it must be
      // valid JavaScript statements, e.g. "return event.shiftKey;".
      writer.write(",allowDrag:function(draggable,event){");
      writer.write(allowDrag);
      writer.write("}");
    }
    writer.write("});});");
  }

}
