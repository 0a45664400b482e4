/*
 * Sets up the SOAP client once, then runs the same directory checks twice: signed in over HTTP,
 * and after switching the client to inproc:. It queues and searches a task as different signed-in
 * users, and checks that the service answers 401 without valid basic credentials. It also runs
 * in-process directory, alias and delete calls. PortalClient.initialize sets the default client
 * context that later helper calls use, so a sign-in or inproc: switch governs every call up to the
 * next initialize.
 */
package com.talrero.caf.portalclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.portalclient.access.PCAccessHelper;
import com.talrero.caf.portalclient.alias.PCAliasHelper;
import com.talrero.caf.portalclient.dir.PCDirectoryHelper;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;
import com.talrero.caf.portalclient.meta.PCMetaHelper;
import com.talrero.caf.portalclient.task.PCTaskHelper;
import com.talrero.caf.portalclient.task.task.TaskInfo;
import com.talrero.caf.portalclient.task.task.TaskSearchQuery;
import com.talrero.caf.portalclient.task.task.TaskSearchQueryTerm;
import com.talrero.caf.test.WebApp;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portal client's helpers against the portal stand-in: over SOAP to the web app's portal services
 * (services/bizPolicy/...) as a user of its directory, and with an inproc: portal URL as its commands.
 */
public class PortalClientTest {
	@BeforeClass
	public static void start() throws Exception {
		// The SOAP client is set up once, before any test signs in.
		WSClient.init(new WSClientConfig());
	}

	private static void signIn(String user) throws Exception {
		// Each user's password is the user name plus -pw, passed encrypted; the check confirms the
		// context talks over the network, not in process.
		PortalClient.initialize(WebApp.url("/"), new AuthCredentials(user, CipherUtil.encrypt(user + "-pw")));
		assertFalse(PortalClient.getDefaultClientContext().isInProc());
	}

	/**
	 * Wraps a raw string in the client's URI type, for thing IDs and profile names that are not
	 * looked up through a helper.
	 */
	private static URI uri(String value) {
		URI uri = new URI();
		uri.value = value;
		return uri;
	}

	/**
	 * Reads the name property of each view, in the views' order.
	 */
	private static List<Object> names(View[] views) {
		List<Object> names = new ArrayList<Object>();
		for (View view : views) {
			names.add(view.getProperty("name"));
		}
		return names;
	}

	/** Directory, access, alias and folder calls, answered the same over SOAP and in process. */
	private static void directory() throws Exception {
		View dave = PCDirectoryHelper.lookupPrincipalByDN("uid=dave,ou=people,o=corporate", PCDirectoryHelper.TYPE_USER);
		assertEquals("dave", dave.getProperty("name"));
		// A bare user ID is not a DN, so the DN lookup finds nothing.
		assertNull(PCDirectoryHelper.lookupPrincipalByDN("dave", PCDirectoryHelper.TYPE_USER));
		URI system = PCDirectoryHelper.getSystemDirSvc().uri;
		// Among users of the system directory, b matches bob alone.
		assertEquals(List.of("bob"), names(PCDirectoryHelper.searchDirectory(system, "b", PCDirectoryHelper.TYPE_USER).views));
		View alice = PCDirectoryHelper.lookupPrincipalByID("alice", PCDirectoryHelper.TYPE_USER);
		URI users = PCAliasHelper.lookupalias("folder.users").uri;
		// alice's URI is the principal whose READ access to the users folder is checked.
		assertTrue(PCAccessHelper.hasAccess(users, alice.uri, PCAccessHelper.READ));
		// containsAll lets the folder hold other children; only these two display names must be
		// among them.
		assertTrue(names(PCMetaHelper.listChildren(users).views).containsAll(List.of("Alice Archer", "Dave Dunn")));
	}

	@Test
	public void directoryOverSoapAndInProcess() throws Exception {
		signIn("alice");
		directory();
		// Switching to inproc: replaces the signed-in client, so the second run checks that the
		// in-process commands give the same answers.
		PortalClient.initialize("inproc:");
		assertTrue(PortalClient.getDefaultClientContext().isInProc());
		directory();
	}

