/*
 * Fixes the move direction to up. Apart from this flag and the client-side model annotation, it
 * adds nothing to MoveRowLinkRenderer.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

@ClientSideModel(
    function = "CAF.Link.Model",
    base = "wm_cafshared",
    scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/row-tools.js", library = "controls/standard/row-tools")
)
public class MoveRowUpLinkRenderer extends MoveRowLinkRenderer
{
    boolean isMoveUp()
    {
        return true;
    }

}
