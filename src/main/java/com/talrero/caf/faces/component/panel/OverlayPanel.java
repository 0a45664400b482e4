package com.talrero.caf.faces.component.panel;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;

/**
 * A {@link OverlayPanel} creates components that can be shown and hidden.
 */
public class OverlayPanel extends BaseHideablePanel {
    /** The serialVersionUID */
    private static final long serialVersionUID = -5408570564021216663L;

    /** The panel type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.OverlayPanel";

    /** The property keys. */
    enum PropertyKeys {
        /**
         * This enum hides the base PropertyKeys inside this class, so inherited keys such as
         * visible must be qualified with the base class name.
         */
        _for {
            public String toString() {
                return "for";
            }
        },
        /**
         * The string defaults come from the getters below.
         */
        hideEffect, showEffect,
    }

    /**
     * Default constructor.
     */
    public OverlayPanel() {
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
        // The raw client id is matched here, without the decoding ModalDialog applies.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(getClientId());
        // A lazy overlay encodes its children only when it is the ajax render target, whether or
        // not it is visible.
        if (!isLazy() || toRender) {
            if (!isRendered()) {
                return;
            }

            String rendererType = getRendererType();
            if (rendererType != null) {
                // The renderer is called directly, bypassing the base class's two-pass check.
                getRenderer(context).encodeChildren(context, this);
            }
        }
    }

    /**
     * Hidden by default.
     */
    @Override
    public boolean isVisible() {
        // Qualified with the base enum because the local PropertyKeys has no visible constant.
        return (Boolean) getStateHelper().eval(BaseHideablePanel.PropertyKeys.visible, Boolean.FALSE);
    }

    /**
     * Returns null when unset.
     */
    public String getFor() {
        return (String) getStateHelper().eval(PropertyKeys._for, null);
    }

    public void setFor(String _for) {
        getStateHelper().put(PropertyKeys._for, _for);
    }

    public String getHideEffect() {
        // The default hide effect is "Effect.CAF.Fade".
        return (String) getStateHelper().eval(PropertyKeys.hideEffect, "Effect.CAF.Fade");
    }

    public void setHideEffect(String hideEffect) {
        getStateHelper().put(PropertyKeys.hideEffect, hideEffect);
    }

    public String getShowEffect() {
        // The default show effect is "Effect.CAF.Appear".
        return (String) getStateHelper().eval(PropertyKeys.showEffect, "Effect.CAF.Appear");
    }

    public void setShowEffect(String showEffect) {
        getStateHelper().put(PropertyKeys.showEffect, showEffect);
    }

}
