package com.talrero.caf.faces.component.panel;

import javax.faces.component.html.HtmlPanelGroup;

/**
 * A block edge panel allows for grouping components.
 */
public class BlockEdgePanel extends HtmlPanelGroup {

    /** The panel type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.BlockEdgePanel";

    /**
	 * Default constructor.
	 */
    public BlockEdgePanel() {
        // The renderer type equals the panel's TYPE id.
        setRendererType(TYPE);
    }

}
