package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ISelectableTableContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <h1>SelectableTableContentProviderHelper<h1>
 * 
 * Convenience class for Content Providers supporting Selectable rows.
 * <p>
 * Use this class if you are implementing ISelectableTableContentProvider and you don't want to implement this all over
 * again.
 * <p>
 * <b>To use this Helper, put code similar to this in your implementation:</b>
 * <p>
 * 
 * <pre>
 * protected SelectableTableContentProviderHelper m_helper = new SelectableTableContentProviderHelper();
 *  
 *  public boolean isRowSelected() {
 *  &nbsp;&nbsp;&nbsp;&nbsp; return m_helper.isRowSelected(this);
 *  }
 *  
 *  public int getRowSelectedCount() {
 *  &nbsp;&nbsp;&nbsp;&nbsp; return m_helper.getRowSelectedCount(this);
 *  }
 *  
 *  public Collection getRowSelectedIds() {
 *  &nbsp;&nbsp;&nbsp;&nbsp; return m_helper.getRowSelectedIds(this);
 *  }
 *  
 *  public Collection getRowUnselectedIds() {
 *  &nbsp;&nbsp;&nbsp;&nbsp; return m_helper.getRowUnselectedIds(this); 
 *  }
 *  
 *  public boolean getUseUnselectedModel() {
 *  &nbsp;&nbsp;&nbsp;&nbsp; return m_helper.getUseUnselectedModel(this);
 *  }
 *  
 *  public void setRowSelected(boolean select) {
 *  &nbsp;&nbsp;&nbsp;&nbsp; m_helper.setRowSelected(this, select);
 *  }
 *  
 *  public void setRowSelectedIds(Collection ids) {
 *  &nbsp;&nbsp;&nbsp;&nbsp; m_helper.setRowSelectedIds(this, ids);
 *  }
 *  
 *  public void setRowUnselectedIds(Collection ids) {
 *  &nbsp;&nbsp;&nbsp;&nbsp; m_helper.setRowUnselectedIds(this, ids);
 *  }
 * </pre>
 * 
 * <p>
 * <b>Important implementation notes:</b>
 * 
 * It is imperative that your implementation change its internal state to navigate as needed through the rowSet in order
 * for the implementation/helpers work correctly, AND THAT IT RESTOES INITIAL STATE.
 * 
 */
public class SelectableTableContentProviderHelper implements Serializable {
  private static final long serialVersionUID = 8730857382796611334L;

  /**
   * Use unselected model? Set to true by setRowUnselectedIds and to false by setRowSelectedIds.
   */
  protected boolean m_useUnselected = false;
  /**
   * selected row ids if selected model is being used.
   */
  protected List<String> m_selected = new ArrayList<String>(16);
  /**
   * Unselected row ids if unselected model is being used.
   */
  protected List<String> m_unselected = new ArrayList<String>(16);

  /**
   * 
   * @see ISelectableTableContentProvider#getRowSelectedCount()
   */
  public int getRowSelectedCount(ISelectableTableContentProvider provider) {
    if (m_useUnselected) {
      // In unselected mode the count is derived. With 10 rows and 3 unselected ids, the result is
      // 7.
      return provider.getRowCount() - m_unselected.size();
    } else {
      return m_selected.size();
    }
  }

  /**
   * @see ISelectableTableContentProvider#getUseUnselectedModel()
   */
  public boolean getUseUnselectedModel(ISelectableTableContentProvider provider) {
    return m_useUnselected;
  }

  /**
   * @see ISelectableTableContentProvider#getRowSelectedIds()
   */
  public Collection<String> getRowSelectedIds(ISelectableTableContentProvider provider) {
    if (!m_useUnselected) {
      return m_selected;
    } else {
      return getRowIdsNotIn(provider, m_unselected);
    }
  }

