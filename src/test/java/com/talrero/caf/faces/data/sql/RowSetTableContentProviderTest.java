/*
 * Tests RowSetTableContentProvider against an H2 in-memory database inside a faces request that is
 * opened once for the class. Each test recreates PERSON with three rows, builds a provider over a
 * city-filtered query with ID as row key, and checks the table afterwards through its own JDBC
 * connection. The tests cover reading, sorting, creating, updating and deleting rows, a supplied
 * connection, and a write without row keys.
 */
package com.talrero.caf.faces.data.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.rowset.CachedRowSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.data.sql.providers.CAFRowSetSyncProvider;
import com.talrero.caf.faces.data.sql.providers.CAFRowSetWriter;
import com.talrero.caf.faces.data.sql.rowset.CAFRowSetImpl;
import com.talrero.caf.test.FacesRequest;

/** The row-set table provider over an in-memory H2 database, in a faces request of the web app. */
public class RowSetTableContentProviderTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so the
	 * provider's own connections see the same table.
	 */
	private static final String URL = "jdbc:h2:mem:cafsql;DB_CLOSE_DELAY=-1";
	private Connection db;

	@BeforeClass
	public static void startRequest() throws Exception {
		// One request serves every test in the class and is closed in endRequest.
		FacesRequest.open(null, new MockHttpSession());
	}

	@AfterClass
	public static void endRequest() {
		FacesRequest.close();
	}

	@Before
	public void createTable() throws Exception {
		db = DriverManager.getConnection(URL, "sa", "");
		try (Statement s = db.createStatement()) {
			// The table is recreated for each test, so the auto-increment IDs are always 1 Anna
			// Berlin, 2 Zed Paris and 3 Bob Berlin.
			s.execute("CREATE TABLE PERSON(ID INT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(40), CITY VARCHAR(40))");
		}
		try (PreparedStatement insert = db.prepareStatement("INSERT INTO PERSON(NAME, CITY) VALUES (?, ?)")) {
			for (String[] person : new String[][] { { "Anna", "Berlin" }, { "Zed", "Paris" }, { "Bob", "Berlin" } }) {
				insert.setString(1, person[0]);
				insert.setString(2, person[1]);
				insert.executeUpdate();
			}
		}
	}

	@After
	public void dropTable() throws Exception {
		try (Statement s = db.createStatement()) {
			s.execute("DROP TABLE PERSON");
		}
		db.close();
	}

	private RowSetTableContentProvider provider() throws Exception {
		CachedRowSet rowSet = CAFRowSetImpl.getCachedRowSet();
		rowSet.setUrl(URL);
		rowSet.setUsername("sa");
		rowSet.setPassword("");
		// The single ? is parameter 0. The provider returns no rows until it is set.
		rowSet.setCommand("SELECT ID, NAME, CITY FROM PERSON WHERE CITY = ?");
		rowSet.setTableName("PERSON");
		RowSetTableContentProvider provider = new RowSetTableContentProvider();
		// Names the CAF sync provider, whose writer readsSortsAndWritesBackRows checks for before
		// applying changes.
		provider.setSyncProviderId(CAFRowSetSyncProvider.class.getName());
		provider.setRowSet(rowSet);
		// ID is the row key that setRowById looks up and that written rows are matched by.
		provider.setRowIdProperties(Arrays.asList("ID"));
		return provider;
	}

	private String names() throws Exception {
		StringBuilder b = new StringBuilder();
		// Reads through the test's own connection in ID order, so the result shows what
		// applyChanges actually wrote.
		try (Statement s = db.createStatement(); ResultSet r = s.executeQuery("SELECT NAME FROM PERSON ORDER BY ID")) {
			while (r.next())
				b.append(r.getString(1)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void readsSortsAndWritesBackRows() throws Exception {
		RowSetTableContentProvider provider = provider();
		assertEquals("no rows until the query parameter is set", 0, provider.getRowCount());
		provider.getParameters().set(0, "Berlin");
		// Berlin matches Anna and Bob, so the count is 2.
		assertEquals(2, provider.getRowCount());

		// "NAME+" sorts ascending by name: Anna at index 0, Bob at index 1.
		provider.setSort(new SortInfo("NAME+"));
		provider.setRowIndex(0);
		assertEquals("Anna", provider.getValue("NAME"));
		provider.setRowIndex(1);
		assertEquals("Bob", provider.getValue("NAME"));

		// Adds Carl, renames ID 1 to Anne and deletes ID 3 (Bob). After the apply, Zed stays
		// untouched because the query never returned it, and Carl comes last with the next ID.
		provider.createRow();
		provider.setValue("NAME", "Carl");
		provider.setValue("CITY", "Berlin");
		provider.setRowById("1");
		provider.setValue("NAME", "Anne");
		provider.setRowById("3");
		provider.deleteRow();
		assertTrue(provider.getRowSet().getSyncProvider().getRowSetWriter() instanceof CAFRowSetWriter);
		provider.applyChanges();
		assertEquals("Anne Zed Carl", names());
	}

	@Test
	public void keepsASuppliedConnectionOpen() throws Exception {
		RowSetTableContentProvider provider = provider();
		// With a supplied connection, the refresh re-runs the query and still finds both Berlin
		// rows.
		provider.setCon(db);
		provider.getParameters().set(0, "Berlin");
		assertEquals(2, provider.getRowCount());
		provider.refresh();
		assertEquals(2, provider.getRowCount());
	}

	@Test
	public void deletesARowThatWasUpdatedFirst() throws Exception {
		RowSetTableContentProvider provider = provider();
		provider.getParameters().set(0, "Berlin");
		// Row 1 is updated and then deleted, and the delete wins: Anna is gone and the table holds
		// Zed and Bob.
		provider.setRowById("1");
		provider.setValue("NAME", "Anne");
		provider.deleteRow();
		provider.applyChanges();
		assertEquals("Zed Bob", names());
	}

	@Test
	public void movesToACreatedRowWithoutRowKeys() throws Exception {
		RowSetTableContentProvider provider = provider();
		provider.setRowIdProperties(null);
		provider.getParameters().set(0, "Berlin");
		provider.setRowIndex(0);
		provider.createRow();
		// With no row keys, the created row is placed after the two Berlin rows, at index 2, and
		// becomes the current row.
		assertEquals(2, provider.getRowIndex());
		assertTrue(provider.isRowAvailable());
	}

	@Test
	public void keepsAnEditMadeJustBeforeARowIsCreated() throws Exception {
		RowSetTableContentProvider provider = provider();
		provider.getParameters().set(0, "Berlin");
		provider.setRowById("1");
		provider.setValue("NAME", "Anne");
		// The edit to row 1 survives the creation, so both Anne and the new Carl are written.
		provider.createRow();
		provider.setValue("NAME", "Carl");
		provider.setValue("CITY", "Berlin");
		provider.applyChanges();
		assertEquals("Anne Zed Bob Carl", names());
	}

	@Test
	public void refusesToWriteWithoutRowKeys() throws Exception {
		RowSetTableContentProvider provider = provider();
		provider.setRowIdProperties(null);
		provider.getParameters().set(0, "Paris");
		provider.setRowIndex(0);
		provider.isRowAvailable();
		provider.setValue("NAME", "Zoe");
		try {
			// Without row keys the write is refused with ContentProviderException, and Zed keeps
			// its name.
			provider.applyChanges();
			fail();
		} catch (ContentProviderException expected) {
		}
		assertFalse(names().contains("Zoe"));
	}
}
