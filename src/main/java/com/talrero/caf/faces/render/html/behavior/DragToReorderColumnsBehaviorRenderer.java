/*
 * Connects column reordering on the client with the server. writeScriptContent attaches
 * CAF.DragToReorderColumnsBehavior to the target component once the page has loaded, and adds
 * storePreferences:true only when a store-preferences method expression is set. decode runs on a
 * later request: when this behavior is the request source, it reads the posted column order,
 * stores it on the behavior as an array, and then invokes the store-preferences method. Because
 * the order is set first, that method sees the new column order.
 */
package com.talrero.caf.faces.render.html.behavior;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.behavior.DragToReorderColumnsBehavior;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for {@link DragToReorderColumnsBehavior} component.
 */
@ClientSideModel(
  function = "CAF.DragToReorderColumnsBehavior.Model",
  base = "wm_cafshared",
  scripts = @ClientSideScript(
    resource = "/dyn/j/ui/js/controls/behaviors/drag-to-reorder-columns.js",
    library = "controls/behaviors/drag-to-reorder-columns"))
public class DragToReorderColumnsBehaviorRenderer extends BaseBehaviorRenderer
{

  @Override
  public void decode(FacesContext context, UIComponent component)
  {
    // Unrendered or foreign components are ignored, so hidden behaviors never take request data.
    if (!component.isRendered())
    {
      return;
    }
    if (!(component instanceof DragToReorderColumnsBehavior))
    {
      return;
    }
    DragToReorderColumnsBehavior behavior = (DragToReorderColumnsBehavior)component;

    // When decodeBehaviors returns null, the component's own client id is used as the key for
    // matching the source and naming the parameter.
    String clientId = decodeBehaviors(context, component);
    if (clientId == null)
    {
      clientId = component.getClientId(context);
    }

    Map<String, String> parameters = context.getExternalContext()
    .getRequestParameterMap();

    // Acts only when javax.faces.source equals this behavior's id, so requests raised by other
    // components do not overwrite the column order.
    String source = parameters.get("javax.faces.source");
    if (StringTools.isEmpty(source) || !source.equals(clientId))
    {
      return;
    }

    // The parameter name is the id plus "__columnDisplay", e.g. "form:cols__columnDisplay" for id
    // "form:cols".
    String columnDisplay = parameters.get(clientId + "__columnDisplay");

    List<String> columnDisplayList = ListTools.stringToList(columnDisplay);
    // ListTools.stringToList turns the posted string into a list, which is copied into an array of
    // exactly its size.
    behavior.setColumnDisplay(columnDisplayList
      .toArray(new String[columnDisplayList.size()]));

    MethodExpression storePreferences = behavior
    .getStorePreferencesExpression();
    if (storePreferences != null)
    {
      // Called with no arguments, after setColumnDisplay, so the method can read the updated order
      // from the behavior.
      storePreferences.invoke(context.getELContext(), null);
    }
  }

  @Override
  protected void writeScriptContent(FacesContext context, UIComponent component)
    throws IOException
  {
    if (!(component instanceof DragToReorderColumnsBehavior))
    {
      return;
    }
    DragToReorderColumnsBehavior behavior = (DragToReorderColumnsBehavior)component;
    UIComponent _for = behavior.getForComponent();
    if (_for == null)
    {
      return;
    }

    ResponseWriter writer = context.getResponseWriter();
    // Attach only after the page has finished loading
    writer.write("Event.waitUntilLoaded(function(){");
    writer.write("CAF.DragToReorderColumnsBehavior.attach('");
    writer.write(_for.getClientId(context));
    writer.write("', {");

    writer.write("id:'");
    writer.write(behavior.getClientId(context));
    writer.write("'");

    // Only the presence of the expression is sent, which tells the client whether to post column
    // changes back for decode.
    if (behavior.getStorePreferencesExpression() != null)
    {
      writer.write(",storePreferences:true");
    }

    writer.write("});});");
  }

}
