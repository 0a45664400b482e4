package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.data.ITableContentProvider;

import java.util.HashMap;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * Flattens content provider content to comma separated text values
 * 
 * This contentProvider extends PageableExportProvider by appending a row/Map representing header
 * information at the top of the content provider list.
 */
public class CSVExportProvider extends PageableExportProvider {
	/**
	 * Index of current row - 0 for column names
	 */
	protected int m_index;

	/**
	 * Initialize a new CSVExportProvider instance
	 */
	public CSVExportProvider() {
	}

	/**
	 * Initialize a new CSVExportProvider instance
	 *
	 * @param provider
	 *            The content provider to wrap as a PageableExportProvider.
	 * @param keys
	 *            Key mapping to column definitions from the title row, column key to column name.
	 * @param var
	 *            The variable name of the wrapped content provider.
	 */
	public CSVExportProvider(ITableContentProvider provider, Map<String, ?> keys, String var) {
		super(provider, keys, var);
	}

	/**
	 * @see IContentProvider#getType(Object)
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		// data rows are delegated, index 0 is the header row
		if (m_index != 0)
			return super.getType(propertyKey);

		if (!hasProperty(propertyKey))
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		// In the header row each value is its own key, so the type is the key's class.
		return propertyKey.getClass();
	}

	/**
	 * @see IContentProvider#getValue(Object)
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		// data rows are delegated, index 0 is the header row
		if (m_index != 0)
			return super.getValue(propertyKey);

		if (!hasProperty(propertyKey))
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		return propertyKey;
	}

	/**
	 * @see IContentProvider#isReadOnly(Object)
	 */
	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		// data rows are delegated, index 0 is the header row
		if (m_index != 0)
			return super.isReadOnly(propertyKey);

		if (!hasProperty(propertyKey))
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		return true;
	}

	/**
	 * @see IUpdateableContentProvider#setValue(Object, Object)
	 */
	public void setValue(Object propertyKey, Object value) throws ELException,
			PropertyNotFoundException {
		// data rows are delegated, index 0 is the header row
		if (m_index != 0) {
			super.setValue(propertyKey, value);
			return;
		}

		if (!hasProperty(propertyKey))
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		// Header cells are read-only; writing a known key throws rather than being ignored.
		throw new IllegalArgumentException(propertyKey.toString());
	}

	/**
	 * @see IRowBrowsableContentProvider#getCurrentRow()
	 */
	public Object getCurrentRow() {
		// The header row has no backing object, so an empty map stands in for it.
		return m_index == 0 ? new HashMap<String, Object>() : super.getCurrentRow();
	}

	/**
	 * @see IRowBrowsableContentProvider#getRowCount()
	 */
	public int getRowCount() {
		int count = super.getRowCount();
		// One extra row is counted for the header; a negative count means unknown and is passed
		// through unchanged.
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
		// The header row is always available, even when the wrapped provider has no data rows.
		return m_index == 0 ? true : super.isRowAvailable();
	}

	public void setRowIndex(int rowIndex) {
		m_index = rowIndex;

		// Index 0 is the header, so the wrapped provider is parked at -1; index n maps to wrapped
		// row n-1, e.g. 3 to 2.
		if (m_index <= 0)
			super.setRowIndex(-1);
		else
			super.setRowIndex(rowIndex - 1);
	}
}
