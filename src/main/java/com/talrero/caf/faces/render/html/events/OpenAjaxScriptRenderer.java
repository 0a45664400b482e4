/*
 * Renders an OpenAjaxScript component as an inline script element that registers a client-side
 * subscription under the component's client ID, passing the subscribe flag, the topic and the
 * component's converted value. The annotation names the client model function and script library
 * that this script calls into.
 */
package com.talrero.caf.faces.render.html.events;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.events.OpenAjaxScript;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(base = "wm_cafshared", function = "CAF.OpenAjaxEvents.Model", scripts = { @ClientSideScript(resource = "/dyn/controls/open-ajax-events.js", library = "controls/standard/open-ajax-events") })
public class OpenAjaxScriptRenderer extends BaseHtmlRenderer {
  @Override
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    // An unrendered component writes nothing, not even the base class output.
    if (!component.isRendered())
      return;

    super.encodeEnd(context, component);

    OpenAjaxScript oaScript = (OpenAjaxScript) component;
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("script", component);
    writer.writeAttribute("type", "text/javascript", null);
    String clientId = component.getClientId(context);
    // Any subscription stored for this client ID by an earlier render is removed before the new
    // one is stored, so re-rendering replaces it instead of adding another.
    writer.write("var oldSub = CAF.OpenAjaxEvents.idToSub['" + clientId + "'];");
    writer.write("if (oldSub) { CAF.OpenAjaxEvents.unsubscribe(oldSub); }");
    writer.write("CAF.OpenAjaxEvents.idToSub['" + clientId + "'] = CAF.OpenAjaxEvents.subscribe(");
    // Writes the literal true or false; the flag is false when it was never set.
    writer.write(String.valueOf(oaScript.isShouldSubscribe()));
    writer.write(", '");
    writer.write(oaScript.getOpenAjaxTopic());
    writer.write("',");

    // The converted value becomes the third argument: with client ID f:s, topic t, an unset flag
    // and value {a:1}, the call reads subscribe(false, 't',{a:1}).
    Object value = getValue(context, component);
    String stringValue = getStringValue(context, component, value);
    writer.writeText(stringValue, null);
    writer.write(");");
    writer.endElement("script");

  }

}
