package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;
import javax.faces.event.FacesListener;

/**
 * This component is a base class for interactive UIData paging UIComponents.  It provides base level
 * support for interacting with the UIData to reset values or cause actions on the UIData such as moving to
 * the next page of data.
 */
public class DataPager extends com.talrero.caf.faces.component.BaseComponent implements ITableRowStateHolder {
	private static final long serialVersionUID = 8347211070940954594L;

	public static final String FAMILY = "com.talrero.caf.faces.table.DataPager";
	public static final String TYPE   = "com.talrero.caf.faces.table.DataPager";

	enum PropertyKeys { _for {@Override
		public String toString() { return "for"; } }
	}

	public DataPager() {
		super();
		// The renderer type equals the component type, so a renderer registered under TYPE is
		// picked up; subclasses overwrite it with their own TYPE after this constructor runs.
		setRendererType(TYPE);
		// Every pager listens for its own action events so a submitted page change is applied to
		// the table without any listener being declared in the page.
		addFacesListener(new PagingActionListener());
	}

	@Override
	public void restoreState(final FacesContext context, final Object state) {
		// in a cafView, need to remove listeners because they get queue'ed more than once
		if (ContextUtils.isCafView(context)) {
			// The constructor has already added one listener, and restoring state would add the
			// saved ones again, so they are removed first to keep applySubmittedValues from
			// running twice per action.
			final FacesListener[] listeners = getFacesListeners(PagingActionListener.class);
			for (FacesListener listener : listeners) {
				removeFacesListener(listener);  // don't want multiple listeners
			}
		}
		super.restoreState(context, state);
	}

	//
	// ITableRowStateHolder
	//

	public Object getTableRowState() {
		// Order matters: setTableRowState reads the array back by position, so both methods must
		// change together.
		return new Object[] {
				m_submittedFirst,
				m_submittedFirstByID,
				m_submittedRows,
				m_submittedSort,
				m_submittedFilter
		};
	}

	public void setTableRowState(final Object state) {
		// Expects exactly the five-element array built by getTableRowState; any other shape fails
		// with a cast or index exception.
		final Object[] values = (Object[])state;
		int i = 0;

		m_submittedFirst = (Integer)values[i++];
		m_submittedFirstByID = (String)values[i++];
		m_submittedRows  = (Integer)values[i++];
		m_submittedSort  = (ISortInfo)values[i++];
		m_submittedFilter = (String)values[i++];
	}

	@Override
	public String getFamily() {
		return FAMILY;
	}

	/**
	 * ordinal value used to clear the sort order of a column
	 */
	protected static final Integer ZERO = new Integer(0);

