package com.talrero.caf.faces.component.panel;

import com.talrero.caf.faces.component.ILazyHideablePanel;
import com.talrero.caf.faces.component.table.ITableRowStateHolder;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;

/**
 * <b>Description:</b>  A base class for hideable and lazy panels.
 * <p>
 * @see LazyHideablePanel
 * @see ModelessDialog
 */
public class BaseHideablePanel extends UIPanel implements ILazyHideablePanel, ITableRowStateHolder {
    /** The serialVersionUID. */
    private static final long serialVersionUID = -1189658933366382317L;

    /** The component type. */
    public static final String TYPE = "com.talrero.caf.faces.panel.HideablePanel";

    /** Attribute names. */
    public static final String ATTR_CENTER = "center";
    public static final String ATTR_DEFAULT_COMMAND = "defaultCommand";
    public static final String ATTR_DEFAULT_FOCUS = "defaultFocus";
    public static final String ATTR_DISABLE_WHEN_HIDDEN = "disableWhenHidden";
    public static final String ATTR_HIDE_EFFECT = "hideEffect";
    public static final String ATTR_HIDE_EFFECT_OPTIONS = "hideEffectOptions";
    public static final String ATTR_OPACITY = "opacity";
    public static final String ATTR_PROGRESS_DELAY = "progressDelay";
    public static final String ATTR_PROGRESS_FLASH_ON_COMPLETE = "progressFlashOnComplete";
    public static final String ATTR_PROGRESS_MSG = "progressMsg";
    public static final String ATTR_PROGRESS_USE_HIDE_SHOW_EFFECT = "progressUseHideShowEffect";
    public static final String ATTR_SHOW_EFFECT = "showEffect";
    public static final String ATTR_SHOW_EFFECT_OPTIONS = "showEffectOptions";

    /** The available property keys. */
    protected enum PropertyKeys {
        visible, lazy, refreshOnShow,

        /**
         * Signals if a lazy panel renders its children only when it is the
         * target of an ajax render.
         */
        twoPass,

        /**
         * When enabled the process decodes, process updates and process
         * validations phases are skipped for the children while the panel is
         * hidden.
         */
        disableWhenHidden,

        /**
         * A collection of ids of components that are not rendered while this
         * lazy panel is decoded for an ajax render.
         */
        suppressInputs,
    }

    /** The visible state of this panel saved during a lazy render. */
    protected transient Boolean m_savedVisible;

    /** The rendered state of the suppressed components. */
    protected transient Map<UIComponent, Boolean> m_savedSuppressed;
    private transient Map<UIComponent, ValueExpression> m_savedRenderedExpr;

    /**
     * Constructs an instance of a panel that can be hidden, displayed, rendered, and eagerly/lazy loaded.
     */

    public BaseHideablePanel() {
        setRendererType(TYPE);
    }

    /**
     * Returns the state of this object for remembering originating information.
     *
     * @return the state of this object for remembering originating information.
     */

    @Override
    public Object getTableRowState() {
        // The row state is a one-element array holding only the raw visible value, which may be
        // null, so the default is not baked in.
        return new Object[] {
                getStateHelper().get(PropertyKeys.visible),
        };
    }

    /**
     * Restores the state of this object for remembering originating information.
     *
     * @param o the state of this object for remembering originating information.
     */

    @Override
    public void setTableRowState(Object o) {
        // The array layout must match getTableRowState: index 0 holds visible.
        Object[] values = (Object[]) o;
        int index = 0;

        Boolean visible = (Boolean) values[index++];
        // A null value removes the key so isVisible falls back to the class default instead of
        // storing false.
        if (visible == null) {
            getStateHelper().remove(PropertyKeys.visible);
        } else {
            getStateHelper().put(PropertyKeys.visible, visible);
        }
    }

    /**
     * Skips the children and facets when the panel is hidden and disabled when hidden.
     *
     * @param context the FacesContext.
     */

    @Override
    public void processDecodes(FacesContext context) {
        // Unlike the other phases, this override does the rendered check itself because it
        // replaces the superclass loop.
        if (!isRendered()) {
            return;
        }
        try {
            decode(context);
        } catch (RuntimeException e) {
            // Skips to render response on a decode failure before rethrowing, as the standard
            // component does.
            context.renderResponse();
            throw e;
        }

        // The panel's own decode always runs; only its facets and children are skipped while
        // hidden and disabled.
        if (!isVisible() && isDisableWhenHidden()) {
            return;
        }

        Iterator<UIComponent> kids = getFacetsAndChildren();
        while (kids.hasNext()) {
            UIComponent kid = kids.next();
            kid.processDecodes(context);
        }

    }

    /**
     * Skips the children and facets when the panel is hidden and disabled when hidden.
     *
     * @param context the FacesContext.
     */

