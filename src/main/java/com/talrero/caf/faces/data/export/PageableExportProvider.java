/*
 * Exposes a window of rows from a wrapped table provider, starting at m_first and holding up to
 * m_rows rows. Callers see indexes relative to the window: setRowIndex adds the offset,
 * getRowIndex removes it, and isRowAvailable stops at the window's end. Sorting is passed to the
 * wrapped provider when it supports it.
 */
package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.object.BoundPropertiesTableContentProvider;
import com.talrero.caf.faces.data.object.SortInfo;

import java.util.Map;

public class PageableExportProvider extends BoundPropertiesTableContentProvider
		implements ISortableTableContentProvider {
	public static final ISortInfo NO_SORT = new SortInfo();

	protected int m_first;
	protected int m_rows;

	public PageableExportProvider() {
		super();
	}

	public PageableExportProvider(ITableContentProvider provider,
			Map<String, ?> properties, String varName) {
		super(provider, properties, varName);
	}

	public int getRowIndex() {
		int orig = super.getRowIndex();
		// For example, with m_first 10 an underlying index of 12 is reported as 2. Negative
		// indexes and a first value below 1 pass through unchanged.
		return ((orig >= 0) && (m_first >= 1)) ? orig - m_first : orig;
	}

	public boolean isRowAvailable() {
		if (!super.isRowAvailable()) {
			return false;
		}
		// With rows below 1 there is no limit. With first 10 and rows 5, underlying rows 10 to 14
		// are available and row 15 is not.
		return (m_rows < 1) ? true : super.getRowIndex() < m_first + m_rows;
	}

	public void setRowIndex(int rowIndex) {
		super.setRowIndex((rowIndex >= 0 && m_first >= 1) ? rowIndex + m_first
				: rowIndex);
	}

	public ISortInfo getSort() {
		// NO_SORT is returned when the wrapped provider cannot sort, and setSort then does
		// nothing.
		return (getProvider() instanceof ISortableTableContentProvider) ? ((ISortableTableContentProvider) getProvider())
				.getSort() : NO_SORT;
	}

	public void setSort(ISortInfo sort) {
		if (getProvider() instanceof ISortableTableContentProvider) {
			((ISortableTableContentProvider) getProvider()).setSort(sort);
		}
	}

	public int getFirst() {
		return m_first;
	}

	public void setFirst(int first) {
		m_first = first;
	}

	public int getRows() {
		return m_rows;
	}

	public void setRows(int rows) {
		this.m_rows = rows;
	}
}
