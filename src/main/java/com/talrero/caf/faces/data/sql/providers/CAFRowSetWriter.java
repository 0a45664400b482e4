/*
 * Writes the pending changes of a CachedRowSet back to its table. writeData makes deleted rows
 * visible, visits every row, and issues a DELETE, INSERT or UPDATE according to the row's state.
 * All of this runs on one connection with auto-commit switched off. The caller must then call
 * commit or rollback: each ends the transaction, restores auto-commit, closes statements and any
 * connection this writer opened, and clears all per-write state. The target table's real columns
 * come from an empty SELECT, so row set columns that the table lacks are never written.
 */
package com.talrero.caf.faces.data.sql.providers;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSetInternal;
import javax.sql.RowSetWriter;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.spi.TransactionalWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CAFRowSetWriter implements RowSetWriter, TransactionalWriter {

	private static final long serialVersionUID = 1L;
	
	/**
	 * True only when openConnection obtained the connection itself; a connection supplied by the
	 * row set is never closed here.
	 */
	private boolean closeConnection = false;
	/**
	 * Set when auto-commit was on and this writer turned it off, so closeConnection can switch it
	 * back.
	 */
	private boolean restoreAutoCommit = false;
	/**
	 * The caller's showDeleted setting, saved so it can be restored after the walk.
	 */
	private boolean showDeleted = false;
	private Connection connection = null;
	
	/**
	 * These fields stay valid from writeData until commit or rollback, which clears them.
	 */
	private ResultSetMetaData metadata = null;
	private CachedRowSet rs = null;
	private CachedRowSet targetRs = null;
	private PreparedStatement insertStmt = null;
	private PreparedStatement updateStmt = null;
	private PreparedStatement deleteStmt = null;
	/**
	 * Filled lazily by getRowSetWriter.
	 */
	private RowSetWriter rowSetWriter = null;
	private static final Log logger = LogFactory.getLog(CAFRowSetWriter.class);
	
	@Override
	public boolean writeData(RowSetInternal caller) throws SQLException {
		
		boolean success = true;
		logger.debug("writeData preparing...");

		rs = (CachedRowSet)caller;
		metadata = rs.getMetaData();
		
		this.showDeleted = rs.getShowDeleted();
		// Deleted rows are visited only while showDeleted is true.
		rs.setShowDeleted(true);
		
		// On SQLException nothing is closed and the changes stay uncommitted, so the caller must
		// still call rollback or commit to release the connection.
		try {
			
			openConnection(caller.getConnection());
			rs.beforeFirst();
			
			while (rs.next()) {

				// The deleted state is checked first, so a row that was updated and then deleted
				// is only deleted.
				if (rs.rowDeleted()) {
					// &= keeps the loop going after a failed row and reports false if any row
					// failed. An inserted row that was deleted again was never written.
					if (!rs.rowInserted()) {
						success &= processDelete();
					}
				}
				else if (rs.rowInserted()) {
					success &= processInsert();
				}
				else if (rs.rowUpdated()) {
					success &= processUpdate();
				}
			}
			
			rs.setShowDeleted(false);
	
		} catch (SQLException e) {
			throw e;
		} finally {
			rs.setShowDeleted(showDeleted);
		}
		
		return success;
	}

	/**
	 * Uses the given connection when it is open. Otherwise, if the writer holds no connection yet,
	 * it opens one from the data source name or else the URL and marks it for closing. A
	 * connection kept from an earlier writeData without commit is reused.
	 */
	private void openConnection(Connection c) throws SQLException {
		
		if (c != null && !c.isClosed()) {
			connection = c;
		} else {
			if (connection == null) {
				closeConnection = true;
				if (rs.getDataSourceName() != null) {
					try {
						InitialContext ic = new InitialContext();
						DataSource ds = (DataSource) ic.lookup(rs.getDataSourceName());
						connection = ds.getConnection();
					} catch (NamingException e) {
						throw new SQLException(e.getExplanation());
					} 
				} else {
					connection = DriverManager.getConnection(rs.getUrl(), rs.getUsername(), rs.getPassword());
				}
			}
		}
		
		// Turning auto-commit off makes all row writes one transaction, which commit or rollback
		// ends.
		if (connection.getAutoCommit()) {
			connection.setAutoCommit(false);
			restoreAutoCommit = true;
		} 
	}
	
	/**
	 * Statement close errors are only logged, so the auto-commit restore and connection close
	 * still happen.
	 */
	private void closeConnection() throws SQLException {
		
		closeStatement(insertStmt);
		closeStatement(updateStmt);
		closeStatement(deleteStmt);
		
		if (connection != null) {
		
			if (restoreAutoCommit) {
				connection.setAutoCommit(true);
			}

			if (closeConnection) {
				connection.close();
			}
		}
		
		// The reset lets the next writeData start fresh, with new statements and new target
		// metadata.
		metadata = null;
		rs = null;
		targetRs = null;
		insertStmt = null;
		updateStmt = null;
		deleteStmt = null;
		connection = null;
		closeConnection = false;
		restoreAutoCommit = false;
		showDeleted = false;
	}
	
	private void closeStatement(PreparedStatement stmt) {
		
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logger.debug(e.getMessage());
			}
		}
	}
	
	private void setStatementParameter(PreparedStatement stmt,int paramIndex,Object value) throws SQLException {
		
		// A java.util.Date is bound as java.sql.Date built from the same milliseconds; Timestamp
		// and Time keep their own type.
		if (value instanceof Date && !(value instanceof java.sql.Timestamp) && !(value instanceof java.sql.Time)) {
			value = new java.sql.Date(((Date)value).getTime());
		}
		logger.debug("param value: " + value);
		stmt.setObject(paramIndex++, value);
	}
	
	private boolean processInsert() throws SQLException {
		
		// The target table's columns must be known before isTargetTableColumn is used.
		prepare();
		
		PreparedStatement stmt = getInsertStatement();
		
		logger.debug("inserting...");
		
		int paramIndex = 1;
		// Uses the same column filter and order as getInsertStatement, so the nth ? gets the nth
		// listed column. Example: columns ID (auto-increment), NAME, EXTRA (not in the table), AGE
		// give "(NAME,AGE) values (?,?)", with NAME bound to 1 and AGE to 2.
		for (int i=1;i<=metadata.getColumnCount();i++) {
		
			String columnName = metadata.getColumnName(i);
			if (isTargetTableColumn(columnName)) {
				if (!metadata.isAutoIncrement(i)) {
					setStatementParameter(stmt,paramIndex++,rs.getObject(i));
				}
			}
		}
		
		// execute returns false when the result is an update count, so success means no result set
		// came back.
		boolean success = !stmt.execute();
		
		// Generated keys are matched in order: the k-th key column goes to the k-th auto-increment
		// column of the row set.
		ResultSet generatedKeys = stmt.getGeneratedKeys();
		if (generatedKeys.next()) {

			int autoGenColumnIndex = 0;
			int i;
			for (i=1;i <=generatedKeys.getMetaData().getColumnCount();i++) {

				Object value = generatedKeys.getObject(i);
				logger.debug("new record key column value: " + value);
				// The search starts after the last auto-increment column already filled, so two
				// keys never land on the same column.
				int j = autoGenColumnIndex + 1;
				// assign the key to the next auto-increment column of the row set
				for (;j <=metadata.getColumnCount();j++) {
					if (metadata.isAutoIncrement(j)) {
						autoGenColumnIndex = j;

						logger.debug("set to " + metadata.getColumnName(autoGenColumnIndex));
						try {
							// The key is converted to the row set column's declared class; if
							// convertToType throws CommonException, the unconverted value is
							// stored.
							Class<?> c = getClass().getClassLoader().loadClass(metadata.getColumnClassName(autoGenColumnIndex));
							value = ObjectUtil.convertToType(value, c);
						}
						catch (ClassNotFoundException e) {
							throw new SQLException(e.getMessage());
						}
						catch (CommonException e) {
						}
						// Writes the generated key into the current row of the row set.
						rs.updateObject(autoGenColumnIndex, value);
						break;
					}
				}
			}
		}
		if (success) {
			logger.debug("inserted succesfully!");
		}
		return success;
	}
	
	private PreparedStatement getInsertStatement() throws SQLException {
		
		// Built once per transaction, because the column list depends only on the metadata and the
		// target table; closeConnection resets it.
		if (insertStmt == null) {
			
			// create prepared statement for inserting a new record into the table
			StringBuffer insertCommand = new StringBuffer();
			insertCommand.append("INSERT INTO ").append(quote(rs.getTableName())).append(" (");
			
			int columnsToInsert = 0;
			boolean firstField = true;
			for (int i = 1; i <= metadata.getColumnCount(); i++) {

				String columnName = metadata.getColumnName(i);
				if (isTargetTableColumn(columnName))
				{
					if (!metadata.isAutoIncrement(i)) {
						if (!firstField) {
							insertCommand.append(",");
						}

						firstField = false;
						insertCommand.append(columnName);
						columnsToInsert++;
					}
				}
			}
			
			insertCommand.append(") ");
			insertCommand.append("values (");
			
			// one placeholder per inserted column
			firstField = true;
			// One ? for each column counted above.
			for (int i = 1; i <= columnsToInsert; i++) {
				if (!firstField) {
					insertCommand.append(",");
				}

				firstField = false;
				insertCommand.append("?");
			}
			
			insertCommand.append(")");
			
			String cmd = insertCommand.toString();
			logger.debug("INSERT STMT: " + cmd);
			insertStmt = connection.prepareStatement(cmd,Statement.RETURN_GENERATED_KEYS);
		}
		
		return insertStmt;
	}
	
	private void prepare() throws SQLException {
		
		// WHERE 1=0 returns the table's columns with no rows. It runs once per transaction on the
		// writer's connection.
		if (targetRs == null) {
			
			targetRs = RowSetProvider.newFactory().createCachedRowSet();
			
			StringBuffer insertCommand = new StringBuffer();
			insertCommand.append("SELECT * FROM ").append(quote(rs.getTableName())).append(" WHERE 1=0");
			String cmd = insertCommand.toString();
			logger.debug("SELECT STMT: " + cmd);
			targetRs.setCommand(cmd);
			
			targetRs.execute(connection);
			logger.debug("getting target table metadata...");
		}
	}
	
	private boolean isTargetTableColumn(String columnName) {
		
		// findColumn is 1-based and throws for an unknown name; any exception counts as not a
		// column.
		try {
			return (targetRs.findColumn(columnName) > 0);
		} catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * A new statement is built for every row, because the SET list depends on which columns of
	 * that row changed.
	 */
	private boolean processUpdate() throws SQLException {
		
		prepare();
		
		logger.debug("updating...");
				
		// create prepared statement for updating a record in the table
		StringBuffer updateCommand = new StringBuffer();
		updateCommand.append("UPDATE ").append(quote(rs.getTableName()));
		updateCommand.append(" SET ");
		
		List<Object> values = new ArrayList<Object>();
		
		boolean firstField = true;
		for (int i = 1; i <= metadata.getColumnCount(); i++) {
			
			String columnName = metadata.getColumnName(i);
			// Only changed, writable columns go into SET. If none qualify, nothing is written.
			if (isTargetTableColumn(columnName) && 
				rs.columnUpdated(i) && !metadata.isAutoIncrement(i)) {

				if (!firstField) {
					updateCommand.append(",");
				}

				firstField = false;
				updateCommand.append(columnName).append("=?");
				
				Object value = rs.getObject(i);
				logger.debug(columnName + "=" + value);
				values.add(value);
			}
		}
		
		// If firstField is still true, no column qualified, and the row counts as written without
		// executing anything.
		if (firstField) {
			return true;
		}
		
		// Rows are matched by the row set's key columns, using the values in the current row.
		updateCommand.append(" WHERE ");
		
		firstField = true;
		int length = rs.getKeyColumns().length;
		for (int i=0;i<length;i++) {

			int keyColumnIndex = rs.getKeyColumns()[i];
			if (!firstField) {
				updateCommand.append(" AND ");
			}

			firstField = false;
			updateCommand.append(metadata.getColumnName(keyColumnIndex)).append("=?");
			values.add(rs.getObject(keyColumnIndex));
		}
		
		String cmd = updateCommand.toString();
		logger.debug(cmd);
		// The previous row's statement is closed before it is replaced.
		closeStatement(updateStmt);
		updateStmt = connection.prepareStatement(cmd);
		
		// The values list holds the SET values first and then the key values, matching the
		// placeholders. Example: changing NAME in the row with key ID=7 gives "SET NAME=? WHERE
		// ID=?" bound to the new name and then 7.
		int i=1;
		for (Object value : values) {
			setStatementParameter(updateStmt, i++, value);
		}

		boolean success = !updateStmt.execute();
		
		if (success) {
			logger.debug("updated succesfully!");
		}
		
		return success;
	}
	
	private PreparedStatement getDeleteStatement() throws SQLException {
		
		// Built once per transaction, with the key columns in getKeyColumns order.
		if (deleteStmt == null) {
			// create prepared statement for deleting a record from the table
			StringBuffer deleteCommand = new StringBuffer();
			deleteCommand.append("DELETE FROM ").append(quote(rs.getTableName()));
			deleteCommand.append(" WHERE ");
			
			int length = rs.getKeyColumns().length;
			boolean firstField = true;
			for (int i=0;i<length;i++) {
				int keyColumnIndex = rs.getKeyColumns()[i];
				Object keyColumnName = metadata.getColumnName(keyColumnIndex);

				if (!firstField) {
					deleteCommand.append(" AND ");
				}

				firstField = false;
				deleteCommand.append(keyColumnName).append("=?");
			}
			
			String cmd = deleteCommand.toString();
			logger.debug("DELETE STMT: " + cmd);
			deleteStmt = connection.prepareStatement(cmd);
		}
		
		return deleteStmt;
	}
	
	private boolean processDelete() throws SQLException {
		
		logger.debug("deleting...");
		
		int length = rs.getKeyColumns().length;
		// Key values bind at 1, 2 and so on, in the same order as getDeleteStatement lists the key
		// columns.
		for (int i=0;i<length;i++) {
			
			int keyColumnIndex = rs.getKeyColumns()[i];
			Object keyColumnValue = rs.getObject(keyColumnIndex);
			setStatementParameter(getDeleteStatement() ,i + 1,keyColumnValue);
		}
		
		boolean success = !getDeleteStatement().execute();
		if (success) {
			logger.debug("deleted succesfully!");
		}
		return success;
	}
	
	@Override
	public void commit() throws SQLException {
		
		logger.debug("commit");
		// closeConnection runs in finally, so state is cleared even if the commit fails.
		if (connection != null) {
			try {
				connection.commit();
			} finally {
				closeConnection();
			}
		}
	}

	@Override
	public void rollback() throws SQLException {
		
		logger.debug("rollback");
		if (connection != null) {
			try {
				connection.rollback();
			} finally {
				closeConnection();
			}
		}
	}

	/**
	 * Rolling back to a savepoint also ends this writer's session and releases its connection.
	 */
	@Override
	public void rollback(Savepoint s) throws SQLException {
		
		logger.debug("rollback");
		if (connection != null) {
			try {
				connection.rollback(s);
			} finally {
				closeConnection();
			}
		}
	}

	/**
	 * Applied only to table names. null or empty gives "", a name already quoted at either end or
	 * without a space is unchanged, and My Table becomes "My Table".
	 */
	private String quote(String s) {
		
		if (s == null || s.equals("")) {
			return "";
		}
		
		if (s.startsWith("\"") || s.endsWith("\"")) {
			return s;
		}
		
		if (s.indexOf(" ") < 0) {
			return s;
		}
		
		return "\"" + s + "\"";
	}
	
	/**
	 * Takes the default provider's writer from a new CachedRowSet. On SQLException it logs and
	 * returns null, and the next call tries again.
	 */
	public RowSetWriter getRowSetWriter() {
		
		if (rowSetWriter == null) {
			try {
				setRowSetWriter(RowSetProvider.newFactory().createCachedRowSet().getSyncProvider().getRowSetWriter());
			} catch (SQLException e) {
				logger.error(e.getMessage());
			}
		}
		
		return rowSetWriter;
	}

	public void setRowSetWriter(RowSetWriter rowSetWriter) {
		this.rowSetWriter = rowSetWriter;
	}
}
