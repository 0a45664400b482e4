package com.talrero.caf.faces.component.table.html;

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
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;

/**
 * <p>Asynchronous table component, which extends from <code>com.talrero.caf.faces.table.DataTable</code>.</p>
 */
public class AsyncTable extends DataTable
{
    private static final long serialVersionUID = 2553780504479918221L;

    /** Unique component id. */
    public static final String TYPE = "com.talrero.caf.faces.table.AsyncTable";

    /**
     * Constant names are used as state-helper keys, so renaming one drops any value saved under
     * the old name.
     */
    enum PropertyKeys
    {
        clientSideCache, bufferMin, bufferMax, bufferChunk, flashOnChange, progressDelay, progressMsg,
        suppressInputs
    }

    //======================================================================
    //== IAdvancedComponent Methods
    //======================================================================

    public boolean isAsync()
    {
        return true;
    }

    /**
     * <p>Returns whether the client-side cache is enabled.</p>
     * <ul>
     *  <li>Caching on client (if enabled) is limited to {@link #getBufferMax()} rows, after which
     *      an expire algorithm reduces the cache size to {@link #getBufferMin()}.</li>
     *  <li>Each {@link #getBufferChunk()} rows are sent to the client and cached, combined with adjacent
     *      cache entries until maximum or minimum cache size is met.</li>
     *  <li>Clicking a sort column if list is cached requires new data for collapsed
     *      nodes due to the repositioning of all rows.</li>
     * </ul>
     * @return <code>True</code> if client side cache is enabled; <code>False</code>
     *          if disabled. Default is <code>False</code>.
     */
    public boolean isClientSideCache()
    {
        // The cast assumes a Boolean was stored; any other type stored under this key fails here
        // with ClassCastException.
        return (Boolean) getStateHelper().eval(PropertyKeys.clientSideCache, Boolean.FALSE);
    }

    /**
     * <p>Turns client-side cache on or off.</p>
     * @param clientSideCache <code>True</code> enables the client-side
     *      cache; <code>False</code> disables the cache.
     */
    public void setClientSideCache(boolean clientSideCache)
    {
        getStateHelper().put(PropertyKeys.clientSideCache, clientSideCache);
    }

    /**
     * <p>Returns the minimum number of rows to maintain for shrinking the client-side
     * data group cache.</p>
     * <p>This determines the base level of rows to keep on the client at the expense
     * of higher bandwidth (at 200 rows, each expand/collapse requires up to 200 rows of data
     * to be sent to the browser).</p>
     * @return Minimum number of rows for the client-side cache to use
     */
    public int getBufferMin()
    {
        // The value is read as Number and narrowed, so any numeric type stored under the key
        // works.
        return ((Number) getStateHelper().eval(PropertyKeys.bufferMin, 0)).intValue();
    }

    /**
     * <p>Sets the minimum number of rows to maintain for shrinking the client-side
     * data group cache.</p>
     * @param bufferMin New minimum number of rows for the client-side cache
     */
    public void setBufferMin(int bufferMin)
    {
        getStateHelper().put(PropertyKeys.bufferMin, bufferMin);
    }

    /**
     * <p>Returns maximum number of rows to maintain in the client-side
     * data group cache.</p>
     * <p>When max is exceeded, clear occurs to drop back to min. Max should be
     * set high enough (1-2K) not to roll over too often.</p>
     * <p>This determines the maximum number of rows to keep on the
     * client at the expense of higher bandwidth (at 2K rows, each
     * expand/collapse requires up to 2K rows of data to be sent to the
     * browser).</p>
     * @return the current maximum buffer rows
     */
    public int getBufferMax()
    {
        return ((Number) getStateHelper().eval(PropertyKeys.bufferMax, 0)).intValue();
    }

    /**
     * <p>Sets maximum number of rows to maintain in the client-side
     * data group cache.</p>
     * @param bufferMax new maximum buffer rows
     */
    public void setBufferMax(int bufferMax)
    {
        getStateHelper().put(PropertyKeys.bufferMax, bufferMax);
    }

    /**
     * <p>Returns size of each data chunk sent from the server to the
     * browser for the client-side data group cache.</p>
     * <p>At 200 rows, each expand/collapse requires up to 200 rows
     * of data to be sent to the browser).  This is the smallest
     * potential amount sent (limited by cache max size).</p>
     * @return the current number of rows compressed into each new
     *      buffer chunk.
     */
    public int getBufferChunk()
    {
        return ((Number) getStateHelper().eval(PropertyKeys.bufferChunk, 0)).intValue();
    }