	@Test
	public void tasksOverSoapAsTheSignedInUser() throws Exception {
		signIn("dave");
		TaskInfo info = new TaskInfo();
		info.name = "Approve 250";
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("amount", "250");
		// dave queues the task, with its amount held as the string "250" in the task data.
		String id = PCTaskHelper.queueTask("dave", "TaskType.Approval", info, data);
		assertEquals("250", PCTaskHelper.getTask("dave", id, true).taskData.get("amount"));
		TaskSearchQuery query = new TaskSearchQuery();
		TaskSearchQueryTerm term = new TaskSearchQueryTerm();
		term.fields = new String[] {"taskID"};
		term.value = id;
		query.terms = new TaskSearchQueryTerm[] {term};
		// The same query by task ID is run as each user: alice, a member of approvers, finds the
		// task, while bob gets no rows and is refused reading it.
		signIn("alice");
		assertEquals("Approve 250", PCTaskHelper.searchUserTasks("alice", query, false)[0].taskInfo.name);
		signIn("bob");
		assertEquals(0, PCTaskHelper.searchUserTasks("bob", query, false).length);
		assertThrows(Exception.class, () -> PCTaskHelper.getTask("bob", id, true));
	}

	@Test
	public void signInRefusedWithoutTheRightPassword() throws Exception {
		// dave's name with alice's password goes in a Basic Authorization header; the service must
		// answer 401 to it and to a post with no header.
		String wrong = "Basic " + Base64.getEncoder().encodeToString("dave:alice-pw".getBytes(StandardCharsets.UTF_8));
		assertEquals(401, WebApp.request("POST", "/services/bizPolicy/directorySystem", new byte[0], "Authorization", wrong).status);
		assertEquals(401, WebApp.request("POST", "/services/bizPolicy/directorySystem", new byte[0]).status);
	}

	@Test
	public void principalsAliasesAndDeleteInProcess() throws Exception {
		PortalClient.initialize("inproc:");
		// The in-process portal lists two roles and two directory services.
		assertEquals(2, PCDirectoryHelper.listRoles().thingids.length);
		assertEquals(2, PCDirectoryHelper.getDirectorySvcs().thingids.length);
		assertEquals("alice", PCDirectoryHelper.authenticateUser("alice", "alice-pw").getProperty("name"));
		// The right user with another user's password authenticates to null.
		assertNull(PCDirectoryHelper.authenticateUser("alice", "bob-pw"));
		URI dave = PCDirectoryHelper.lookupPrincipalByID("dave", PCDirectoryHelper.TYPE_USER).uri;
		URI approvers = PCDirectoryHelper.lookupPrincipalByID("approvers", PCDirectoryHelper.TYPE_GROUP).uri;
		assertEquals(List.of("alice", "carol"), names(PCDirectoryHelper.getMembers(approvers).views));
		// Membership is asked for by type: as a group dave is in managers alone, as a role in
		// auditors alone.
		assertEquals(List.of("managers"), names(PCDirectoryHelper.getMembership(dave, PCDirectoryHelper.TYPE_GROUP).views));
		assertEquals(List.of("auditors"), names(PCDirectoryHelper.getMembership(dave, PCDirectoryHelper.TYPE_ROLE).views));
		URI profile = uri("pap.user.calendar");
		// getAllAttributes needs no profile and includes the dn; displayName is read through the
		// pap.user.calendar profile, both plain and typed.
		assertEquals("uid=dave,ou=people,o=corporate", PCDirectoryHelper.getAllAttributes(dave).get("dn"));
		assertEquals("Dave Dunn", PCDirectoryHelper.getAttribute(profile, dave, "displayName"));
		assertEquals("Dave Dunn", PCDirectoryHelper.getTypedAttribute(profile, dave, "displayName").value);

		// A scratch folder is made directly in the thing store, then aliased, unaliased and
		// deleted through the helpers; its alias list holds only the new alias.
		URI scratch = uri(ThingStore.get().create(null, "Scratch", "folder", null).getID().toString());
		PCAliasHelper.createAlias("folder.scratch", scratch);
		assertArrayEquals(new String[] {"folder.scratch"}, PCAliasHelper.listAliases(scratch));
		PCAliasHelper.removeAlias("folder.scratch");
		assertNull(PCAliasHelper.lookupalias("folder.scratch"));
		PCMetaHelper.delete(scratch);
		// After the delete, the view lookup returns null.
		assertNull(PCMetaHelper.getView(scratch));
	}
}
