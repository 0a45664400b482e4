/*
 * Runs against the JCR repository the web app publishes through JNDI. The class opens a faces
 * request and one admin session before any test and keeps that session for all of them. Setup
 * creates a /docs folder with two text files, one of them versioned twice, and an empty /mail
 * folder. The tests fetch files through the GetJcrFile servlet and list nodes through the
 * children, search, version-history and attachments providers, all of which are handed the shared
 * session. Tests add nodes but never remove them, so each test's expectations depend only on
 * folders it owns or that setup created.
 */
package com.talrero.caf.jcr.faces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.faces.FacesException;
import javax.jcr.Node;
import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.query.Query;
import javax.naming.InitialContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.jcr.faces.data.BaseIteratorTableContentProvider;
import com.talrero.caf.jcr.faces.data.ChildrenTableContentProvider;
import com.talrero.caf.jcr.faces.data.JcrAttachmentsProvider;
import com.talrero.caf.jcr.faces.data.SearchTableContentProvider;
import com.talrero.caf.jcr.faces.data.VersionHistoryTableContentProvider;
import com.talrero.caf.test.FacesRequest;
import com.talrero.caf.test.WebApp;

/** Files of the web app's Jackrabbit repository, served by GetJcrFile and listed by the JCR providers. */
public class GetJcrFileTest {
	/**
	 * Shared by every test and by the file helper, and logged out only after the last test.
	 */
	private static Session session;

	@BeforeClass
	public static void addFiles() throws Exception {
		// in a faces request: the web app's class loader finds its JNDI entries
		FacesRequest.open(null, new MockHttpSession());
		Repository repository = (Repository) new InitialContext().lookup("java:comp/env/jcr/repository");
		// kept open while the test runs: the repository lives as long as it has a session
		session = repository.login(new SimpleCredentials("admin", "admin".toCharArray()));
		// An empty folder for the attachments test, so it starts with no attachments.
		session.getRootNode().addNode("mail", "nt:folder");
		Node docs = session.getRootNode().addNode("docs", "nt:folder");
		file(docs, "hello.txt", "Hello JCR");
		Node notes = file(docs, "notes.txt", "first");
		// The mixin makes the file versionable. The following save and checkin create its first
		// version.
		notes.addMixin("mix:versionable");
		session.save();
		session.getWorkspace().getVersionManager().checkin(notes.getPath());
		// Checking out makes the node writable again, so its data can change before the second
		// checkin adds another version.
		session.getWorkspace().getVersionManager().checkout(notes.getPath());
		notes.getNode("jcr:content").setProperty("jcr:data", session.getValueFactory()
				.createBinary(new ByteArrayInputStream("second".getBytes(StandardCharsets.UTF_8))));
		session.save();
		session.getWorkspace().getVersionManager().checkin(notes.getPath());
	}

