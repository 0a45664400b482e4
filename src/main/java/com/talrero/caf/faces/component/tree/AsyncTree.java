package com.talrero.caf.faces.component.tree;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.tree.ITreeContentProvider;
import com.talrero.caf.faces.data.tree.object.ListTreeContentProvider;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;

/**
 * Extension of DataTree that adds additional support for asynchronous data loading.
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.skinKey expand Tree Control Expand
 * @caffaces.skinKey collapse Tree Control Collapse
 * @caffaces.skinKey lineNone Tree Control Line None
 * @caffaces.skinKey lineBottom Tree Control Line Bottom
 * @caffaces.skinKey lineTop Tree Control Line Top
 * @caffaces.skinKey expandAll Tree Control Expand All
 * @caffaces.skinKey collapseAll Tree Control Collapse All
 * @caffaces.skinKey line Tree Control Line
 * @caffaces.skinKey leaf Tree Control Leaf
 * @caffaces.skinKey loading Tree Control Loading
 * @caffaces.skinKey treeIndent Tree Indent
 * @caffaces.skinKey rowHeight Table Row Height
 */
public class AsyncTree
       extends DataTree {

    /**
     * Fixed serial id; the transient fields below are not part of the serialized form.
     */
    private static final long serialVersionUID = -5085282781971772968L;

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.table.AsyncTree";

    /**
     * State keys for the asynchronous tree options; the constant names are the stored keys.
     */
    enum PropertyKeys {
        /**
         * The number of levels of the tree to automatically open on load
         */
        initialDepth,

        /**
         * Number of levels of the tree to update when the tree is refilled
         */
        refillDepth,

        /**
         * Number of milliseconds to pause before showing a progress bar.
         * This value defaults to 0, which means that the progress bar
         * will be shown immediately.
         */
        progressDelay,

        /**
         * Flag indicating if the progress bar should be removed
         * immediately or flash to '100%' and then be removed
         */
        progressFlashOnComplete,

        /**
         * Text to display above the progress bar while waiting
         * for an update.  If this is not specified, no message
         * will be displayed.
         */
        progressMsg,

        /**
         * Flag indicating if the AsyncTree should automatically
         * refresh its contents when it is made visible.
         */
        refreshOnShow,

        /**
         * IDs of components which should be hidden on Ajax updates
         */
        suppressInputs,
    }

    /**
     * Holds components hidden during an Ajax render of this tree, from decode until encodeBegin
     * restores them; null when nothing is pending.
     */
    protected transient Map<UIComponent, Boolean> m_savedSuppressed;
    private transient Map<UIComponent, ValueExpression> m_savedRenderedExpr;
    protected transient Boolean m_savedVisible;

    /**
     * The renderer type is the component type string.
     */
    public AsyncTree () {
        super();
        setRendererType(TYPE);
    }

    /**
     * On an Ajax request that re-renders this tree, the suppressInputs components are hidden so
     * they are left out of that update.
     */
    @Override
    public void decode (final FacesContext context) {
        super.decode(context);
        PartialViewContext pvc = context.getPartialViewContext();
        // Only an Ajax request whose render ids include this client id continues; full requests
        // and other partial renders keep their inputs.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(getClientId());
        if(!toRender) {
            return;
        }
        m_savedSuppressed = new HashMap<>(16);
        m_savedRenderedExpr = new HashMap<>(16);
        Iterator<UIComponent> i = findSuppressed ().iterator ();
        while (i.hasNext ()) {
            UIComponent component = i.next ();
            // Components inside this tree, or the tree itself, are never hidden, since that would
            // hide the content being updated. Already-hidden components are skipped, so every
            // saved value is TRUE.
            if (component.isRendered () && !isAncestorOrSelf(component)) {
                if (ComponentUtils.hideRenderedExpression (context, component, m_savedRenderedExpr))
                    continue;
                m_savedSuppressed.put (component, component.isRendered () ? Boolean.TRUE : Boolean.FALSE);
                component.setRendered (false);
            }
        }
    }

    /**
     * Puts back each saved rendered state before rendering, then drops the map so the restore
     * happens only once.
     */
    @Override
    public void encodeBegin (final FacesContext context)
        throws IOException {
        if(m_savedSuppressed != null) {
            Iterator<Map.Entry<UIComponent, Boolean>> i = m_savedSuppressed.entrySet ().iterator ();
            while (i.hasNext ()) {
                Map.Entry<UIComponent, Boolean> entry = i.next ();
                UIComponent component = entry.getKey ();
                Boolean state = entry.getValue();
                component.setRendered(state);
            }
            m_savedSuppressed.clear();
            m_savedSuppressed = null;
            ComponentUtils.restoreRenderedExpressions (m_savedRenderedExpr);
            m_savedRenderedExpr = null;
        }
        super.encodeBegin(context);
    }

    /**
     * Finds suppressed components.
     * @return the found components
     */
    public Collection<UIComponent> findSuppressed () {
        // Resolves the suppressInputs ids to components; blank or unresolved ids are skipped, and
        // no ids gives an empty list.
        Collection<String> suppressed = getSuppressInputs();
        if(suppressed == null || suppressed.isEmpty()) {
            return Collections.emptyList();
        }
        List<UIComponent> result = new ArrayList<>(suppressed.size());
        Iterator<String> i = suppressed.iterator();
        while(i.hasNext()) {
            String id = i.next();
            if(ConvertUtils.isEmpty(id)) {
                continue;
            }
            UIComponent component = ComponentUtils.findComponent(getFacesContext(), this, id);
            if(component == null) {
                continue;
            }
            result.add(component);
        }
        return result;
    }

    /**
     * Builds the content provider once and caches it in content; later calls return the cached
     * one.
     */
    @Override
    protected ITableContentProvider getContentProvider(final boolean applyLazyRowIndex) {
        if(content != null) {
            return content;
        }
        Object current = getValue();
        // A null value gives an empty list provider.
        if(current == null) {
            content = new ListTreeContentProvider();
        } else if(current instanceof ITreeContentProvider) {
            content = (ITreeContentProvider) current;
        } else if(current instanceof List) {
            content = new ListTreeContentProvider((List) current);
        } else if(current.getClass().isArray()) {
            int size = Array.getLength(current);
            List<Object> list = new ArrayList<>(size);
            for(int i = 0; i < size; ++i) {
                Object value = Array.get(current, i);
                list.add(value);
            }
            content = new ListTreeContentProvider(list);
        } else if(current instanceof Collection) {
            content = new ListTreeContentProvider(new ArrayList<Object>((Collection<?>) current));
        } else {
            content = new ListTreeContentProvider();
        }
        content.setRowVariable(getVar());
        // -2 marks that no lazy row index is pending
        if(applyLazyRowIndex) {
            // The pending row index is applied only when asked, and is cleared either way, so it
            // is used at most once.
            if(lazyRowIndex != -2) {
                setRowIndex(lazyRowIndex);
            }
        }
        lazyRowIndex = -2;
        return content;
    }

    /**
     * Gets flag indicating if this component is the given component or one of its ancestors
     * @param c component
     * @return flag indicating if this component is the given component or one of its ancestors
     */
    public boolean isAncestorOrSelf(UIComponent c) {
        if(c == null) {
            return false;
        } else if(c == this) {
            return true;
        }
        return isAncestorOrSelf(c.getParent());
    }

    /**
     * This tree always reports itself as asynchronous.
     */
    public boolean isAsync () {
        return true;
    }

    /**
     * Gets the number of levels of the tree to automatically open on load
     * @return number of levels of the tree to automatically open on load
     */
    public int getInitialDepth () {
        // The value is read as Number, so any numeric binding works; unset means 0 levels.
        return ((Number) getStateHelper().eval(PropertyKeys.initialDepth, 0)).intValue();
    }

    /**
     * Sets the number of levels of the tree to automatically open on load
     * @param initialDepth number of levels of the tree to automatically open on load
     */
    public void setInitialDepth (final int initialDepth) {
        getStateHelper().put(PropertyKeys.initialDepth, initialDepth);
    }

    /**
     * Gets the number of levels of the tree to automatically open on refill
     * @return number of levels of the tree to automatically open on refill
     */
    public int getRefillDepth () {
        return ((Number) getStateHelper().eval(PropertyKeys.refillDepth, 0)).intValue();
    }

    /**
     * Sets the number of levels of the tree to automatically open on refill
     * @param refillDepth number of levels of the tree to automatically open on refill
     */
    public void setRefillDepth (final int refillDepth) {
        getStateHelper().put(PropertyKeys.refillDepth, refillDepth);
    }

    /**
     * Get the number of milliseconds to pause before showing a progress bar.
     * This value defaults to '0', which means that the progress bar
     * will be shown immediately.
     * @return delay before showing progress
     */
    public int getProgressDelay () {
        return ((Number) getStateHelper().eval(PropertyKeys.progressDelay, 0)).intValue();
    }

    /**
     * Set the number of milliseconds to pause before showing a progress bar.
     * This value defaults to '0', which means that the progress bar
     * will be shown immediately.
     * @param progressDelay delay before showing progress;
     */
    public void setProgressDelay (final int progressDelay) {
        getStateHelper().put(PropertyKeys.progressDelay, progressDelay);
    }

    /**
     * Get flag indicating if the progress bar should be removed
     * immediately or flash to '100%' and then be removed
     * @return flag indicating if the progress bar should be removed
     */
    public boolean isProgressFlashOnComplete () {
        return (Boolean) getStateHelper().eval(PropertyKeys.progressFlashOnComplete, Boolean.TRUE);
    }

    /**
     * Sets flag indicating if the progress bar should be removed
     * immediately or flash to '100%' and then be removed
     * @param progressFlashOnComplete flag indicating if the progress bar should be removed
     */
    public void setProgressFlashOnComplete (final boolean progressFlashOnComplete) {
        getStateHelper().put(PropertyKeys.progressFlashOnComplete, progressFlashOnComplete);
    }

    /**
     * Get text to display above the progress bar while waiting
     * for an update.  If this is not specified, no message
     * will be displayed.
     * @return text to display above the progress bar while waiting for an update
     */
    public String getProgressMsg () {
        // Defaults to the empty string; no message is shown then.
        return (String) getStateHelper().eval(PropertyKeys.progressMsg, "");
    }

    /**
     * Set text to display above the progress bar while waiting
     * for an update.  If this is not specified, no message
     * will be displayed.
     * @param progressMsg text to display above the progress bar while waiting for an update
     */
    public void setProgressMsg (final String progressMsg) {
        getStateHelper().put(PropertyKeys.progressMsg, progressMsg);
    }

    /**
     * Get flag indicating if the AsyncTree should automatically
     * refresh its contents when it is made visible.
     * @return flag indicating if the AsyncTree should automatically refresh
     */
    public boolean isRefreshOnShow () {
        return (Boolean) getStateHelper().eval(PropertyKeys.refreshOnShow, Boolean.FALSE);
    }

    /**
     * Set flag indicating if the AsyncTree should automatically
     * refresh its contents when it is made visible.
     * @param refreshOnShow flag indicating if the AsyncTree should automatically refresh
     */
    public void setRefreshOnShow (final boolean refreshOnShow) {
        getStateHelper().put(PropertyKeys.refreshOnShow, refreshOnShow);
    }

    /**
     * Get the IDs of components which should be suppressed during Ajax
     * requests associated with the rendering of this component.
     * @return IDs of components which should be suppressed during Ajax requests
     * associated with the rendering of this component
     */
    public Collection<String> getSuppressInputs() {
        // Defaults to an empty list, so an unset value means nothing is suppressed.
        return (Collection<String>) getStateHelper().eval(PropertyKeys.suppressInputs,
            Collections.<String>emptyList());
    }

    /**
     * Set the IDs of components which should be suppressed during Ajax
     * requests associated with the rendering of this component.
     * @param suppressInputs IDs of components which should be suppressed
     */
    public void setSuppressInputs(final Collection<String> suppressInputs) {
        getStateHelper().put(PropertyKeys.suppressInputs, suppressInputs);
    }
}
