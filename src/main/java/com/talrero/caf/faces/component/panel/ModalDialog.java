package com.talrero.caf.faces.component.panel;

import com.talrero.caf.faces.render.util.HTMLUtils;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;

/**
 * <b>Description:</b>  A modal dialog panel that is hidden by default.
 * <p>
 * @see BaseHideablePanel
 * @see LazyHideablePanel
 */

public class ModalDialog extends BaseHideablePanel {
    /** The serialVersionUID */
    private static final long serialVersionUID = 7121956553552518830L;

    /** The component type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.ModalDialog";

    /**
     * Constructs an instance of a ModalDialog.
     */
    public ModalDialog() {
        setRendererType(TYPE);
    }

    /**
     * Encodes the children through the renderer if the panel is not lazy load
     * or is the target of an ajax render.
     * <p>
     * @throws IOException -
     */
    @Override
    public void encodeChildren(FacesContext context) throws IOException {
        PartialViewContext pvc = context.getPartialViewContext();
        // Unlike the base class, this decodes the client id before matching render ids, and a
        // visible check is not part of the test.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(com.talrero.caf.faces.render.util.HTMLUtils.decodeClientId(getClientId()));
        if (!isLazy() || toRender) {
            // Skips encoding entirely when the dialog is not rendered, even though the encode was
            // reached.
            if (!isRendered()) {
                return;
            }

            String rendererType = getRendererType();
            if (rendererType != null) {
                // Calls the renderer directly instead of the superclass, so the base class's
                // visible and two-pass rules do not apply.
                getRenderer(context).encodeChildren(context, this);
            }
        }
    }


    /**
     * Gets the visible state of the dialog, <code>false</code> by default.
     * <p>
     * @return the <code>visible</code> value.
     */
    @Override
    public boolean isVisible() {
        // A dialog starts hidden until visible is set.
        return (Boolean) getStateHelper().eval(PropertyKeys.visible, Boolean.FALSE);
    }
}
