package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ITableContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table content provider that browses the rows of a wrapped table content provider and
 * exposes, for the current row, the properties given by EL expressions evaluated on the wrapped
 * provider's alias (see {@link BoundPropertiesContentProvider}).
 */
public class BoundPropertiesTableContentProvider extends BoundPropertiesContentProvider implements ITableContentProvider {

	public BoundPropertiesTableContentProvider() {
		super();
	}

	/**
	 * @param provider the table content provider to wrap
	 * @param keys property keys mapped to the EL expressions (or their text) giving their values
	 * @param var the alias of the wrapped provider in the expressions
	 */
	public BoundPropertiesTableContentProvider(ITableContentProvider provider, Map<String, ?> keys, String var) {
		super(provider, keys, var);
	}

	/**
	 * The cast fails with a ClassCastException if the wrapped provider is not a table content
	 * provider.
	 */
	protected ITableContentProvider getTableProvider() {
		return (ITableContentProvider) getProvider();
	}

	public boolean isRowAvailable() {
		return getTableProvider().isRowAvailable();
	}

	public int getRowCount() {
		return getTableProvider().getRowCount();
	}

	public int getRowIndex() {
		return getTableProvider().getRowIndex();
	}

	public void setRowIndex(int rowIndex) {
		getTableProvider().setRowIndex(rowIndex);
	}

	public String getRowVariable() {
		return getTableProvider().getRowVariable();
	}

	public void setRowVariable(String rowVariable) {
		getTableProvider().setRowVariable(rowVariable);
	}

	/**
	 * @return the bound properties of the current row, in key order
	 */
	public Object getCurrentRow() {
		Object[] keys = getPropertyKeys();
		// A capacity of twice the key count keeps the map from resizing at the default load
		// factor. Insertion order gives the key order.
		Map<Object, Object> row = new LinkedHashMap<Object, Object>(keys.length * 2);
		for (Object key : keys) {
			// Values are read once, for the row index in effect now.
			row.put(key, getValue(key));
		}
		return row;
	}
}
