/*
 * Writes the client script for a custom drop behavior: after the 'scriptaculous/effects' library
 * loads, it creates a CAF.Droppable on the target component's element and passes the behavior's
 * client id as scriptId, followed by only the options that are set. Nothing is written when the
 * component is of another type or has no target component.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.faces.component.behavior.CustomDropBehavior;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for <code>CustomDropBehavior</code> component.
 */
public class CustomDropBehaviorRenderer extends BaseBehaviorRenderer
{

  @Override
  protected void writeScriptContent(FacesContext context, UIComponent component)
    throws IOException
  {
    if (!(component instanceof CustomDropBehavior))
    {
      return;
    }
    CustomDropBehavior behavior = (CustomDropBehavior)component;
    UIComponent _for = behavior.getForComponent();
    if (_for == null)
    {
      return;
    }

    ResponseWriter writer = context.getResponseWriter();
    writer
      .write("Library.load('scriptaculous/effects',function(){new CAF.Droppable($('");
    writer.write(_for.getClientId(context));
    writer.write("'), {");

    writer.write("scriptId:'");
    writer.write(behavior.getClientId(context));
    writer.write("'");

    // Written only when true; false is left out.
    if (behavior.isOnDropSetValue())
    {
      writer.write(",onDropSetValue:true");
    }

    String hoverClass = behavior.getHoverClass();
    if (hoverClass != null)
    {
      // hoverClass is quoted as a string, while allowDrop and handleDrop below are written
      // unquoted as raw code.
      writer.write(",hoverClass:'");
      writer.write(JSUtils.quote(hoverClass));
      writer.write("'");
    }

    String allowDrop = behavior.getAllowDrop();
    if (allowDrop != null)
    {
      // allowDrop and handleDrop become function bodies with src and dst in scope, so each must be
      // valid JavaScript statements, e.g. "return dst.id!=src.id;".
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

    writer.write("});});");
  }

}
