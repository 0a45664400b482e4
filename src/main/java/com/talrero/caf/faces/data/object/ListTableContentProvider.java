package com.talrero.caf.faces.data.object;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IReorderableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.IUpdateableTableContentProvider;
import com.talrero.caf.faces.data.el.ValueExpressionRowComparator;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.el.ELException;
import javax.el.MethodExpression;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * A default <code>IUpdateableTableContentProvider</code> implementation
 * wrapping a list of JavaBeans.
 */
public class ListTableContentProvider 
	extends PageFlowScopeAdapter 
	implements Serializable, 
			   IUpdateableTableContentProvider,
			   ISortableTableContentProvider,
			   IReorderableTableContentProvider
{
	//
	// Instance members
	//
	
	private static final long serialVersionUID = 1743847859533014542L;
	
	protected List<Object> m_list = null;
	protected Object[] m_array = null;
	protected int m_index = -1;
	protected Object m_templateRow = null;
	protected String m_var = null;
	protected ISortInfo m_sort = new SortInfo();

	/**
	 * Expression used to evaluate the unique ID for a row.
	 */
	protected ValueExpression m_rowId; 
	/**
	 * Gets the type used to instantiate new rows.
	 */
	protected Class<?> m_rowType = null;
	/**
	 * Indicates whether calls to <code>setTemplateRow</code> and 
	 * <code>createRow</code> are permitted.
	 */
	protected boolean m_canTemplateRow = true;

	/**
	 * Invoked before the end of <code>createRow</code>'s processing.
	 */
	protected MethodExpression m_onCreateRow;
	/**
	 * Invoked before the end of <code>deleteRow</code>'s processing.
	 */
	protected MethodExpression m_onDeleteRow;

	/**
	 * Default ctor.
	 */
	public ListTableContentProvider() {
		setList(new ArrayList<Object>());
	}
	
	/**
	 * Creates a new instance wrapping <code>list</code>.
	 */
	public ListTableContentProvider(List<?> list) {
		setList(list);
	}
	
	/**
	 * Creates a new instance wrapping <code>array</code>.
	 */
	public ListTableContentProvider(Object[] array) {
		setArray(array);
	}

	//
	// Public methods
	//
	
	/**
	 * If a row is available, then this method will return the string
	 * representation of the current row.  Otherwise, it will return the
	 * string representation of the list.
	 */
	@Override
	public String toString() {
		if (!isRowAvailable()) {
			return m_list != null ? m_list.toString() : "null";
		}
		else {
			Object row = getCurrentRow();
			if (row != null)
				return row.toString();
			return "";
		}
	}

	public Object[] getPropertyKeys() {
		Object row = getCurrentRow();
		if (row == null)
			return new Object[0];
		return ContentProviderUtils.getPropertyKeys(row);
	}

	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		Object row = getCurrentRow();
		if (row == null) {
			Class<?> type = getRowType();
			if (type != null)
				return ContentProviderUtils.getType(type, propertyKey);
			// With no row and no row type there is nothing to inspect, so every key counts as
			// unknown.
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString() : "null"); 
		}
		return ContentProviderUtils.getType(row, propertyKey);
	}    	

	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		Object row = getCurrentRow();
		if (row == null)
			return null;
		return ContentProviderUtils.getValue(row, propertyKey);
	}

	public boolean hasProperty(Object propertyKey) {
		Object row = getCurrentRow();
		if (row == null) {
			Class<?> type = getRowType();
			if (type != null)
				return ContentProviderUtils.hasProperty(type, propertyKey);
			return false;
		}
		return ContentProviderUtils.hasProperty(row, propertyKey);
	}

	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		Object row = getCurrentRow();
		if (row == null) {
			Class<?> type = getRowType();
			if (type != null)
				return ContentProviderUtils.isReadOnly(type, propertyKey);
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString() : "null"); 
		}
		return ContentProviderUtils.isReadOnly(row, propertyKey);
	}
	
	public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
		Object row = getCurrentRow();
		// Writing needs a row; an empty list with no template row rejects all writes.
		if (row == null)
			throw new IllegalStateException();
		ContentProviderUtils.setValue(row, propertyKey, value);
	}	
	
	public int getRowCount() {
		return m_list != null ? m_list.size() : 0;
	}

	public int getRowIndex() {
		return m_index;
	}

	public boolean isRowAvailable() {
		return m_index >= 0 && m_index < getRowCount();
	}

	public void setRowIndex(int rowIndex) {
		// -1 means "no row"; anything lower is rejected.
		if (rowIndex < -1) {
			throw new IllegalArgumentException(String.valueOf(rowIndex));
		}
		m_index = rowIndex;
		// Changing position discards any pending template row.
		m_templateRow = null;
	}
	
	public String getRowVariable() {
		return m_var;
	}
	
	public void setRowVariable(String var) {
		m_var = var;
	}

	public boolean isAddressable() {
		return true;
	}
	
	public String getRowId() {
		if (!isRowAvailable())
			return null;
		return calculateRowId(getRowIndex(), getCurrentRow());
	}

	public void setRowById(String id) {
		// The selection is cleared first, so an unknown or null ID leaves no row selected.
		m_index = -1;
		m_templateRow = null;
		if (id == null || m_list == null || m_list.isEmpty())
			return;
		for (int i = 0; i < m_list.size(); i++) {
			if (id.equals(calculateRowId(i, m_list.get(i)))) {
				m_index = i;
				break;
			}
		}
	}

	public void setRowId(String id) {
		setRowById(id);
	}

	public boolean getCanTemplateRow() {
		// Template rows need a row type to instantiate, so the flag alone cannot enable them.
		return m_rowType != null && m_canTemplateRow;
	}
	
	public void setCanTemplateRow(boolean value) {
		m_canTemplateRow = value;
	}

	public boolean isTemplateRow() {
		return m_templateRow != null;
	}

	public void setTemplateRow() {
		m_index = -1;
		m_templateRow = newRow();
	}

	public void createRow() {
		if (!isTemplateRow())
			setTemplateRow();
		// The callback runs while the template row is still current, so it can fill in the new
		// row's values before it joins the list.
		if (m_onCreateRow != null)
			m_onCreateRow.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[0]);
		if (m_list == null)	m_list = new ArrayList<Object>();
		try {
			// Lists from Arrays.asList or unmodifiable wrappers throw here; the list is then
			// copied into an ArrayList so the add succeeds, and the provider stops sharing the
			// caller's list.
			m_list.add(m_templateRow);
		}
		catch (UnsupportedOperationException e) {
			m_list = new ArrayList<Object>(m_list);
			m_list.add(m_templateRow);
		}
		// The new row is selected before sorting, so sort can restore it by ID once it has moved.
		m_index = m_list.size() - 1;
		// The cached array no longer matches the list and is rebuilt by getArray on demand.
		m_array = null;
		m_templateRow = null;
		sort();
	}

	public void deleteRow() {
		if (!isRowAvailable())
			throw new IllegalStateException();
		// The callback runs before removal, so it still sees the row being deleted as current.
		if (m_onDeleteRow != null)
			m_onDeleteRow.invoke(FacesContext.getCurrentInstance().getELContext(), new Object[0]);
		if (m_list != null) {
			try {
				m_list.remove(m_index);
			}
			catch (UnsupportedOperationException e) {
				m_list = new ArrayList<Object>(m_list);
				m_list.remove(m_index);
			}
		}
		// m_index is left unchanged, so after deleting the last row it points past the end and
		// isRowAvailable turns false.
		m_array = null;
	}

	public boolean isReorderable() {
		return true;
	}
	
	public void moveTo(int index) {
		if (!isRowAvailable())
			throw new IllegalStateException();
		// The target index is checked against the size before removal; moving the last row to the
		// last index is valid.
		if (index < 0 || index >= m_list.size())
			throw new ArrayIndexOutOfBoundsException(index);
		Object o = null;
		try {
			o = m_list.remove(m_index);
		}
		catch (UnsupportedOperationException e) {
			m_list = new ArrayList<Object>(m_list);
			o = m_list.remove(m_index);
		}
		// The insert happens after removal, so the target index counts positions in the shortened
		// list; moving index 0 to 2 in a list of 4 leaves the row at position 2.
		m_list.add(index, o);
		m_index = index;
		m_array = null;
	}
	
	public ISortInfo getSort() {
		return m_sort;
	}

	public void setSort(ISortInfo sort) {
		ISortInfo oldSort = m_sort;
		m_sort = sort;
		// This assumes the previous sort is never null; re-sorting only happens when the criteria
		// actually change.
		if (!oldSort.equals(sort))
			sort();
	}

	/**
	 * A pending template row takes priority over the list, so property reads and writes go to the
	 * new row until createRow or setRowIndex clears it.
	 */
	public Object getCurrentRow() {
		if (m_templateRow != null)
			return m_templateRow;
		if (m_list == null || m_list.isEmpty())
			return null;
		if (m_index >= 0 && m_index < m_list.size())
			return m_list.get(m_index);
		// Any index outside the list, including -1, falls back to the first row, so property
		// lookups on an empty selection still describe the column types of row 0.
		return m_list.get(0);
	}

	public void setCurrentRow(Object row) {
		if (m_templateRow != null) {
			m_templateRow = row;
		}
		else if (m_list == null || m_list.isEmpty())
			return;
		else
		{
			if (m_index >= 0 && m_index < m_list.size())
				m_list.set(m_index, row);
			// Keeps the cached array in step with the list when that array is not the one backing
			// it.
			if (m_array != null && m_index >= 0 && m_index < m_array.length)
				m_array[m_index] = row;
		}
	}

	//
	// Protected methods
	//
	
	/**
	 * Sorts list data according to the current sort criteria.
	 */
	protected void sort() {
		// Sorting needs the row variable because the comparator evaluates expressions against each
		// row under that name.
		if (m_list != null && m_var != null && m_sort != null && m_sort.size() >= 1) {
			// With a row-ID expression the selection follows its row through the sort; without one
			// the ID is just the index, and setRowById(null) clears the selection.
			String id = getRowIdExpression() != null ? getRowId() : null;
	        Collections.sort(m_list, new ValueExpressionRowComparator(m_sort, m_var));
			m_array = null;
			setRowById(id);
		}
	}

	/**
	 * Convenience method to calculate the row id for the current row index.
	 */
	protected String calculateRowId(Object data) {
		return calculateRowId(getRowIndex(), data);
	}
	
	/**
	 * Calculates the row id for the data item.
	 */
	protected String calculateRowId(int index, Object data) {
		if (getRowIdExpression() == null) {
            // Without an expression the ID is the position, so it changes whenever rows are
            // sorted, moved or deleted.
            return index >= 0 ? String.valueOf(index) : null;
        }
		else {
			return ConvertUtils.toString(ContentProviderUtils.evaluateBinding(data, getRowVariable(), getRowIdExpression()));
        }
	}

	/**
	 * Creates a new row instance.
	 */
	protected Object newRow() {
		if (m_rowType == null)
			throw new IllegalStateException(ContextUtils.localizeMessage("POP.016.0030", null, true));
		try {
			return ObjectUtil.newInstance(m_rowType);  
		}
		catch (Exception e) {
			throw new FacesException(e);
		}
	}
	
	//
	// Public getters/setters
	//

	/**
	 * Gets the wrapped <code>List</code>.
	 */
	public List getList() {
		return m_list;
	}
	
	/**
	 * Sets the provider's value to an existing <code>List</code> instance.
	 * @param list A <code>List</code> instance containing JavaBeans and/or Map types.  
	 */
	public void setList(List<?> list) {
		m_list = (List<Object>)list;
		m_array = null;
		m_index = -1;
		m_templateRow = null;
		sort();
	}

	/**
	 * Sets the provider's value to an existing array instance.
	 */
	public void setArray(Object[] array) {
		// Passing the same array again is a no-op, so the current index and sort are kept.
		if (array == m_array) {
			return;
		}
		
		if (array == null)
			setList(null);
		else {
			Class<?> cls = array.getClass().getComponentType();
			// try to save the row type
			try {
				// Only component types with a public no-argument constructor become the row type;
				// otherwise getConstructor throws and the row type stays as it was.
				if (cls.getConstructor() != null)
					m_rowType = cls;
			}
			catch (Exception e) { }
			// Arrays.asList is backed by the array, so in-place sorts and sets reach it, but add
			// and remove fall back to a copy.
			setList(Arrays.asList(array));
			m_array = array;
		}
	}

	/**
	 * Gets the wrapped <code>List</code> as array.
	 */
	public Object[] getArray() {
		if (m_array != null)
			return m_array;
		List<?> list = getList();
		if (list != null) {
			Class<?> cls = getRowType();
			if (cls != null) {
				// A typed array is built when the row type is known, so callers can cast the
				// result to the element type.
				m_array = list.toArray((Object[])Array.newInstance(cls, list.size()));
			}
			else {
				m_array = list.toArray();
			}
			return m_array;
		}
		return null;
	}
	
	/**
	 * Gets the type used to instantiate new rows.
	 */
	public Class<?> getRowType() {
		return m_rowType;
	}

	/**
	 * Sets the type used to instantiate new rows.
	 */
	public void setRowType(Class<?> rowType) {
		m_rowType = rowType;
	}

	/**
	 * Optionally evaluates the current row to return a unique ID for that row.
	 */
	@Deprecated
	public ValueBinding getRowIdBinding() {
		return ComponentUtils.wrapExpression(getRowIdExpression());
	}

	/**
	 * Sets an optional expression used to evaluate the unique ID for each row.
	 */
	@Deprecated
	public void setRowIdBinding(ValueBinding binding) {
		setRowIdExpression(new ValueExpressionValueBindingAdapter(binding));
	}

	/**
	 * Sets an optional expression used to evaluate the unique ID for each row.
	 */
	public void setRowIdExpression(ValueExpression binding) {
		m_rowId = binding;
	}
	
	/**
	 * Gets an optional expression used to evaluate the unique ID for each row.
	 * @see #getRowId()
	 */
	public ValueExpression getRowIdExpression() {
		return m_rowId;
	}

	/**
	 * Action invoked before the end of <code>createRow</code>'s processing.
	 */
	@Deprecated
	public MethodBinding getOnCreateRow() {
		return ComponentUtils.wrapExpression(getOnCreateRowExpression());
	}

	/**
	 * Action invoked before the end of <code>createRow</code>'s processing.
	 */
	@Deprecated
	public void setOnCreateRow(MethodBinding onNewRow) {
		if (onNewRow == null) {
			setOnCreateRowExpression(null);
		}
		else {
			setOnCreateRowExpression(new MethodExpressionMethodBindingAdapter(onNewRow));
		}
	}

	/**
	 * Action invoked before the end of <code>createRow</code>'s processing.
	 */
	public MethodExpression getOnCreateRowExpression() {
		return m_onCreateRow;
	}

	/**
	 * Action invoked before the end of <code>createRow</code>'s processing.
	 */
	public void setOnCreateRowExpression(MethodExpression onNewRow) {
		m_onCreateRow = onNewRow;
	}

	/**
	 * Action invoked before the end of <code>deleteRow</code>'s processing.
	 */
	@Deprecated
	public MethodBinding getOnDeleteRow() {
		return ComponentUtils.wrapExpression(getOnDeleteRowExpression());
	}

	/**
	 * Action invoked before the end of <code>deleteRow</code>'s processing.
	 */
	@Deprecated
	public void setOnDeleteRow(MethodBinding deleteRow) {
		if (deleteRow == null) {
			setOnDeleteRowExpression(null);
		}
		else {
			setOnDeleteRowExpression(new MethodExpressionMethodBindingAdapter(deleteRow));
		}
	}

	/**
	 * Action invoked before the end of <code>deleteRow</code>'s processing.
	 */
	public MethodExpression getOnDeleteRowExpression() {
		return m_onDeleteRow;
	}

	/**
	 * Action invoked before the end of <code>deleteRow</code>'s processing.
	 */
	public void setOnDeleteRowExpression(MethodExpression deleteRow) {
		m_onDeleteRow = deleteRow;
	}
}
