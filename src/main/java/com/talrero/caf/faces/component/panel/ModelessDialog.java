package com.talrero.caf.faces.component.panel;

/**
 * <b>Description:</b>  A modeless dialog panel that is hidden by default.
 * <p>
 * @see BaseHideablePanel
 * @see LazyHideablePanel
 */

public class ModelessDialog extends BaseHideablePanel {

    /** The serialVersionUID. */
    private static final long serialVersionUID = -2839381569419536108L;

    /** The component type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.ModelessDialog";

    /**
     * Constructs an instance of a ModelessDialog.
     */
    public ModelessDialog() {
        // The renderer type equals the dialog's TYPE id.
        setRendererType(TYPE);
    }

    /**
     * Gets the visible state of the dialog, <code>false</code> by default.
     * <p>
     * @return the <code>visible</code> value.
     */
    @Override
    public boolean isVisible() {
        // Hidden by default, unlike the base panel.
        return (Boolean) getStateHelper().eval(PropertyKeys.visible, Boolean.FALSE);
    }
}
