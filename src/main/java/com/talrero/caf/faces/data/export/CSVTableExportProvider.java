package com.talrero.caf.faces.data.export;

import java.util.HashMap;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.component.UIData;

/**
 * Adapts a data table to a content provider that supports a CSV Writer interface <p>This content
 * provider treats the table as if it had headers as an additional row.</p>
 */
public class CSVTableExportProvider extends DataTableExportProvider {
	/**
	 * Index of current row - 0 for column names
	 */
	protected int m_index;

	/**
	 * Initialize a new CSVTableExportProvider instance
	 */
	public CSVTableExportProvider() {
	}

	/**
	 * Initialize a new CSVTableExportProvider instance
	 * 
	 * @param table
	 *            The table to adapt.
	 */
	public CSVTableExportProvider(UIData table) {
		super(table);
	}

	/**
	 * @see IContentProvider#getValue(Object)
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		// normal data
		if (m_index != 0)
			return super.getValue(propertyKey);

		// header row contains column labels
		String label = getColumnLabelMap().get(propertyKey);

		if (label == null)
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		return label;
	}

	/**
	 * @see IRowBrowsableContentProvider#getCurrentRow()
	 */
	public Object getCurrentRow() {
		return m_index == 0 ? new HashMap<String, Object>() : super.getCurrentRow();
	}

	/**
	 * @see IRowBrowsableContentProvider#getRowCount()
	 */
	public int getRowCount() {
		int count = super.getRowCount();
		// Adds the header row to the count; -1 (unknown) stays -1.
		return count >= 0 ? count + 1 : count;
	}

	/**
	 * @see IRowBrowsableContentProvider#getRowIndex()
	 */
	public int getRowIndex() {
		return m_index;
	}

	/**
	 * @see IRowBrowsableContentProvider#isRowAvailable()
	 */
	public boolean isRowAvailable() {
		return m_index == 0 ? true : super.isRowAvailable();
	}

	/**
	 * @see IRowBrowsableContentProvider#setRowIndex(int)
	 */
	public void setRowIndex(int rowIndex) {
		m_index = rowIndex;

		// Shifts by one for the header: row 0 leaves the table at -1, row n reads table row n-1.
		if (m_index <= 0)
			super.setRowIndex(-1);
		else
			super.setRowIndex(rowIndex - 1);
	}
}
