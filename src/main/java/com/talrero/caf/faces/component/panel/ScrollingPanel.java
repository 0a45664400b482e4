package com.talrero.caf.faces.component.panel;

/**
 * JSF
 * 
 * This component is rendered using the
 * "com.talrero.caf.faces.panel.ScrollingPanel" renderer by default.
 * 
 * This component is a {@link BlockPanel} with its own renderer (I.e. a simple
 * renderer override).
 * 
 */
public class ScrollingPanel extends BlockPanel
{

    /** See {@link ScrollingPanel} */
    public static final String TYPE = "com.talrero.caf.faces.panel.ScrollingPanel";

    /**
     * Default constructor.
     */
    public ScrollingPanel()
    {
        // Replaces the BlockPanel renderer type, which the BlockPanel constructor has already set.
        setRendererType(TYPE);
    }
}
