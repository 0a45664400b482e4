package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

/**
 * Renderer for newsfeeds.
 */
@ClientSideModel(function = "CAF.Newsfeed.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/j/ui/js/controls/standard/newsfeed.js",
        				library = "controls/standard/newsfeed")
})
public class NewsfeedRenderer extends BlockPanelRenderer {
}
