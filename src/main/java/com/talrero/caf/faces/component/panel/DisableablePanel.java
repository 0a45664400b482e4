package com.talrero.caf.faces.component.panel;

/**
 * A {@link DisableablePanel} allows for grouping components.
 */
public class DisableablePanel extends com.talrero.caf.faces.component.panel.BlockPanel {

    /** The panel type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.DisableablePanel";


    /**
	 * Default constructor.
	 */
    public DisableablePanel() {
        // Runs after the BlockPanel constructor, so this renderer type wins.
        setRendererType(TYPE);
    }

}
