package com.talrero.caf.faces.render.html.toggle;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.command.CommandButtonRenderer;

import java.io.IOException;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.context.FacesContext;

/**
 * Converts a one way toggle button into appropriate HTML and JavaScript.
 * <p>
 * Note: This button will never be the default command.
 * <p>
 * Indicates the id that this toggle button is associated with through a 'for'
 * component reference.
 **/

@ClientSideModel(function = "CAF.OneWayToggle.Model", base = "wm_cafshared", scripts = {@ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/one-way-toggle.js", library = "controls/standard/one-way-toggle")})
public class OneWayToggleButtonRenderer extends CommandButtonRenderer {

    // ----------------------------------------------------- Protected Methods

    /**
     * Writes the following attributes:
     * <ul>
     * <li>Those specified in CommandButtonRenderer.writeButtonAttributes</li>
     * <li>data-for</li>
     * <li>data-way</li>
     * </ul>
     * @param context The current faces context
     * @param component The component for which to render attributes.
     * @throws IOException if rendering encounters an error.
     **/
    @Override
    protected void writeButtonAttributes(FacesContext context, UIComponent component) throws IOException {
        // The one-way data attributes are added after the standard button attributes, on the same
        // element.
        super.writeButtonAttributes(context, component);
        ToggleUtils.writeOneWayAttributes(context, component);
    }

    /**
     * Returns null because button toggles can never be the default command.
     **/
    protected UICommand getDefaultCommand(FacesContext context, UIForm form) {
        // Returning null keeps this button from being picked as the form's default command.
        return null;
    }
}
