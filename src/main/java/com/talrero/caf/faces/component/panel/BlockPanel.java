package com.talrero.caf.faces.component.panel;

import javax.faces.component.html.HtmlPanelGroup;

/**
 * A Block panel
 */
public class BlockPanel extends HtmlPanelGroup {

    /** The panel type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.BlockPanel";

    /**
     * Default constructor.
     */
    public BlockPanel() {
        // Subclasses such as DisableablePanel replace this renderer type in their own
        // constructors.
        setRendererType(TYPE);
    }
}