	/**
	 * The function is to get the UIData for which this page data pager is for.
	 * @return UIData This could be null if not found.
	 */
	public UIData getData() {
		// An explicit "for" id wins; when it names something that is not a UIData the result is
		// null rather than falling back to the enclosing table.
		String _for = getFor();
		if (!ConvertUtils.isEmpty(_for)) {
			// get other "_for" component
			final UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, _for);
			if (forThis instanceof UIData) {
				return (UIData)forThis;
			}
		} else {
			// search down parent hierarchy for UIData parent
			UIComponent parent = getParent();
			while (parent != null) {
				if (parent instanceof UIData) {
					return (UIData)parent;
				} else {
					parent = parent.getParent();
				}
			}
		}
		return null;
	}

	/**
	 * Pushes the values decoded from the request onto the table. Each value is written through a
	 * value binding when one exists, and directly on the component otherwise. Null values leave
	 * the table unchanged, and with no table nothing happens.
	 */
	public void applySubmittedValues() {
		UIData data = getData();
		if (data == null) {
			return;
		}

		// update UIData first & rows
		Integer first = getSubmittedFirst();
		if (first != null) {
			if (!ComponentUtils.setBindingValue(getFacesContext(), data, "first", first)) {
				data.setFirst(first);
			}
		}
		Integer rows = getSubmittedRows();
		if (rows != null) {
			if (!ComponentUtils.setBindingValue(getFacesContext(), data, "rows", rows)) {
				data.setRows(rows);
			}
		}
		// Row id paging runs after "first" and "rows" so the page size used below is the one just
		// submitted, and it overrides any submitted "first".
		String firstById = getSubmittedFirstByID();
		if (firstById != null && data instanceof IExtendedTable) {
			// find the row with the rowId and get the index
			int rowIndex = data.getRowIndex();
			((IExtendedTable)data).setRowById(firstById);
			// A negative index means the id was not found, so the earlier "first" stays in effect.
			int firstByIDRowIndex = data.getRowIndex();
			if (firstByIDRowIndex >= 0) {
				// give first the value that will be at start of page the rowIndex is in
				int pageSize = data.getRows();
				// Rounds down to the start of the page holding the row, e.g. row 23 with 10 rows
				// per page gives first 20; a page size of 0 shows all rows, so first becomes 0.
				first = pageSize > 0 ? (firstByIDRowIndex/pageSize) * pageSize : 0;
				if (!ComponentUtils.setBindingValue(getFacesContext(), data, "first", first)) {
					data.setFirst(first);
				}
			}
			// else keep same first value
			data.setRowIndex(rowIndex);
		}

		// update sort order info
		ISortInfo sort = getSubmittedSort();
		if (sort != null) {
			// columns not named in the sort info get their ordinal cleared afterwards
			List<UIComponent> zeroed = new ArrayList<UIComponent>(data.getChildren());
			// Sort info positions are 1-based, and the position becomes the column's ordinal, so
			// the first sort key gets ordinal 1.
			for (int i=1; i<=sort.size(); i++) {
				String id = (String)sort.getKey(i);
				// try using findComponent first
				UIComponent component = ComponentUtils.findComponent(getFacesContext(), data, id);
				// if didn't find it try as an index to the child columns
				if (component == null) {
					// A key that is neither a findable id nor a valid child index is only logged,
					// and that sort entry is skipped.
					try {
						int index = Integer.parseInt(id);
						component = data.getChildren().get(index);
					} catch (Exception e) {
						if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_INFO)) {
							LogUtils.log(LogUtils.LEVEL_INFO, "cannot find column to sort: "+id);
						}
					}
				}

				// Non-column children and keys that matched nothing are ignored here and stay in
				// the zeroed list.
				if (component instanceof IExtendedColumn) {
					IExtendedColumn extendedColumn = (IExtendedColumn)component;
					boolean ascending = sort.isAscending(i);

					if (!ComponentUtils.setBindingValue(getFacesContext(), component, "ordinal", i)) {
						extendedColumn.setOrdinal(i);
					}
					if (!ComponentUtils.setBindingValue(getFacesContext(), component, "ascending", ascending ? Boolean.TRUE : Boolean.FALSE)) {
						extendedColumn.setAscending(ascending);
					}
					zeroed.remove(component);
				}
			}
			// reset unspecified columns
			for (int i=0; i<zeroed.size(); i++) {
				Object o = zeroed.get(i);
				if (o instanceof IExtendedColumn) {
					IExtendedColumn extendedColumn = (IExtendedColumn)o;
					UIComponent component = (UIComponent)o;
					if (!ComponentUtils.setBindingValue(getFacesContext(), component, "ordinal", ZERO)) {
						extendedColumn.setOrdinal(0);
					}
				}
			}
		}

		// update filter
		String filter = getSubmittedFilter();
		// The filter is applied only to tables that support it; an empty string is still passed
		// through.
		if (filter != null && data instanceof IExtendedTable) {
			if (!ComponentUtils.setBindingValue(getFacesContext(), data, "filter", filter)) {
				((IExtendedTable)data).setFilter(filter);
			}
		}
	}

	//
	// public properties
	//

	public String getFor() {
		final Object obj = getStateHelper().eval(PropertyKeys._for, null);
		// A "for" value that evaluates to a non-string is treated as absent.
		return (obj instanceof String) ? (String)obj : null;
	}

	public void setFor(final String forId) {
		getStateHelper().put(PropertyKeys._for, forId);
	}

	public String getFirstParamName(){
		UIData data = getData();
		if (data == null) {
			return null;
		}
		return (String)data.getAttributes().get("firstParamName");
	}

	public String getRowsParamName(){
		UIData data = getData();
		if (data == null) {
			return null;
		}
		return (String)data.getAttributes().get("rowsParamName");
	}

	public String getSortParamName(){
		UIData data = getData();
		if (data == null) {
			return null;
		}
		return (String)data.getAttributes().get("sortParamName");
	}

	public String getFilterParamName(){
		UIData data = getData();
		if (data == null) {
			return null;
		}
		return (String)data.getAttributes().get("filterParamName");
	}

	/**
	 * Transient: these hold only the current request's submitted values and are carried per row
	 * through getTableRowState instead of view state.
	 */
	protected transient Integer m_submittedFirst = null;
	protected transient String m_submittedFirstByID = null;
	protected transient Integer m_submittedRows = null;
	protected transient ISortInfo m_submittedSort = null;
	protected transient String m_submittedFilter = null;

	public Integer getSubmittedFirst() {
		return m_submittedFirst;
	}

	public void setSubmittedFirst(final Integer submittedFirst) {
		m_submittedFirst = submittedFirst;
	}

	public String getSubmittedFirstByID() { return m_submittedFirstByID; }

	public void setSubmittedFirstByID(final String submittedFirstByID) { m_submittedFirstByID = submittedFirstByID; }

	public Integer getSubmittedRows() {
		return m_submittedRows;
	}

	public void setSubmittedRows(final Integer submittedRows) {
		m_submittedRows = submittedRows;
	}

	public ISortInfo getSubmittedSort() {
		return m_submittedSort;
	}

	public void setSubmittedSort(final ISortInfo submittedSort) {
		m_submittedSort = submittedSort;
	}

	public String getSubmittedFilter() {
		return m_submittedFilter;
	}

	public void setSubmittedFilter(final String submittedFilter) {
		m_submittedFilter = submittedFilter;
	}

	//
	// listeners
	//

	public static class PagingActionListener implements ActionListener {

		public void processAction(final ActionEvent event) {
			// Registered on a DataPager, so the event source is always a pager.
			final DataPager pager = (DataPager)event.getComponent();
			pager.applySubmittedValues();
		}
	}
}