    /**
     * <p>Sets size of each data chunk sent from the server to the
     * browser for the client-side data group cache.</p>
     * @param bufferChunk new number of rows compressed into each new
     *      buffer chunk.
     */
    public void setBufferChunk(int bufferChunk)
    {
        getStateHelper().put(PropertyKeys.bufferChunk, bufferChunk);
    }

    /**
     * <p>Returns whether the table should display changed rows using a progress
     * indicator (spinner) prior to showing changed values.</p>
     * @return <code>True</code> if updated cells display visual
     *      "flash on change" indicators; <code>False</code> if updated
     *      cells are show without a visual indicator.  Default value is
     *      <code>True</code>.
     */
    public boolean isFlashOnChange()
    {
        return (Boolean) getStateHelper().eval(PropertyKeys.flashOnChange, Boolean.TRUE);
    }

    /**
     * <p>Sets whether the table should display changed rows using a progress
     * indicator (spinner) prior to showing changed values.
     * @param flashOnChange <code>True</code> if updated cells display
     *      visual "flash on change" indicators; <code>False</code> if
     *      updated cells are show without a visual indicator
     */
    public void setFlashOnChange(boolean flashOnChange)
    {
        getStateHelper().put(PropertyKeys.flashOnChange, flashOnChange);
    }

    /**
     * <p>Returns the number of milliseconds to wait before showing a table loading
     * delay indicator.</p>
     * <p>If the load takes less than the delay time, the indicator will not show and
     * the load will occur seamlessly.  If the load takes more than the delay time,
     * the indicator will show.</p>
     * <p>You can see the indicator or text in the CSS parameter <code>caf-table-loader</code>.</p>
     * @return Milliseconds to wait before showing a loading indicator; 0 to
     *      disable delayed response handling.  Default is 0.
     */
    public int getProgressDelay()
    {
        return ((Number) getStateHelper().eval(PropertyKeys.progressDelay, 0)).intValue();
    }

    /**
     * <p>Sets the number of milliseconds to wait before showing a table loading
     * delay indicator.</p>
     * <p>If the load takes less than the delay time, the indicator will not show
     * and the load will occur seamlessly.  If the load takes more than the delay
     * time the indicator will show.</p>
     * <p>You can see the indicator or text in the CSS parameter
     * <code>caf-table-loader</code>.</p>
     *
     * @param tableLoadDelay Milliseconds to wait before showing a loading
     *      indicator; 0 or less to disable delayed response handling
     */
    public void setProgressDelay(int tableLoadDelay)
    {
        getStateHelper().put(PropertyKeys.progressDelay, tableLoadDelay);
    }
  
    /**
     * <p>Returns the text message to be displayed above the progress spinner.</p>
     * <p>The text will be followed by an ellipsis image showing it is ongoing.</p>
     * @return Message to display within progress indicator; empty
     *      if no message
     */
    public String getProgressMsg()
    {
        return (String) getStateHelper().eval(PropertyKeys.progressMsg, "");
    }

    /**
     * <p>Sets the text message to be displayed above the progress spinner.
     * <p>The text will be followed by an ellipsis image showing it is ongoing.</p>
     * @param tableLoadMsg Message to display within progress indicator; null
     *      or empty to disable
     */
    public void setProgressMsg(String tableLoadMsg)
    {
        getStateHelper().put(PropertyKeys.progressMsg, tableLoadMsg);
    }

    /**
     * <p>Returns the ID/path names of any inputs which should be suppressed
     * from component tree during ajax navigation.</p>
     * <p>Names are based on one of the following formats:</p>
     * <ul>
     * <li>SegmentID: Simple component ID is unique (not repeated) in the
     *      component hierarchy.  Case sensitive string.</li>
     * <li>Client ID: JSF component tree client ID for component.  String
     *      follows hierarchy of components hierarchy separated by colons;
     *      case sensitive.</li>
     * <li>com.talrero.caf.web.id.* names, which are special component identifiers
     *      recognized by the CAF JSF engine. For most tables, ".bodyTable"
     *      would get the body table and ".headerTable" would get the
     *      header table.  For most dialogs, ".dialogBox" would get the
     *      enclosing dialog box for the component.</li>
     * </ul>
     * @return list of inputs which are to be hidden while ajax submit is ongoing; empty
     *      if no inputs are to be hidden.
     */
    public Collection<String> getSuppressInputs()
    {
        // Unchecked cast: the stored collection is assumed to hold strings, and an unset key
        // yields an immutable empty list.
        return (Collection<String>) getStateHelper().eval(PropertyKeys.suppressInputs, Collections.emptyList());
    }

