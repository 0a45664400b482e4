package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IRefreshableContentProvider;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.el.ValueExpressionRowComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * <h1>SelectableListTableContentProvider</h1>
 * 
 * Base class for Content Providers that wrap Lists and support row selection. This class provides rudimentary
 * support for edits, inserts, and paging but educated usage is recommended.
 * 
 * <p>
 * In order to support these methods, implementors must have access to some sort of unique identifier (ID) for each row.
 * This is used for selection state and addressable (i.e. rowId) capability. To determine the ID, this class supports
 * two mechanisms:
 * 
 * <ol>
 * <li>The preferred method is to provide a pointer to an item in the rowVariable data that provides a unique ID.
 * 
 * <li>If the former is not available, it will assign a unique ID to each row. This will not guarantee row selection
 * over paging (read: not generating client selection bitstrings for query content). In either case,
 * {@link ArrayListTableContentProvider} should not be used for large sets of data. Use some form of
 * {@link IDbTableContentProvider paging provider} instead.
 * </ol>
 * 
 * <p>
 * <b>Selection:</b>
 * <p>
 * This class adds support for row selection using {@link SelectableTableContentProviderHelper}. This class uses
 * unselected/selected models. The unselected model is enabled by setting the unselected row IDs explicitly. When this
 * is enabled, all processing is based on consulting unselected as virtually all rows are initially selected. Setting the
 * selected row IDs explicitly disables unselected mode.
 * 
 * <p>
 * Editable providers must deal with possible IDs changing during an edit (for example, when an editable entity returned
 * by a query is updated, the ID computed by a {@link ValueExpression} might change). This can be dealt with by
 * <b>pushing</b> changes to the ID or deferring calculating the ID until it is necessary *and then caching it.
 * {@link #getRowId()} could be modified to do this if top editing/row selection is desired.
 * 
 * <p>
 * <b>Inserts and Edits:</b>
 * <p>
 * This class implements rowSet-style insert methods.
 */
@SuppressWarnings("unchecked")
public class SelectableListTableContentProvider extends ListTableContentProvider implements
    ISelectableTableContentProvider, IRefreshableContentProvider {
  /**
   * <h1>Row</h1>
   * 
   * Base class for the Row object. This class holds the unique ID, index, and the data.
   */
  protected static class Row implements Serializable {
    private static final long serialVersionUID = -489178200713720388L;

    public int index = -1;
    public String id = null;
    public Object data = null;

    public Row() {
    }

    public Row(int index, String id, Object data) {
      this.index = index;
      this.id = id;
      this.data = data;
    }
  }

  /**
   * Cache the original list so we can undo sort changes.
   */
  protected List<Object> m_originalList;
  /**
   * Hash the list so we can find rows by id. We cannot use the index in the list because sorting may re-arrange it.
   */
  protected Map<String, Row> m_map;
  /**
   * Selection tracking helper.
   */
  protected SelectableTableContentProviderHelper m_selectableHelper = new SelectableTableContentProviderHelper();
  /**
   * Unique id counter
   */
  protected static int m_autoIdCounter = 0;

  private static final long serialVersionUID = 7679953553079159946L;

  /**
   * Constructor
   */
  public SelectableListTableContentProvider() {
    super();
  }

  /**
   * Constructor
   * 
   * @param list
   */
  public SelectableListTableContentProvider(List<?> list) {
    this();
    setList(list);
  }

  /**
   * Constructor
   * 
   * @param list
   */
  public SelectableListTableContentProvider(List<?> list, String rowIdBinding) {
    this(list, rowIdBinding, null);
  }

  /**
   * Constructor
   * 
   * @param list
   * @param rowVariable
   */
  public SelectableListTableContentProvider(List<?> list, String rowIdBinding, String rowVariable) {
    this();
    setRowVariable(rowVariable);
    FacesContext ctx = FacesContext.getCurrentInstance();
    ELContext elContext = ctx.getELContext();
    ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
    ValueExpression rowIdExpression = expressionFactory.createValueExpression(elContext, rowIdBinding, Object.class);
    setRowIdExpression(rowIdExpression);
    setList(list);
  }

  /**
   * Constructor
   * 
   * @param list
   * @param rowIdBinding
   * @deprecated
   */
  @Deprecated
  public SelectableListTableContentProvider(List<?> list, ValueBinding rowIdBinding) {
    this();
    setRowIdBinding(rowIdBinding);
    setList(list);
  }

  /**
   * Constructor
   * 
   * @param list
   * @param rowIdBinding
   */
  public SelectableListTableContentProvider(List<?> list, ValueExpression rowIdBinding) {
    this();
    setRowIdExpression(rowIdBinding);
    setList(list);
  }

  /**
   * Constructor
   * 
   * @param array
   */
  public SelectableListTableContentProvider(Object[] array) {
    this();
    setArray(array);
  }

  /**
   * Constructor
   * 
   * @param array
   */
  public SelectableListTableContentProvider(Object[] array, String rowIdBinding) {
    this();
    FacesContext ctx = FacesContext.getCurrentInstance();
    ELContext elContext = ctx.getELContext();
    ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
    ValueExpression rowIdExpression = expressionFactory.createValueExpression(elContext, rowIdBinding, Object.class);
    setRowIdExpression(rowIdExpression);
    setArray(array);
  }

  /**
   * Constructor
   * 
   * @param array
   * @param rowIdBinding
   */
  public SelectableListTableContentProvider(Object[] array, String rowIdBinding, String rowVariable) {
    this();
    setRowVariable(rowVariable);
    FacesContext ctx = FacesContext.getCurrentInstance();
    ELContext elContext = ctx.getELContext();
    ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
    ValueExpression rowIdExpression = expressionFactory.createValueExpression(elContext, rowIdBinding, Object.class);
    setRowIdExpression(rowIdExpression);
    setArray(array);
  }

  /**
   * Constructor
   * 
   * @param array
   * @param rowIdBinding
   * @deprecated
   */
  @Deprecated
  public SelectableListTableContentProvider(Object[] array, ValueBinding rowIdBinding) {
    this();
    setRowIdBinding(rowIdBinding);
    setArray(array);
  }

  /**
   * Constructor
   * 
   * @param array
   * @param rowIdBinding
   */
  public SelectableListTableContentProvider(Object[] array, ValueExpression rowIdBinding) {
    this();
    setRowIdExpression(rowIdBinding);
    setArray(array);
  }

  /**
   * Refresh provider. This re-initializes the rows from the original list and re-sorts them.
   */
  public void refresh() {
    setList(m_originalList);
  }

  /**
   * @return true if auto refresh supported.
   */
  public boolean supportsAutoRefresh() {
    return false;
  }

  /**
   * Set autorefresh state.
   * 
   * @param autorefresh
   * @throws ContentProviderException
   * If autorefresh is requested but not supported
   */
  public void setAutoRefresh(boolean autorefresh) throws ContentProviderException {
    if (autorefresh && !supportsAutoRefresh()) {
      throw new ContentProviderException("AutoRefresh is not supported");
    }
  }

  /**
   * @return autorefresh status
   */
  public boolean isAutoRefresh() {
    return false;
  }

  /**
   * @return true if provider needs refresh.
   */
  public boolean getNeedRefresh() {
    return false;
  }

  /**
   * Force needrefresh status.
   * 
   * @param needRefresh
   * NeedRefresh status
   */
  public void setNeedRefresh(boolean needRefresh) {
    // noop
  }

  // //////////////////////////////////////////
  // BEGIN OVERRIDES
  // //////////////////////////////////////////

  /**
   * Set the iteration value variable name. If the name changes, the rows are re-initialized from the original list
   * so that they are re-sorted.
   * 
   * @param var
   * Variable holding iteration value
   */
  public void setRowVariable(String var) {
    if (m_var != null && var != null && m_var.equals(var))
      return;
    m_var = var;
    // force resort
    if (m_originalList != null) {
      // A new row variable changes how sort keys evaluate, so the rows are rebuilt from the
      // original list and sorted again.
      setList(m_originalList);
    }
  }

  public void setTemplateRow() {
    super.setTemplateRow();
    // The template is wrapped in a Row so that createRow can cast it and append it like any other
    // row. Index -1 and a null id mark it as not yet inserted.
    m_templateRow = new Row(-1, null, m_templateRow);
  }

  /**
   * Insert the template row (creating it if needed) at the end of the list, assign it an id and re-sort the rows.
   */
  public void createRow() {
    if (m_list == null) {
      setList(new ArrayList<Object>());
    }

    if (!isTemplateRow()) {
      setTemplateRow();
    }
    m_index = m_list.size();
    Row r = (Row) m_templateRow;
    r.index = m_index;
    if (m_onCreateRow != null) {
      m_onCreateRow.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[0]);
    }
    // With a row id expression, the id is computed from the new row's index and data. Otherwise
    // the static counter hands out the next number, so auto ids keep growing across all instances.
    String s = getRowIdExpression() != null ? calculateRowId(r.index, r.data) : String.valueOf(m_autoIdCounter++);
    r.id = s;
    // The id is stored before the row is appended so that setRowById can find the new row as soon
    // as sort() looks it up again.
    m_map.put(s, r);
    m_list.add(r);
    m_templateRow = null;
    // Sorting can move the new row. sort() takes the current id first and restores it afterwards,
    // so the cursor stays on the inserted row.
    sort();
    updateOriginalList();
  }

  /**
   * Deletes the current row and re-indexes the remaining rows.
   */
  public void deleteRow() {
    // The id is read before the parent deletes the row, because after that the current index no
    // longer points at it.
    String oid = getRowId();
    super.deleteRow();
    if (m_map != null) {
      m_map.remove(oid);
    }
    if (m_list != null) {
      // fixme: optimize
      updateOriginalList();
      // Indexes are renumbered after a removal, so each Row.index again equals its list position.
      // setRowById depends on this.
      for (int i = 0; i < m_list.size(); i++) {
        Row r2 = (Row) m_list.get(i);
        r2.index = i;
      }
    }
  }

  public void moveTo(int index) {
    super.moveTo(index);
    // fixme: optimize
    updateOriginalList();
    for (int i = 0; i < m_list.size(); i++) {
      Row r2 = (Row) m_list.get(i);
      r2.index = i;
    }
  }

  // //////////////////////////////////////////
  // END OVERRIDES
  // //////////////////////////////////////////
  // //////////////////////////////////////////
  // BEGIN IAddressableTableContentProvider
  // //////////////////////////////////////////
  /**
   * Is rowId accessor implemented?
   *
   * @return true
   */
  public boolean isAddressable() {
    return true;
  }

  /**
   * Get unique rowId for row.
   *
   * @return unique id, or null if no row is available.
   */
  public String getRowId() {
    // Returns the id of the Row wrapper at the current index, or null when no row is current.
    return !isRowAvailable() ? null : ((Row) m_list.get(m_index)).id;
  }

  /**
   * Set rowIndex based on rowId. If implementors do not maintain an internal mapping for this data structure, it will
   * be best effort.
   *
   * @param rowId
   * Unique ID to denote row. If null, no row is current.
   */
  public void setRowById(String rowId) {
    m_index = -1;
    m_templateRow = null;
    // The index and the template row are reset first, so an unknown or null id, or an empty list,
    // always leaves no row current.
    if (rowId != null && m_list != null && !m_list.isEmpty()) {
      Row row = m_map.get(rowId);
      m_index = row != null ? row.index : -1;
    }
  }

  // //////////////////////////////////////////
  // END IAddressableTableContentProvider
  // //////////////////////////////////////////
  // //////////////////////////////////////////
  // BEGIN ISelectableTableContentProvider
  // //////////////////////////////////////////
  /**
   * Get current row selection status.
   *
   * @return true if current row should be selected (checkbox initial state)
   * @throws IllegalStateException
   * If row is not available
   * @see #isRowAvailable()
   * @see #setRowIndex(int)
   */
  public boolean isRowSelected() {
    return m_selectableHelper.isRowSelected(this);
  }

  /**
   * Set current row selection status.
   *
   * @param selected
   * If current row is to be selected
   * @throws IllegalStateException
   * If row is not available
   * @see #isRowAvailable()
   * @see #setRowIndex(int)
   */
  public void setRowSelected(boolean selected) {
    m_selectableHelper.setRowSelected(this, selected);
  }

  /**
   * Get count of selected rows
   *
   * @return row selection count
   */
  public int getRowSelectedCount() {
    return m_selectableHelper.getRowSelectedCount(this);
  }

  /**
   * Getter for ids of selected rows.
   * 
   * @return Collection of IDs
   */
  public Collection<String> getRowSelectedIds() {
    return m_selectableHelper.getRowSelectedIds(this);
  }

  /**
   * Setter for ids of selected rows.
   *
   * @param selected
   * Collection of IDs to be selected.
   */
  public void setRowSelectedIds(Collection selected) {
    m_selectableHelper.setRowSelectedIds(this, selected);
  }

  /**
   * Is unselected set being used?
   * 
   * @return true if unselected set is being used
   */
  public boolean getUseUnselectedModel() {
    return m_selectableHelper.getUseUnselectedModel(this);
  }

  /**
   * Getter for ids of unselected rows.
   */
  public Collection<String> getRowUnselectedIds() {
    return m_selectableHelper.getRowUnselectedIds(this);
  }

  /**
   * Setter for ids of unselected rows.
   *
   * @param unselected
   * Collection of IDs to be unselected.
   */
  public void setRowUnselectedIds(Collection unselected) {
    m_selectableHelper.setRowUnselectedIds(this, unselected);
  }

  public List<Object> getSelectedRows() {
    return m_selectableHelper.getSelectedRows(this);
  }

  // //////////////////////////////////////////
  // END ISelectableTableContentProvider
  // //////////////////////////////////////////

  /**
   * This method returns the underlying row, <b>not</b> the wrapping Row object.
   */
  public Object getCurrentRow() {
    Row r = (Row) super.getCurrentRow();
    return r != null ? r.data : null;
  }

  /**
   * This method sets the underlying row and assumes that its id has not changed. If it has changed,
   * {@link #setList(List)} should be called.
   */
  public void setCurrentRow(Object o) {
    // While a template row is pending, only its data is replaced. Nothing is added to the list
    // until createRow runs.
    if (m_templateRow != null) {
      ((Row) m_templateRow).data = o;
    } else {
      String id = getRowId();
      // The wrapper is rebuilt with the same index and id, and the map entry for this id is
      // replaced with it. A changed id needs setList instead.
      Row r = new Row(getRowIndex(), id, o);
      // The cached array is cleared so that it cannot return the previous row data.
      m_array = null;
      super.setCurrentRow(r);
      if (id != null) {
        m_map.put(id, r);
      }
      updateOriginalList();
    }
  }

  /**
   * Re-sort contained list using the current sort information, keeping the current row.
   */
  protected void sort() {
    // Sorting needs both a row variable and at least one sort key. Without either, the list stays
    // in insertion order.
    if (m_list == null || m_var == null || m_sort == null || m_sort.size() < 1) {
      return;
    }
    String id = getRowId();
    Collections.sort(m_list, new RowComparator(m_sort, m_var));
    // After sorting, Row.index is rewritten to match list order. Without this, setRowById would
    // return pre-sort positions.
    for (int i = 0; i < m_list.size(); i++) {
      Row r2 = (Row) m_list.get(i);
      r2.index = i;
    }
    setRowById(id);
  }

  /**
   * Update original cached list
   */
  protected void updateOriginalList() {
    m_array = null;
    // Stores the unwrapped data in the current (possibly sorted) order. getList and refresh() read
    // from it.
    m_originalList = new ArrayList<>(m_list.size());
    for (int i = 0; i < m_list.size(); i++) {
      Row r = (Row) m_list.get(i);
      m_originalList.add(r.data);
    }
  }

  /**
   * Unless template row or current row was changed, this data hasn't been changed so feel free to reset it.
   * 
   * @return original list of data managed by this object
   */
  public List getList() {
    return m_originalList;
  }

  /**
   * Re-initialize internal list with new Object list. Editable providers should override!
   * <p>
   * This method also resets the following:
   * <p>
   * 
   * <ol>
   * <li>Re-index list.
   * <li>Current row index.
   * <li>Template row.
   * </ol>
   * 
   * <p>
   * Each item gets a computed id and the list is re-sorted.
   * 
   * @param list
   * List to be managed by this Content Provider. Feel free to set it to null if append/insert is to be
   * supported.
   */
  public void setList(List<?> list) {
    // The caller's list is kept as the original. refresh() and a row variable change rebuild from
    // it.
    m_originalList = (List<Object>) list;

    m_index = -1;
    m_templateRow = null;
    m_list = null;
    m_map = null;
    m_array = null;
    if (list == null)
      return;
    m_list = new ArrayList<>(list.size());
    m_map = new HashMap<>(list.size());
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      // Each row consumes one value of the shared static counter, even when an id expression
      // supplies the id.
      String s = calculateRowId(m_autoIdCounter++, o);
      Row r = new Row(i, s, o);
      m_list.add(r);
      // If two rows get the same id, the later Row replaces the earlier one in the map. Only the
      // last of them can then be reached by id.
      m_map.put(s, r);
    }
    sort();
  }

  /**
   * <h1>RowComparator</h1>
   * 
   * Protected sorter class. Used to sort the internal table.
   */
  protected static class RowComparator extends ValueExpressionRowComparator {
    /**
     * Constructor. Enables expression sort mechanism.
     * 
     * @param sortInfo
     * Sort Info
     * @param rowVariable
     * Root name of value
     */
    public RowComparator(ISortInfo sortInfo, String rowVariable) {
      super(sortInfo, rowVariable);
    }

    /**
     * Uses {@link ValueExpressionRowComparator} mechanism to perform sorting operations. Also gets row data from
     * {@link Row} objects and then delegates.
     * 
     * @see Comparator#compare(Object, Object)
     * @throws ClassCastException
     * if either o1 or o2 are not {@link Row}
     */
    public int compare(Object o1, Object o2) {
      if (!(o1 instanceof Row)) {
        throw new ClassCastException(o1 != null ? o1.getClass().getName() : "null");
      }

      if (!(o2 instanceof Row)) {
        throw new ClassCastException(o2 != null ? o2.getClass().getName() : "null");
      }

      Object rowData1 = ((Row) o1).data, rowData2 = ((Row) o2).data;

      return super.compare(rowData1, rowData2);
    }
  }
}
