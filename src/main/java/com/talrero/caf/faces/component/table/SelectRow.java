package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.FacesListener;

/**
 * Base representation of a checkbox used for selecting and unselecting rows in the table.
 */
public class SelectRow extends BaseComponent implements ISelectRow
{
    public static final String FAMILY = "com.talrero.caf.faces.table.SelectRow";
    public static final String TYPE = FAMILY;

    /**
     * This enum is used to control properties of this component.
     */
    enum PropertyKeys
    {
        /**
         * "for" is a Java keyword, so the constant is named _for; toString yields "for" to keep
         * the stored key matching the tag attribute name.
         */
        accesskey, disabled, _for
        {
            @Override
            public String toString()
            {
                return "for";
            }
        },
        multiple, tabindex
    }

    /**
     * Transient and never saved with state: these hold only the current request's submission and
     * are null or false on every new component instance.
     */
    protected transient boolean m_submittedUseUnselected = false;
    protected transient Collection<String> m_submittedSelectedIds = null;

    /**
     * Constructs a new instance of this component.
     */
    public SelectRow()
    {
        setRendererType(TYPE);
        // Each new instance registers its own listener, so submitted selections are applied when
        // the component's action event fires.
        addFacesListener( new SelectionActionListener() );
    }

    /**
     * @see com.talrero.caf.faces.component.BaseComponent#getFamily()
     */
    @Override
    public String getFamily()
    {
        return FAMILY;
    }

    @Override
    public void restoreState(FacesContext a_context, Object a_state)
    {
        // In a CAF view, the restored state already carries this listener; removing the one added
        // by the constructor first prevents it from running twice.
        if (ContextUtils.isCafView(a_context))
        {
            FacesListener[] listeners = getFacesListeners( SelectionActionListener.class );
            for (FacesListener listener : listeners)
            {
                removeFacesListener( listener );
            }
        }
        super.restoreState( a_context, a_state );
    }
    
    /**
     * When a selection event is triggered (e.g., by a property change in a 
     * child checkbox), it will result in an ActionListener call after update 
     * model phase completes.  Thus, the current requests values have been 
     * stashed in attributes and those need to be applied to their respective
     * properties.
     */
    public void applySubmittedValues()
    {
        // Quietly does nothing unless the target is an IExtendedTable with a selectable content
        // provider.
        UIComponent data = getData();
        if (!(data instanceof IExtendedTable))
            return;
        
        IExtendedTable table = (IExtendedTable)data;
        ITableContentProvider provider = table.getContentProvider();
        if (!(provider instanceof ISelectableTableContentProvider))
            return;
        ISelectableTableContentProvider content = (ISelectableTableContentProvider)provider;
        
        // Get the submitted selected rows.
        Collection<String> selected = getSubmittedSelectedIds();
        // Null means nothing was submitted this request, so the current selection is left
        // unchanged. An empty collection is different: it clears the selection.
        if (selected == null)
        {
            return;
        }
        
        // We need to map this array from an unfiltered and original array of row selections to a 
        // scrollable, filtered, and reordered array of row selections.
        selected = table.convertOriginalToCreatedRowIds(selected);
        
        // Set the selected rows but based on this post-processed array (filtered, scrolled, and ordered).
        if (getSubmittedUseUnselected())
            content.setRowUnselectedIds(selected);
        else
            content.setRowSelectedIds(selected);
    }

    /**
     * An explicit "for" id wins over ancestry. If that id resolves to something other than a
     * UIData, this returns null and does not fall back to the parent chain.
     */
    public UIData getData()
    {
        UIData data = null;
        String id = getFor();
        // Both null and an empty "for" value fall through to the search up the parent chain.
        if (!ConvertUtils.isEmpty(id))
        {
            // Use the id to locate this component.
            UIComponent comp = ComponentUtils.findComponent( getFacesContext(), this, id );
            if (comp instanceof UIData)
            {
                data = (UIData)comp;
            }
        }
        else
        {
            // Use parent traversal to locate the parent of this component.
            UIComponent comp = getParent();
            while (comp != null)
            {
                if (comp instanceof UIData)
                {
                    data = (UIData)comp;
                    break;
                }
                comp = comp.getParent();
            }
        }
        return data;
    }