    @Override
    public void processValidators(FacesContext context) {
        // Validation of the whole subtree, including the panel itself, is skipped when it is
        // hidden and disabled.
        if (!isVisible() && isDisableWhenHidden()) {
            return;
        }
        super.processValidators(context);
    }

    /**
     * Skips the children and facets when the panel is hidden and disabled when hidden.
     *
     * @param context the FacesContext.
     */

    @Override
    public void processUpdates(FacesContext context) {
        // Model updates are skipped for the subtree on the same condition as validation.
        if (!isVisible() && isDisableWhenHidden()) {
            return;
        }
        super.processUpdates(context);
    }

    /**
     * Process all inputs being suppressed.
     *
     * @param context the FacesContext.
     */

    @Override
    public void decode(FacesContext context) {
        super.decode(context);

        PartialViewContext pvc = context.getPartialViewContext();
        // The client id is compared exactly against the ajax render ids.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(getClientId());

        // Suppression applies only to a lazy panel that is itself an ajax render target.
        if (!isLazy() || !toRender) {
            return;
        }

        // Stop rendering the suppressed components outside this panel until encodeBegin restores them
        m_savedSuppressed = new HashMap<UIComponent, Boolean>(16);
        m_savedRenderedExpr = new HashMap<UIComponent, ValueExpression>(16);
        Iterator<UIComponent> iterator = findSuppressed().iterator();
        while (iterator.hasNext()) {
            UIComponent component = iterator.next();
            // Components already not rendered, and this panel or its descendants, are left alone,
            // so every saved value is TRUE.
            if (!component.isRendered() || isAncestorOrSelf(component)) {
                continue;
            }
            if (ComponentUtils.hideRenderedExpression(context, component, m_savedRenderedExpr)) {
                continue;
            }

            m_savedSuppressed.put(component, component.isRendered() ? Boolean.TRUE : Boolean.FALSE);
            // The saved map must be replayed in encodeBegin, or these components stay unrendered.
            component.setRendered(false);
        }
    }

    /**
     * Makes a lazy panel visible while it is the target of an ajax render and
     * restores the rendered state of the suppressed components.
     * <p>
     *
     * @throws IOException -
     *
     */

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        PartialViewContext pvc = context.getPartialViewContext();
        // Uses the same test as decode so the visible override and the suppression apply to the
        // same requests.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(getClientId());
        if (isLazy() && toRender) {
            // remember the old value and ensure
            // the children are rendered (hence setVisible(true))

            m_savedVisible = isVisible() ? Boolean.TRUE : Boolean.FALSE;
            // Forces children to encode for this response; encodeEnd restores the saved value.
            setVisible(true);
        }

