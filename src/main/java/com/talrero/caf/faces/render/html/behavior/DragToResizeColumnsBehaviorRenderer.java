/*
 * Connects column resizing on the client with the server. writeScriptContent attaches
 * CAF.DragToResizeColumnsBehavior to the target component after the page loads, and adds
 * storePreferences:true only when a store-preferences method expression exists. decode handles the
 * later request: when this behavior is named as javax.faces.source, it copies the posted widths
 * string onto the behavior and then invokes the store-preferences method. The widths reach that
 * method unparsed, unlike the reorder renderer, which converts its value to an array.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.behavior.DragToResizeColumnsBehavior;

import java.io.IOException;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for {@link DragToResizeColumnsBehavior} component.
 */
@ClientSideModel(
  function = "CAF.DragToResizeColumnsBehavior.Model",
  base = "wm_cafshared",
  scripts = @ClientSideScript(
    resource = "/dyn/j/ui/js/controls/behaviors/drag-to-resize-columns.js",
    library = "controls/behaviors/drag-to-resize-columns"))
public class DragToResizeColumnsBehaviorRenderer extends BaseBehaviorRenderer
{

  @Override
  public void decode(FacesContext context, UIComponent component)
  {
    // Unrendered or foreign components are skipped, so hidden behaviors keep their widths.
    if (!component.isRendered())
    {
      return;
    }
    if (!(component instanceof DragToResizeColumnsBehavior))
    {
      return;
    }
    DragToResizeColumnsBehavior behavior = (DragToResizeColumnsBehavior)component;

    // When decodeBehaviors returns null, the component's own client id serves as both the source
    // key and the parameter prefix.
    String clientId = decodeBehaviors(context, component);
    if (clientId == null)
    {
      clientId = component.getClientId(context);
    }

    Map<String, String> parameters = context.getExternalContext()
    .getRequestParameterMap();

    String source = parameters.get("javax.faces.source");
    // Any request whose source is empty or is another component returns here, leaving the stored
    // widths unchanged.
    if (StringTools.isEmpty(source) || !source.equals(clientId))
    {
      return;
    }

    // The parameter name is the id plus "__columnWidths"; if it is absent, null is passed to
    // setColumnWidths.
    String columnWidths = parameters.get(clientId + "__columnWidths");

    behavior.setColumnWidths(columnWidths);

    MethodExpression storePreferences = behavior
    .getStorePreferencesExpression();
    if (storePreferences != null)
    {
      // Invoked with no arguments after setColumnWidths, so the method can read the new widths
      // from the behavior.
      storePreferences.invoke(context.getELContext(), null);
    }
  }

  @Override
  protected void writeScriptContent(FacesContext context, UIComponent component)
    throws IOException
  {
    if (!(component instanceof DragToResizeColumnsBehavior))
    {
      return;
    }
    DragToResizeColumnsBehavior behavior = (DragToResizeColumnsBehavior)component;
    UIComponent _for = behavior.getForComponent();
    if (_for == null)
    {
      return;
    }

    ResponseWriter writer = context.getResponseWriter();
    // Attach only after the page has finished loading
    writer.write("Event.waitUntilLoaded(function(){");
    writer.write("CAF.DragToResizeColumnsBehavior.attach('");
    writer.write(_for.getClientId(context));
    writer.write("', {");

    writer.write("id:'");
    writer.write(behavior.getClientId(context));
    writer.write("'");

    // The flag tells the client that a store method exists, so column changes are worth posting
    // back for decode.
    if (behavior.getStorePreferencesExpression() != null)
    {
      writer.write(",storePreferences:true");
    }

    writer.write("});});");
  }

}
