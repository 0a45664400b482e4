package com.talrero.caf.portalclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.portalclient.access.PCAccessHelper;
import com.talrero.caf.portalclient.access.access.IaccessPortType;
import com.talrero.caf.portalclient.alias.PCAliasHelper;
import com.talrero.caf.portalclient.alias.alias.IaliasPortType;
import com.talrero.caf.portalclient.dir.PCDirectoryHelper;
import com.talrero.caf.portalclient.dir.directorySystem.IdirectorySystemPortType;
import com.talrero.caf.portalclient.impl.AliasValue;
import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;
import com.talrero.caf.portalclient.impl.ViewProperty;
import com.talrero.caf.portalclient.meta.PCMetaHelper;
import com.talrero.caf.portalclient.meta.folder.IfolderPortType;
import com.talrero.caf.portalclient.system.system.IsystemPortType;
import com.talrero.caf.portalclient.task.PCTaskHelper;
import com.talrero.caf.portalclient.task.task.ItaskPortType;
import com.talrero.caf.portalclient.task.task.Task;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.SoapEndpoint;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.ws.ServiceCommands;
import com.talrero.portal.system.PortalSystem;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * P8: with an inproc: portal URL the portal client's directory, access, alias and meta calls run as
 * commands of the portal stand-in; with an http portal URL they and the task calls go to the portal
 * services on a local endpoint, which answer from their input.
 */
public class PortalClientTest {
	@ClassRule
	public static final SoapEndpoint endpoint = new SoapEndpoint();

	private static URI uri(String value) {
		URI uri = new URI();
		uri.value = value;
		return uri;
	}

	private static View view(String uri, String name) {
		View view = new View();
		view.uri = uri(uri);
		ViewProperty property = new ViewProperty();
		property.key = "name";
		property.value = name;
		view.properties = new ViewProperty[] { property };
		return view;
	}

	/** One portal service that answers the operations the helpers call from their arguments. */
	private static Object service(Class<?> portType) {
		return Proxy.newProxyInstance(portType.getClassLoader(), new Class<?>[] { portType }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getvmid":
				return "remote-vm";
			case "lookupprincipalbyid":
				return view("user:" + args[0], (String) args[0]);
			case "getaccess":
				return "user:alice".equals(((URI) args[1]).value) ? PCAccessHelper.READ | PCAccessHelper.MODIFY : PCAccessHelper.NONE;
			case "lookupalias":
				AliasValue alias = new AliasValue();
				alias.value = (String) args[0];
				alias.uri = uri("alias:" + args[0]);
				return alias;
			case "listchildren":
				ListView list = new ListView();
				String parent = ((URI) args[5]).value;
				list.views = new View[] { view(parent + "/a", "a"), view(parent + "/b", "b") };
				return list;
			case "getTask":
				Task task = new Task();
				task.taskData.put("id", args[1]);
				task.taskInfo.createdBy = (String) args[2];
				return task;
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	@BeforeClass
	public static void start() throws Exception {
		endpoint.publish("bizPolicy/system", service(IsystemPortType.class), null);
		endpoint.publish("bizPolicy/directorySystem", service(IdirectorySystemPortType.class), null);
		endpoint.publish("bizPolicy/access", service(IaccessPortType.class), null);
		endpoint.publish("bizPolicy/alias", service(IaliasPortType.class), null);
		endpoint.publish("bizPolicy/folder", service(IfolderPortType.class), null);
		endpoint.publish("bizPolicy/task", service(ItaskPortType.class), null);
		WSClient.init(new WSClientConfig());
	}

	@Test
	public void portalServicesOverSoap() throws Exception {
		PortalClient.initialize(endpoint.base(), new AuthCredentials("alice", CipherUtil.encrypt("secret")));
		assertTrue(!PortalClient.getDefaultClientContext().isInProc());

		View alice = PCDirectoryHelper.lookupPrincipalByID("alice", PCDirectoryHelper.TYPE_USER);
		assertEquals("user:alice", alice.uri.value);
		assertEquals("alice", alice.getProperty("name"));
		assertTrue(PCAccessHelper.hasAccess(uri("folder:1"), alice.uri, PCAccessHelper.MODIFY));
		assertEquals("alias:home", PCAliasHelper.lookupalias("home").uri.value);
		ListView children = PCMetaHelper.listChildren(uri("folder:1"));
		assertEquals("folder:1/b", children.views[1].uri.value);
		Task task = PCTaskHelper.getTask("alice", "task-7", true);
		assertEquals("task-7", task.taskData.get("id"));
		assertEquals("alice", task.taskInfo.createdBy);
	}

	@Test
	public void portalServicesInProcess() throws Exception {
		// the portal's web-service commands, as the host installs them
		PortalSystem.registerComponentProvider(ICommandManager.class, new ServiceCommands(PortalSystem.getCommandProvider()));
		PortalClient.initialize("inproc:");
		assertTrue(PortalClient.getDefaultClientContext().isInProc());

		View alice = PCDirectoryHelper.lookupPrincipalByID("alice", PCDirectoryHelper.TYPE_USER);
		assertEquals("alice", alice.getProperty("name"));
		URI users = PCAliasHelper.lookupalias("folder.users").uri;
		assertTrue(PCAccessHelper.hasAccess(users, alice.uri, PCAccessHelper.READ));
		boolean listed = false;
		for (View child : PCMetaHelper.listChildren(users).views) {
			listed |= alice.uri.equals(child.uri);
		}
		assertTrue("alice is listed in the users folder", listed);
	}
}
