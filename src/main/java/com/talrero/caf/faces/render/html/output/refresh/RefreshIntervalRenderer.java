/*
 * Emits a script element that starts a client-side timer which repeatedly refreshes another
 * component. encodeEnd resolves the "for" target and writes the period, target and wait flag as
 * caf: attributes on the script tag. It then writes an inline call that starts the element's own
 * CAF model once the page has loaded.
 */
package com.talrero.caf.faces.render.html.output.refresh;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.output.refresh.RefreshInterval;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for the Refresh Interval component
 */
@ClientSideModel(
    function="CAF.RefreshInterval.Model",
    base="wm_cafshared",
    scripts={
      @ClientSideScript(
          resource="/dyn/j/ui/js/controls/standard/interval.js",
          library="controls/standard/interval"
          )
    }
    )
public class RefreshIntervalRenderer extends BaseHtmlRenderer {

  /**
   * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
   */
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {
    // Components that are not rendered, or are not a RefreshInterval, produce no output at all.
    if(!component.isRendered() || !(component instanceof RefreshInterval))
      return;

    super.encodeEnd(context, component);

    /* Extract Information from Component */
    RefreshInterval refresh = ((RefreshInterval)component);

    String _for = refresh.getFor();
    String refreshId = ComponentUtils.createClientId(context, component, _for);
    // Nothing is written when the target id resolves to null, so no timer is set up.
    if(refreshId == null)
      return;

    String id = refresh.getClientId(context);
    // The component's interval is in seconds and the client expects milliseconds, so 30 becomes
    // 30000.
    int interval = refresh.getInterval() * 1000;
    boolean waitUntilReloaded=refresh.isWaitUntilReloaded();

    /* Print Component */
    ResponseWriter writer = context.getResponseWriter();

    writer.startElement("script", component);
    writer.writeAttribute ("id", id, null);
    writer.writeAttribute("type", "text/javascript",
        null);

    /* Render Component Attributes */
    writer.writeAttribute("caf:interval", String.valueOf(interval), null);
    writer.writeAttribute("caf:refresh", refreshId, null);
    writer.writeAttribute("caf:waituntilreloaded", String.valueOf(waitUntilReloaded), null);

    /* Render Required Resources */
    writeModelAttribute(context,component);

    /* Construction of Refresh */
    writer.writeText("Event.waitUntilLoaded(function(){CAF.model('", null);
    // The model is looked up by this script element's own id, which carries the caf: attributes
    // written above.
    writer.writeText(id, null);
    writer.writeText("').start();});", null);

    writer.endElement("script");
  }
}