    /**
     * <p>Sets the ID/path names of any inputs which should be suppressed
     * from component tree during ajax navigation.</p>
     * @param suppressInputs New list of components to hide, or null to remove list
     * @see #getSuppressInputs()
     */
    public void setSuppressInputs(Collection<String> suppressInputs)
    {
        getStateHelper().put(PropertyKeys.suppressInputs, suppressInputs);
    }

    //======================================================================
    //== Constructors
    //======================================================================

    public AsyncTable() {
        setRendererType(AsyncTable.TYPE);
    };

    //======================================================================
    //== AbstractTable methods
    //======================================================================

    /** Hide any suppressed inputs during an ajax render of this component. */
    public void decode(FacesContext context)
    {
        // Decoding runs first so the table's own submitted values are handled before other inputs
        // are hidden.
        super.decode(context);

        // Only act on ajax requests that render this component
        PartialViewContext pvc = context.getPartialViewContext();
        // Only ajax requests whose render ids include this table's client id hide anything.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(getClientId());
        if (! toRender)
            return;

        // Turn off any suppressed fields
        m_savedSuppressed = new HashMap<UIComponent, Boolean>(16);
        m_savedRenderedExprs = new HashMap<UIComponent, ValueExpression>(16);
        for (Iterator<UIComponent> i = findSuppressed().iterator(); i.hasNext(); )
        {
            UIComponent component = i.next();
            // Components already hidden are skipped, and this table or its own children are never
            // hidden.
            if (component.isRendered() && ! isAncestorOrSelf(component))
            {
                // A rendered expression is swapped out rather than overridden, so it applies again once restored.
                if (ComponentUtils.hideRenderedExpression(context, component, m_savedRenderedExprs))
                    continue;
                m_savedSuppressed.put(component, component.isRendered() ? Boolean.TRUE : Boolean.FALSE);
                component.setRendered(false);
            }
        }
    }

    /** Restore the rendered state of any suppressed inputs. */
    public void encodeBegin(FacesContext context) throws IOException
    {
        if (m_savedSuppressed != null)
        {
            for (Iterator<Map.Entry<UIComponent, Boolean>> i = m_savedSuppressed.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry<UIComponent, Boolean> entry = i.next();
                UIComponent component = entry.getKey();
                Boolean state = entry.getValue();
                // Visibility is restored before the parent's encodeBegin so hidden inputs render
                // again in the response.
                component.setRendered(state);
            }
            ComponentUtils.restoreRenderedExpressions(m_savedRenderedExprs);
            m_savedRenderedExprs = null;
            m_savedSuppressed.clear();
            // The map is cleared so a later encode in the same request does not restore the
            // components a second time.
            m_savedSuppressed = null;
        }
        
        super.encodeBegin(context);
    }

    /** Find and return all suppressed UIComponent references. */
    public Collection<UIComponent> findSuppressed()
    {
        Collection<String> suppressed = getSuppressInputs();
        // A null list, which the setter allows, is treated the same as an empty one.
        if (suppressed == null || suppressed.isEmpty())
            return Collections.emptyList();
        
        List<UIComponent> result = new ArrayList<UIComponent>(suppressed.size());
        
        // Find references for each of the suppressed
        for (Iterator<String> i = suppressed.iterator(); i.hasNext(); )
        {
            String id = i.next();
            if (ConvertUtils.isEmpty(id))
                continue;

            // Ids that match no component are dropped, so the result can be shorter than the id
            // list.
            UIComponent component = ComponentUtils.findComponent(getFacesContext(), this, id);
            if (component != null)
                result.add(component);
        }

        return result;
    }

    /** Return <code>TRUE</code> if the specified component is a descendant of this one or is self.  */
    public boolean isAncestorOrSelf(UIComponent c)
    {
        if (c == null) return false;
        if (c == this) return true;
        
        // Walks up the parent chain; null at the root ends the search with false.
        return isAncestorOrSelf(c.getParent());
    }

    //======================================================================
    //== Private Members
    //======================================================================
    protected transient Map<UIComponent, Boolean> m_savedSuppressed;
    protected transient Boolean m_savedVisible;
    private transient Map<UIComponent, ValueExpression> m_savedRenderedExprs;
}
