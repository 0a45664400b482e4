/*
 * A selection column that holds the selection submitted for a table and passes it to the table's
 * content provider when an action event reaches it. The submitted flag and ids are transient
 * fields, not state helper entries, so they carry from row to row only through the per-row state
 * array, which extends the parent's array with two more slots. The constructor registers a
 * SelectionActionListener, and in a CAF view restoreState removes it first so that it is not kept
 * alongside the restored listeners.
 */
package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.FacesListener;

/**
 * An extended select row implementation. Keeps the submitted selection
 * as part of the table row state.
 */
public class BaseSelectRow extends BaseExtendedColumn implements ISelectRow
{
  private static final long   serialVersionUID     = 1559024519604411557L;

  /**
   * These keys hide BaseExtendedColumn.PropertyKeys here, so the overridden getters below name the
   * parent enum explicitly.
   */
  protected enum PropertyKeys
  {
    accesskey
  , disabled
  , multiple
  , tabindex
  }

  /**
   * True when the submitted ids name the unselected rows instead of the selected ones.
   */
  protected transient boolean             m_submittedUseUnselected = false;
  /**
   * Null until a selection is submitted; applySubmittedValues does nothing while it is null.
   */
  protected transient Collection<String>  m_submittedSelectedIds  = null;

  public BaseSelectRow()
  {
    setRendererType("com.talrero.caf.faces.table.SelectRowCheckbox");
    
    // Each instance listens for action events on itself; see restoreState for how this listener is
    // dropped.
    addFacesListener(new SelectionActionListener());
  }

  @Override
  public void restoreState(FacesContext context, Object state)
  {
    // Only CAF views drop the constructor's listener; in other views it stays registered when
    // super.restoreState runs.
    if (ContextUtils.isCafView(context))
    {
      // drop the listener added by the constructor before the saved listeners are restored:
      FacesListener[] flz = getFacesListeners(SelectionActionListener.class);
      for (FacesListener fl : flz)
        removeFacesListener(fl);
    }

    super.restoreState(context, state);
  }

  @Override
  public Object getTableRowState()
  {
    // Index 0 holds the parent's two-element array, index 1 the flag and index 2 the ids;
    // setTableRowState reads them back in the same order.
    return(new Object[] 
      { 
        super.getTableRowState()
      , m_submittedUseUnselected
      , m_submittedSelectedIds
      });
  }

  @Override
  public void setTableRowState(final Object o)
  {
    final Object[] state = (Object[]) o;

    int i = 0;
    super.setTableRowState(state[i++]);
    // Unboxing a null here would throw, but getTableRowState always stores a boolean in this slot.
    m_submittedUseUnselected = (Boolean)state[i++];
    m_submittedSelectedIds   = (Collection)state[i++];
  }

  @Override
  public String getAlign()
  {
    // This override and the next three change only the defaults (center, nowrap true, width 1px,
    // not exportable); a stored value or expression still takes precedence.
    return((String)getStateHelper().eval(BaseExtendedColumn.PropertyKeys.align, "center"));
  }

  @Override
  public boolean isNowrap()
  {
    return((Boolean)getStateHelper().eval(BaseExtendedColumn.PropertyKeys.nowrap, Boolean.TRUE));
  }

  @Override
  public String getWidth()
  {
    return((String)getStateHelper().eval(BaseExtendedColumn.PropertyKeys.width, "1px"));
  }

  @Override
  public boolean isExportable()
  {
    return((Boolean)getStateHelper().eval(BaseExtendedColumn.PropertyKeys.exportable, Boolean.FALSE));
  }

  // updates the content provider with the submitted values if this select row is attached to
  // a table with an ISelectableTableContentProvider
  public void applySubmittedValues()
  {
    UIComponent parent = getParent();

    // Only the direct parent counts; a select row nested deeper in the tree never updates a
    // provider.
    if (!(parent instanceof IExtendedTable))
      return;

    IExtendedTable table = (IExtendedTable) parent;

    ITableContentProvider contentProvider = table.getContentProvider();

    if (!(contentProvider instanceof ISelectableTableContentProvider))
      return;

    // we do have a selectable content provider:
    ISelectableTableContentProvider selectableTCP = (ISelectableTableContentProvider) contentProvider;

    Collection<String> selectedIds = getSubmittedSelectedIds();

    if (selectedIds == null)
      return;

    // Example: with the flag true and the ids {a, b}, the provider is told that rows a and b are
    // unselected and is given no selected ids.
    if (getSubmittedUseUnselected())
      selectableTCP.setRowUnselectedIds(selectedIds);
    else
      selectableTCP.setRowSelectedIds(selectedIds);
  }

  @Override
  public String getAccesskey()
  {
    return((String)getStateHelper().eval(PropertyKeys.accesskey, null));
  }

  @Override
  public void setAccesskey(String accesskey)
  {
    getStateHelper().put(PropertyKeys.accesskey, accesskey);
  }

  @Override
  public boolean isDisabled()
  {
    return((Boolean)getStateHelper().eval(PropertyKeys.disabled, Boolean.FALSE));
  }

  @Override
  public void setDisabled(boolean disabled)
  {
    getStateHelper().put(PropertyKeys.disabled, Boolean.valueOf(disabled));
  }

  @Override
  public boolean isMultiple()
  {
    // Defaults to TRUE, so several rows can be selected unless this is set to false.
    return((Boolean)getStateHelper().eval(PropertyKeys.multiple, Boolean.TRUE));
  }

  @Override
  public void setMultiple(boolean multiple)
  {
    getStateHelper().put(PropertyKeys.multiple, Boolean.valueOf(multiple));
  }

  @Override
  public String getTabindex()
  {
    return((String)getStateHelper().eval(PropertyKeys.tabindex, null));
  }

  @Override
  public void setTabindex(String tabindex)
  {
    getStateHelper().put(PropertyKeys.tabindex, tabindex);
  }
  
  public boolean getSubmittedUseUnselected()
  {
    return m_submittedUseUnselected;
  }
  
  public void setSubmittedUseUnselected(boolean useUnselected)
  {
    m_submittedUseUnselected = useUnselected;
  }
  
  public Collection<String> getSubmittedSelectedIds()
  {
    return m_submittedSelectedIds;
  }

  public void setSubmittedSelectedIds(Collection<String> ids)
  {
    m_submittedSelectedIds = ids;
  }

  public static class SelectionActionListener implements ActionListener
  {
    public void processAction(ActionEvent se)
    {
      // The cast holds for the listener registered by the constructor, because it receives events
      // from its own BaseSelectRow.
      final BaseSelectRow selectRow = (BaseSelectRow)se.getComponent();
      selectRow.applySubmittedValues();
    }
  }
}
