package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

/**
 * The renderer for the ToggleMenus component
 */
@ClientSideModel(function="CAF.ToggleMenus.Model", base="wm_cafshared"
  , scripts=@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/toggle-menus.js", library="controls/standard/toggle-menus")
)
public class ToggleMenusRenderer extends BlockPanelRenderer {
}
