package com.talrero.caf.faces.component.panel;

/**
 * <b>Description:</b>  A hideable panel that is lazy by default. Lazy
 * loading means that the children are rendered through the renderer only
 * when the panel is visible and, for two pass panels, the target of an ajax
 * render.
 * <p>
 * @see BaseHideablePanel
 * @see ModelessDialog
 */
public class LazyHideablePanel extends BaseHideablePanel {

    /** The serialVersionUID. */
    private static final long serialVersionUID = -2234538275289126434L;

    /** The component type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.LazyHideablePanel";

    /**
     * Constructs an instance of a lazy hideable panel.
     */
    public LazyHideablePanel() {
        // Replaces the renderer type set by the BaseHideablePanel constructor.
        setRendererType(TYPE);
    }

    /**
     * This defaults to true.
     */
    public boolean isLazy() {
        // Shares the lazy key with the base class; only the unset default differs.
        return (Boolean) getStateHelper().eval(PropertyKeys.lazy, Boolean.TRUE);
    }
}
