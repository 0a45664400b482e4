package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

/**
 * Renders a link that moves a row down within a table.
 * <p>
 * This renderer is stateless and can be shared.
 */
@ClientSideModel(
    function = "CAF.Link.Model",
    base = "wm_cafshared",
    scripts = {
      @ClientSideScript(
        resource = "/dyn/j/ui/js/controls/standard/row-tools.js",
        library = "controls/standard/row-tools"
      )
    }    
)
public class MoveRowDownLinkRenderer extends MoveRowLinkRenderer
{  
  @Override
  boolean isMoveUp()
  {
    // false selects the move-down event handler in MoveRowLinkRenderer.
    return false;
  }

}