        // Reset any non-visible elements because they may have been
        // hidden in the decode phase
        if (m_savedSuppressed != null) {
            Iterator<Map.Entry<UIComponent, Boolean>> iterator = m_savedSuppressed.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UIComponent, Boolean> entry = iterator.next();
                UIComponent component = entry.getKey();
                Boolean state = entry.getValue();
                // Restores each suppressed component before the panel encodes; this runs even on
                // requests where the panel is not lazy.
                component.setRendered(state);
            }
            m_savedSuppressed.clear();
            m_savedSuppressed = null;
            ComponentUtils.restoreRenderedExpressions(m_savedRenderedExpr);
            m_savedRenderedExpr = null;
        }

        // The super call comes last so the renderer sees the forced visible state.
        super.encodeBegin(context);
    }

    /**
     * Direct pass to super if the panel is not lazy load, or is visible and
     * either not two pass or the target of an ajax render.
     *
     * @throws IOException -
     */

    @Override
    public void encodeChildren(FacesContext context) throws IOException {
        PartialViewContext pvc = context.getPartialViewContext();
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(getClientId());
        // Non-lazy panels always encode children. Lazy ones need to be visible and, when two pass,
        // also the ajax target.
        if (!isLazy() || (isVisible() && (!isTwoPass() || toRender))) {
            super.encodeChildren(context);
        }
    }

    /**
     * Restores the visible state saved in encodeBegin.
     *
     * @throws IOException -
     */

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        // The visible value is restored only after rendering so the whole encode sees the forced
        // value.
        super.encodeEnd(context);

        if (m_savedVisible != null) {
            setVisible(m_savedVisible.booleanValue());
            m_savedVisible = null;
        }
    }

    /**
     * Lazy loading has children rendered via the renderer.
     *
     * @return -
     */

    @Override
    public boolean getRendersChildren() {
        // Only lazy panels take over child rendering; otherwise the standard child encoding
        // applies.
        return isLazy();
    }

    /**
     * Finds the components identified by the suppressInputs ids.
     *
     * @return a list of the components found.
     */

    public Collection<UIComponent> findSuppressed() {
        // A null or empty id collection yields an immutable empty list.
        Collection<String> suppressed = getSuppressInputs();
        if (suppressed == null || suppressed.isEmpty()) {
            return Collections.emptyList();
        }

        List<UIComponent> result = new ArrayList<UIComponent>(suppressed.size());
        Iterator<String> iterator = suppressed.iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            // Blank ids are skipped and ids that resolve to nothing are dropped silently.
            if (ConvertUtils.isEmpty(id)) {
                continue;
            }
            UIComponent component = ComponentUtils.findComponent(getFacesContext(), this, id);
            if (component != null) {
                result.add(component);
            }
        }
        return result;
    }

    /**
     * Searches up the tree to see if this component is the given component or one of its ancestors.
     * <p>
     * @param component a component whose ancestors are checked.
     *
     * @return <code>true</code> if this is the component or one of its ancestors.
     */

    public boolean isAncestorOrSelf(UIComponent component) {
        // null is possible and will fail the test
        if (component == null) {
            return false;
        }

        if (component == this) {
            return true;
        }
        // Walks up the parent chain; the root's null parent ends the search with false.
        return isAncestorOrSelf(component.getParent());
    }

    /**
     * Gets the visible state of the panel, <code>true</code> by default.
     * <p>
     * @return the <code>visible</code> value.
     */

    @Override
    public boolean isVisible() {
        // Visible by default; dialog subclasses override this default to false.
        return (Boolean) getStateHelper().eval(PropertyKeys.visible, Boolean.TRUE);
    }

    /**
     * Sets the hidden state of the component.
     * <p>
     * @param visible a new value to for showing/hiding components.
     */

    @Override
    public void setVisible(boolean visible) {
        getStateHelper().put(PropertyKeys.visible, visible);
    }

    /**
     * Render children on demand.
     * <p>
     * @return the <code>lazy</code> attribute value.
     * @see #isVisible()
     */

    @Override
    public boolean isLazy() {
        // Not lazy by default; LazyHideablePanel flips the default.
        return (Boolean) getStateHelper().eval(PropertyKeys.lazy, Boolean.FALSE);
    }

    /**
     * Render children on demand.
     * <p>
     * @param lazy the <code>lazy</code> attribute value.
     */

    @Override
    public void setLazy(boolean lazy) {
        getStateHelper().put(PropertyKeys.lazy, lazy);
    }

    /**
     * Refresh the content when the panel is displayed?
     * <p>
     * @return The refresh on show value.
     */

    @Override
    public boolean isRefreshOnShow() {
        return (Boolean) getStateHelper().eval(PropertyKeys.refreshOnShow, Boolean.FALSE);
    }

    /**
     * Sets the refresh on show flag.
     *
     * @param refreshOnShow the refresh on show value.
     */

    @Override
    public void setRefreshOnShow(boolean refreshOnShow) {
        getStateHelper().put(PropertyKeys.refreshOnShow, refreshOnShow);
    }

    /**
     * When a lazy panel is two pass its children are rendered only when it is the target of an ajax render.
     *
     * @return the <code>twoPass</code> value.
     */

    @Override
    public boolean isTwoPass() {
        return (Boolean) getStateHelper().eval(PropertyKeys.twoPass, Boolean.FALSE);
    }

    /**
     * Sets the two pass state.
     * <p>
     * @param twoPass a new value, true = engage a two pass lazy loading.
     */
    @Override
    public void setTwoPass(boolean twoPass) {
        getStateHelper().put(PropertyKeys.twoPass, twoPass);
    }

    /**
     * If set, the decode, process updates and process validations calls of the children are bypassed when hidden.
     *
     * @return if the hidden logic should bypass child processing.
     */

    public boolean isDisableWhenHidden() {
        return (Boolean) getStateHelper().eval(PropertyKeys.disableWhenHidden, Boolean.FALSE);
    }

    /**
     * A jsp attribute setter.
     * <p>
     * @param disableWhenHidden a boolean for the disableWhenHidden attribute.
     * @see #isDisableWhenHidden()
     */
    public void setDisableWhenHidden(boolean disableWhenHidden) {
        getStateHelper().put(PropertyKeys.disableWhenHidden, disableWhenHidden);
    }

    /**
     * Gets the ids of the components that are not rendered while this lazy panel is decoded for an ajax render.
     * <p>
     * @return a collection of ids of the suppressed components.
     */
    @Override
    public Collection<String> getSuppressInputs() {
        // The default is an immutable empty list, and the stored collection is returned as it is.
        return (Collection<String>) getStateHelper().eval(PropertyKeys.suppressInputs, Collections.<String> emptyList());
    }

    /**
     * Sets the ids of the components that are not rendered while this lazy panel is decoded for an ajax render.
     * <p>
     * @param suppressInputs collection of ids of the suppressed components.
     */
    @Override
    public void setSuppressInputs(Collection<String> suppressInputs) {
        getStateHelper().put(PropertyKeys.suppressInputs, suppressInputs);
    }

}