  /**
   * The ids of the provider's rows that the given set does not hold.
   */
  private List<String> getRowIdsNotIn(ISelectableTableContentProvider provider, Collection<String> ids) {
      int rowIndex = provider.getRowIndex();
      int rowCount = provider.getRowCount();

      List<String> idsNotIn;
      // A row count of -1 means the count is unknown, so rows are walked by index until none is
      // available.
      if (rowCount == -1) {
        idsNotIn = new ArrayList<String>();
        int index = 0;
        provider.setRowIndex(index);
        while (provider.isRowAvailable()) {
          String cur = provider.getRowId();
          if (!ids.contains(cur)) {
            idsNotIn.add(cur);
          }
          provider.setRowIndex(++index);
        }
      } else {
        idsNotIn = new ArrayList<String>(rowCount);
        for (int i = 0; i < rowCount; i++) {
          provider.setRowIndex(i);
          String cur = provider.getRowId();
          if (!ids.contains(cur)) {
            idsNotIn.add(cur);
          }
        }
      }
      // The provider's current row is restored, because the loops above move its cursor.
      provider.setRowIndex(rowIndex);
      return idsNotIn;
  }

  public List<Object> getSelectedRows(ISelectableTableContentProvider provider) {
    int rowIndex = provider.getRowIndex();
    int rowCount = provider.getRowCount();

    // A row count of -1 means the count is unknown, so rows are walked by index until none is
    // available.
    List<Object> selectedRows;
    if (rowCount == -1) {
      selectedRows = new ArrayList<Object>();
      int index = 0;
      provider.setRowIndex(index);
      while (provider.isRowAvailable()) {
        if (this.isRowSelected(provider)) {
          selectedRows.add(provider.getCurrentRow());
        }
        provider.setRowIndex(++index);
      }
    } else {
      selectedRows = new ArrayList<Object>(rowCount);
      for (int i = 0; i < rowCount; i++) {
        provider.setRowIndex(i);
        if (this.isRowSelected(provider)) {
          selectedRows.add(provider.getCurrentRow());
        }
      }
    }

    provider.setRowIndex(rowIndex);
    // The copy is read-only, so callers cannot change the selection through it.
    return Collections.unmodifiableList(selectedRows);
  }

  /**
   * @see ISelectableTableContentProvider#getRowUnselectedIds()
   */
  public Collection<String> getRowUnselectedIds(ISelectableTableContentProvider provider) {
    if (m_useUnselected) {
      return m_unselected;
    } else {
      // crude but will have to do for now
      return getRowIdsNotIn(provider, m_selected);
    }
  }

  /**
   * @see ISelectableTableContentProvider#isRowSelected()
   */
  public boolean isRowSelected(ISelectableTableContentProvider provider) {
    // Selection is tracked by row id, so a current row is required.
    if (!provider.isRowAvailable()) {
      throw new IllegalStateException();
    }
    String cur = provider.getRowId();
    if (m_useUnselected) {
      return !m_unselected.contains(cur);
    } else {
      return m_selected.contains(cur);
    }
  }

  /**
   * @see ISelectableTableContentProvider#setRowSelected(boolean)
   */
  public void setRowSelected(ISelectableTableContentProvider provider, boolean selected) {
    if (!provider.isRowAvailable()) {
      throw new IllegalStateException();
    }
    String cur = provider.getRowId();
    if (m_useUnselected) {
      // Selecting in unselected mode means removing the id. The contains check stops duplicate
      // entries in both lists.
      if (selected) {
        m_unselected.remove(cur);
      } else if (!m_unselected.contains(cur)) {
        m_unselected.add(cur);
      }
    } else {
      if (selected) {
        if (!m_selected.contains(cur)) {
          m_selected.add(cur);
        }
      } else {
        m_selected.remove(cur);
      }
    }
  }

  /**
   * @see ISelectableTableContentProvider#setRowSelectedIds()
   */
  public void setRowSelectedIds(ISelectableTableContentProvider provider, Collection<String> ids) {
    // Switching models clears both lists. Ids from the previous mode never carry over.
    m_useUnselected = false;
    m_unselected.clear();
    m_selected.clear();
    if (ids != null) {
      m_selected.addAll(ids);
    }
  }

  /**
   * @see ISelectableTableContentProvider#setRowUnselectedIds()
   */
  public void setRowUnselectedIds(ISelectableTableContentProvider provider, Collection<String> ids) {
    m_useUnselected = true;
    m_selected.clear();
    m_unselected.clear();
    if (ids != null) {
      m_unselected.addAll(ids);
    }
  }

}
