package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

/**
 * Renders a SelectRowCheckbox control
 */
@ClientSideModel(
        base = "wm_cafshared",
        scripts = {
                @ClientSideScript(
                        resource = "/dyn/j/ui/js/controls/standard/row-tools.js",
                        library = "controls/standard/row-tools"
                )
        }
)
public class SelectRowCheckboxRenderer extends ExtendedColumnRenderer {
}
