/*
 * Fills a CachedRowSet by running its command with its parameters and copying the results into it.
 * It uses the connection the row set already holds; if there is none, it opens one from the row
 * set's data source name, or else from its URL and credentials. The finally block closes the
 * connection only when this method opened it.
 */
package com.talrero.caf.faces.data.sql.providers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.sql.RowSetInternal;
import javax.sql.RowSetReader;
import javax.sql.rowset.CachedRowSet;

public class CAFRowSetReader implements RowSetReader {

	@Override
	public void readData(RowSetInternal caller) throws SQLException {
		
		// The caller must be a CachedRowSet; any other RowSetInternal fails here with a
		// ClassCastException.
		CachedRowSet rs = (CachedRowSet)caller;
		Connection connection = null;
		boolean closeConnection = false;
		
		try {
			
			connection = caller.getConnection();
			if (connection == null) {
				// only a connection opened here is closed again
				closeConnection = true;
				// A data source name takes precedence over the URL, user name and password.
				if (rs.getDataSourceName() != null) {
					try {
						InitialContext ic = new InitialContext();
						DataSource ds = (DataSource) ic.lookup(rs.getDataSourceName());
						connection = ds.getConnection();
					} catch (NamingException e) {
						// Only the naming explanation is kept in the SQLException.
						throw new SQLException(e.getExplanation());
					} 
				} else {
					connection = DriverManager.getConnection(rs.getUrl(), rs.getUsername(), rs.getPassword());
				}
			}
			
			PreparedStatement ps = connection.prepareStatement(rs.getCommand());
			
			// JDBC parameter indexes start at 1, so params[0] binds to the first ?, params[1] to
			// the second, and so on.
			for (int i=0;i<caller.getParams().length;i++) {
				ps.setObject(i+1, caller.getParams()[i]);
			}
			ResultSet data = ps.executeQuery();
			
			// populate copies the rows into the row set, so the result set and statement can be
			// closed right after.
			rs.populate(data);
			data.close();
			ps.close();
		
		} finally {
			if (connection != null && closeConnection) {
				connection.close();
			}
		}
	}
}