	/**
	 * Builds an nt:file node with an nt:resource jcr:content child holding the MIME type,
	 * modification time and UTF-8 bytes. Nothing is persisted until the caller saves the session.
	 */
	private static Node file(Node folder, String name, String text) throws Exception {
		Node file = folder.addNode(name, "nt:file");
		Node content = file.addNode("jcr:content", "nt:resource");
		content.setProperty("jcr:mimeType", "text/plain");
		content.setProperty("jcr:lastModified", Calendar.getInstance());
		content.setProperty("jcr:data", session.getValueFactory()
				.createBinary(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
		return file;
	}

	@AfterClass
	public static void logout() {
		// The session closes before the faces request, the reverse of the order they were opened
		// in.
		session.logout();
		FacesRequest.close();
	}

	/**
	 * Walks the provider's rows by index, since getCurrentRow returns the row at the index last
	 * set, and collects each node's name.
	 */
	private static List<String> names(BaseIteratorTableContentProvider provider) throws Exception {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < provider.getRowCount(); i++) {
			provider.setRowIndex(i);
			names.add(((Node) provider.getCurrentRow()).getName());
		}
		return names;
	}

	@Test
	public void servesAFileOfTheRepository() throws Exception {
		// forceDownload=true must yield an attachment disposition.
		WebApp.Response file = WebApp.get("/GetJcrFile/docs/hello.txt?forceDownload=true");
		assertEquals(200, file.status);
		assertEquals("Hello JCR", file.body());
		assertTrue(file.header("Content-Type"), file.header("Content-Type").startsWith("text/plain"));
		assertTrue(file.header("Content-Disposition"), file.header("Content-Disposition").startsWith("attachment"));
		// A path with no node gives status 500.
		assertEquals(500, WebApp.get("/GetJcrFile/docs/missing.txt").status);
	}

	@Test
	public void listsChildrenQueryResultsAndVersions() throws Exception {
		ChildrenTableContentProvider children = new ChildrenTableContentProvider();
		children.setJcrSession(session);
		children.setParentNodePath("/docs");
		assertEquals("[hello.txt, notes.txt]", names(children).toString());
		children.setFilter("not");
		// refresh() applies the "not" filter, after which only notes.txt matches.
		children.refresh();
		assertEquals("[notes.txt]", names(children).toString());

		// A JCR-SQL2 query limited to files under /docs named hello.txt.
		SearchTableContentProvider search = new SearchTableContentProvider(session,
				"SELECT * FROM [nt:file] WHERE ISDESCENDANTNODE('/docs') AND NAME() = 'hello.txt'", Query.JCR_SQL2);
		assertEquals("[hello.txt]", names(search).toString());

		VersionHistoryTableContentProvider versions = new VersionHistoryTableContentProvider(session);
		versions.setParentNodePath("/docs/notes.txt");
		// the root version and the two checked-in ones
		assertEquals("[jcr:rootVersion, 1.0, 1.1]", names(versions).toString());
	}

	@Test
	public void listsAFolderSortedByAProperty() throws Exception {
		// Ranks are set in the reverse of the names' order, so sorting by rank differs from
		// sorting by name.
		Node orders = session.getRootNode().addNode("orders");
		orders.addNode("big").setProperty("rank", 2);
		orders.addNode("small").setProperty("rank", 1);
		session.save();
		ChildrenTableContentProvider children = new ChildrenTableContentProvider(session, null, "/orders");
		children.setSort(new SortInfo("rank"));
		assertEquals("[small, big]", names(children).toString());
		children.setRowIndex(0);
		// The trailing minus reverses the sort. Row 0 was small, which is now last, so the current
		// row moves to index 1 with its node.
		children.setSort(new SortInfo("rank-"));
		assertEquals("the current row follows its node", 1, children.getRowIndex());
	}

	@Test
	public void addsAndListsAttachments() throws Exception {
		JcrAttachmentsProvider attachments = new JcrAttachmentsProvider();
		attachments.setJcrSession(session);
		// With auto-save on, each added attachment is saved at once and so can be served by the
		// servlet below.
		attachments.setAutoSave(true);
		attachments.setParentPath("/mail");
		FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, "report.txt");
		try (OutputStream out = item.getOutputStream()) {
			out.write("quarterly".getBytes(StandardCharsets.UTF_8));
		}
		attachments.addAttachment(item, "UTF-8");
		List<String> names = new ArrayList<String>();
		for (IAttachmentItem a : attachments.listAttachments())
			names.add(a.getFileName());
		assertTrue(names.toString(), names.contains("report.txt"));
		assertEquals("quarterly", WebApp.get("/GetJcrFile/mail/report.txt").body());

		// a name with characters a JCR name cannot hold, and binary content
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff };
		FileItem image = new DiskFileItemFactory().createItem("file", "image/png", false, "Q1: 50%+.png");
		try (OutputStream out = image.getOutputStream()) {
			out.write(png);
		}
		// Binary content is added with no character encoding.
		attachments.addAttachment(image, null);
		// The servlet path is needed to build the download links below.
		attachments.setJcrFileServletPath("/GetJcrFile");
		IAttachmentItem added = null;
		for (IAttachmentItem a : attachments.listAttachments())
			if (a.getFileName().equals("Q1: 50%+.png"))
				added = a;
		assertArrayEquals(png, added.getFileItem().get());
		// The link starts with the /caf context path, which is cut off because WebApp.get takes
		// paths within the web app.
		assertArrayEquals(png, WebApp.get(added.getDownloadLink().substring("/caf".length())).bytes);
		attachments.removeAttachment(added.getId());
		// Only report.txt is left after the image is removed.
		assertEquals(1, attachments.listAttachments().size());

		// With a parent path that has no node, adding becomes unavailable and addAttachment throws
		// a FacesException with the message below.
		attachments.setParentPath("/nowhere");
		assertFalse(attachments.isAddAttachmentsAvailable());
		try {
			attachments.addAttachment(item, "UTF-8");
			fail();
		} catch (FacesException e) {
			assertEquals("[POP.018.501.Attachments] JcrAttachmentsProvider: the parent node of the attachments cannot be found in the JCR repository.",
					e.getMessage());
		}
	}
}
