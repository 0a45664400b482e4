package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.ITableContentProvider;

/**
 * Wraps a regular ITableContentProvider in order to limit visibility to any 
 * property element that is not explicitly exposed.  Delegates row access
 * to the wrapped provider.  
 */
public class LimitedPropertiesTableContentProvider extends
		LimitedPropertiesContentProvider implements ITableContentProvider {

	/**
	 * Default ctor.
	 */
	public LimitedPropertiesTableContentProvider() {}

	/**
	 * Creates a new LimitedProperties instance providing access to the 
	 * specified <code>providerKeys</code> as implemented by the wrapped 
	 * <code>tableProvider</code>.
	 */
	public LimitedPropertiesTableContentProvider(ITableContentProvider tableProvider, Object[] providerKeys) {
		super(tableProvider, providerKeys);
	}
	
	// ITableContentProvider interface

	/**
	 * Delegates to the wrapped provider.
	 */
	public int getRowCount() {
		// Row navigation is not filtered, so row count and position always match the wrapped
		// provider; only property visibility is limited.
		return getTableProvider().getRowCount();
	}
	
	/**
	 * Delegates to the wrapped provider.
	 */
	public int getRowIndex() {
		return getTableProvider().getRowIndex();
	}

	/**
	 * Delegates to the wrapped provider.
	 */
	public boolean isRowAvailable() {
		return getTableProvider().isRowAvailable();
	}

	/**
	 * Delegates to the wrapped provider.
	 */
	public void setRowIndex(int rowIndex) {
		// Moving the row here also changes the row the wrapped provider reports properties for.
		getTableProvider().setRowIndex(rowIndex);
	}

	/**
	 * Delegates to the wrapped provider.
	 */
	public String getRowVariable() {
		return getTableProvider().getRowVariable();
	}

	/**
	 * Delegates to the wrapped provider.
	 */
	public void setRowVariable(String var) {
		getTableProvider().setRowVariable(var);
	}

	/**
	 * Delegates to the wrapped provider.
	 */
	public Object getCurrentRow() {
		return getTableProvider().getCurrentRow();
	}

	/**
	 * Gets the wrapped <code>ITableContentProvider</code> 
	 * instance.
	 */
	protected ITableContentProvider getTableProvider() {
		// The cast assumes the provider passed to the superclass is an ITableContentProvider; the
		// typed constructor guarantees that, but the default constructor leaves it to later setup.
		return (ITableContentProvider)getProvider();
	}
}