    /**
     * @return Returns the accessKey.
     */
    public String getAccesskey()
    {
        return (String) getStateHelper().eval(PropertyKeys.accesskey, null);
    }

    /**
     * @param a_accessKey The accessKey to set.
     */
    public void setAccesskey(String a_accessKey)
    {
        getStateHelper().put(PropertyKeys.accesskey, a_accessKey);
    }

    /**
     * @return Returns the disabled.
     */
    public boolean isDisabled()
    {
        return (Boolean) getStateHelper().eval(PropertyKeys.disabled, Boolean.FALSE);
    }

    /**
     * @param a_disabled The disabled to set.
     */
    public void setDisabled(boolean a_disabled)
    {
        getStateHelper().put(PropertyKeys.disabled, a_disabled);
    }

    /**
     * @return Returns the id of the data object in this checkbox is associated with.  If this 
     * property is not set, the parent chain is used to find the data object.
     */
    public String getFor()
    {
        return (String) getStateHelper().eval(PropertyKeys._for, null);
    }

    /**
     * @param a_for The id of the data object in this checkbox is associated with.
     */
    public void setFor(String a_for)
    {
        getStateHelper().put(PropertyKeys._for, a_for);
    }

    /**
     * @return Returns if this data object allows multiple selection by this row.  By default
     * this is set to true.
     */
    public boolean isMultiple()
    {
        // Defaults to true, so multiple selection is allowed unless it is turned off.
        return (Boolean) getStateHelper().eval(PropertyKeys.multiple, Boolean.TRUE); 
    }

    /**
     * @param a_multiple Whether the data object allows multiple selection by this row.
     */
    public void setMultiple(boolean a_multiple)
    {
        getStateHelper().put(PropertyKeys.multiple, a_multiple);
    }

    /**
     * @return Returns the tabIndex. This index is relative to the entire page on which this component is displayed.
     */
    public String getTabindex()
    {
        return (String) getStateHelper().eval(PropertyKeys.tabindex, null);
    }

    /**
     * @param a_tabIndex The tabIndex to set.
     */
    public void setTabindex(String a_tabIndex)
    {
        getStateHelper().put(PropertyKeys.tabindex, a_tabIndex);
    }
    
    /**
     * @return whether the submitted IDs are the unselected rather than the selected ones.
     */
    public boolean getSubmittedUseUnselected()
    {
        return m_submittedUseUnselected;
    }
    
    /**
     * Sets whether the submitted IDs are the unselected rather than the selected ones.
     * This is used internally for filtering and selecting all items.
     * @param a_useUnselected    Whether to use the unselected ids
     */
    public void setSubmittedUseUnselected(boolean a_useUnselected)
    {
        m_submittedUseUnselected = a_useUnselected;
    }
    
    /**
     * @return the list of IDs that were selected in the current page.
     */
    public Collection<String> getSubmittedSelectedIds()
    {
        return m_submittedSelectedIds;
    }
    
    /**
     * Sets the list of IDs that were selected in the current page.
     * This is used internally for filtering and selecting all items.
     */
    public void setSubmittedSelectedIds(Collection<String> a_ids)
    {
        m_submittedSelectedIds = a_ids;
    }

    /**
     * After update model phase completes, this will be invoked.  Invoking
     * applySubmittedValues will set the applicable properties that changed
     * in this component and any of its children.
     */
    public static class SelectionActionListener implements ActionListener
    {
        public void processAction(ActionEvent a_event)
        {
            // Set the properties back on the original model that is bound 
            // to the UIData.  
            SelectRow comp = (SelectRow)a_event.getComponent();
            comp.applySubmittedValues();
        }
    }
}
