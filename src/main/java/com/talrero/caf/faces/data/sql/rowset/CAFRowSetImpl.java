package com.talrero.caf.faces.data.sql.rowset;

import com.talrero.caf.faces.data.sql.providers.CAFRowSetSyncProvider;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.spi.SyncFactory;
import javax.sql.rowset.spi.SyncFactoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Supplies the application CachedRowSet and registers the application sync provider
 */
public class CAFRowSetImpl {

	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 3949078264580481572L;

	/**
	 * Default sync provider
	 */
	private static final String DEFAULT_SYNC_PROVIDER = CAFRowSetSyncProvider.class.getName();

	/**
	 * Logger
	 */
	private static final Log logger = LogFactory.getLog(CAFRowSetImpl.class);

	/*
	 * Load the app synch provider so it's available.
	 */
	static {
		try {
			// Runs once, when the class is first initialized, so the provider is registered before
			// any getCachedRowSet call returns.
			SyncFactory.registerProvider(DEFAULT_SYNC_PROVIDER);
		} catch (SyncFactoryException e) {
			// The failure is only logged, so class initialization still succeeds and the provider
			// stays unregistered.
			logger.error("Cannot register CAFRowSetSyncProvider", e);
		}
	}

	/**
	 * Answer the application cached row set
	 * 
	 * @return a new cached row set, or null if it cannot be created
	 */
	public static CachedRowSet getCachedRowSet() {
		CachedRowSet result;

		try {
			// A new factory is obtained on every call, and each call returns a separate rowset.
			result = RowSetProvider.newFactory().createCachedRowSet();
		} catch (SQLException e) {
			logger.error("Cannot create CachedRowSet", e);
			// Callers must check for null.
			result = null;
		}

		return result;
	}

}
