package com.talrero.caf.faces.render.html.list;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.html.DataList;

import javax.faces.context.FacesContext;

/**
 * This is the Faces renderer for the Tabs.
 */
@ClientSideModel(function = "CAF.List.Model",
                 base = "wm_cafshared",
                 scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/list.js",
                                             library = "controls/standard/list"))
public class TabsRenderer extends SimpleListRenderer
{
  // Work out the class name based on the appearance and behavior attributes
  protected String getCSSClassForLayout(FacesContext context, DataList list)
  {
    // Tabs always get a class, even for "ol" or "ul", so the tab styling applies to every layout.
    return "caf-tabs-" + list.getLayout();
  }
}
