/*
 * A SyncProvider that passes the lock, grade, reader and updatable-view queries to the default
 * provider of a standard CachedRowSet, but hands out its own writer for saving changes. The
 * default provider is fetched lazily on first use and kept in one field. The provider ID is this
 * class's own name.
 */
package com.talrero.caf.faces.data.sql.providers;

import java.sql.SQLException;

import javax.sql.RowSetReader;
import javax.sql.RowSetWriter;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.spi.SyncProvider;
import javax.sql.rowset.spi.SyncProviderException;

public class CAFRowSetSyncProvider extends SyncProvider {
	
	/**
	 * Holds the delegate provider, which stays null until getSyncProvider first needs it.
	 */
	private SyncProvider proxy = null;
	private SyncProvider getSyncProvider() {
		
		if (proxy == null) {
			setSyncProvider();
		}
		return proxy;
	}	
	
	/**
	 * Creates a CachedRowSet only to take its provider. On SQLException the trace is printed and
	 * proxy stays null, so the next getSyncProvider call tries again.
	 */
	private void setSyncProvider() {
		
		try {
			proxy = RowSetProvider.newFactory().createCachedRowSet().getSyncProvider();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public int getDataSourceLock() throws SyncProviderException {
		return getSyncProvider().getDataSourceLock();
	}

	@Override
	public int getProviderGrade() {
		return getSyncProvider().getProviderGrade();
	}

	@Override
	public String getProviderID() {
		// This is the fully qualified class name, not the delegate's ID.
		return getClass().getName();
	}

	@Override
	public RowSetReader getRowSetReader() {
		return getSyncProvider().getRowSetReader();
	}

	@Override
	public RowSetWriter getRowSetWriter() {
		// Each call returns a new writer, so connection and statement state is never shared
		// between callers.
		return new CAFRowSetWriter();
	}

	@Override
	public String getVendor() {
		return "Software AG";
	}

	@Override
	public String getVersion() {
		return "8.0.0.1";
	}

	/**
	 * The lock value is not stored; getDataSourceLock still reports the delegate's value.
	 */
	@Override
	public void setDataSourceLock(int datasource_lock) throws SyncProviderException {
	}

	@Override
	public int supportsUpdatableView() {
		return getSyncProvider().supportsUpdatableView();
	}
}
