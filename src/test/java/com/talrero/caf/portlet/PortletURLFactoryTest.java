/*
 * Starts an embedded Felix framework, registers the real portlet URL factory as its
 * IPortletURLFactory service and makes the web app the context class loader. It then calls the
 * facade and the extended task provider through copies of their classes, defined by a loader that
 * reports the framework as its bundle. The first test builds render and action URLs from a render
 * request's faces context. The second queues tasks, ties one to a process step, and checks the
 * redirect sent when its process details are opened. startHost and stopHost bracket all tests,
 * because the framework and the context class loader are shared static state.
 */
package com.talrero.caf.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.ServletWrappingPortletContext;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.caf.faces.data.task.ITaskContentProvider;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.caf.faces.portlet.FacesPortlet;
import com.talrero.caf.test.WebApp;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.portlet.PortalURL;
import com.talrero.portal.system.PortalSystem;

/**
 * The facade finds the faces library's IPortletURLFactory in an OSGi service registry (an embedded Apache Felix)
 * and hands it the faces context of a portlet request. The facade looks the service up through the bundle
 * that loaded it, so it (and a class calling it) is loaded here by a class loader that belongs to the
 * framework's system bundle.
 */
public class PortletURLFactoryTest {
	/**
	 * Shared by all tests: the running framework, the web app, and the context class loader that
	 * stopHost puts back.
	 */
	private static Framework framework;
	private static WebAppContext app;
	private static ClassLoader old;

	/**
	 * Defines the named classes itself from the parent's class-file bytes and leaves every other
	 * name to the parent. Only those classes get this loader as their defining loader, and through
	 * BundleReference the given bundle.
	 */
	static final class BundleClassLoader extends ClassLoader implements BundleReference {
		private final Bundle bundle;
		private final List<String> names;

		BundleClassLoader(ClassLoader parent, Bundle bundle, String... names) {
			super(parent);
			this.bundle = bundle;
			this.names = Arrays.asList(names);
		}

		public Bundle getBundle() {
			return bundle;
		}

		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Names not in the list, including classes the named ones refer to, go through the
			// parent as usual.
			if (!names.contains(name))
				return super.loadClass(name, resolve);
			// findLoadedClass returns the copy this loader already defined, because defining the
			// same name twice in one loader throws a LinkageError.
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				// The bytes come from the parent's resource for the name, e.g.
				// com.talrero.caf.portlet.PortletURLFactory becomes
				// com/talrero/caf/portlet/PortletURLFactory.class.
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					c = defineClass(name, bytes, 0, bytes.length);
				} catch (java.io.IOException e) {
					// A read failure is reported as ClassNotFoundException, the exception
					// loadClass declares.
					throw new ClassNotFoundException(name, e);
				}
			}
			return c;
		}
	}

	/** The portal's action response, which builds the portal's URLs. */
	static final class PortalActionResponse extends MockActionResponse implements IPortletURLBuilder {
		/**
		 * Both URL kinds are built by PortalURL.create; this class sets nothing on them.
		 */
		public IPortletURL createRenderURL() {
			return PortalURL.create();
		}

		public IPortletURL createActionURL() {
			return PortalURL.create();
		}
	}

	/**
	 * Apache Felix in a class loader of its own: the class path also holds Equinox (under
	 * org.eclipse.core.runtime), whose signed copy of Felix's resolver package would clash with Felix's.
	 */
	static FrameworkFactory felix() throws Exception {
		// Finds Felix's jar by resolving the factory's class file to a URL of the form
		// jar:file:/.../x.jar!/org/apache/felix/..., then keeping the text between jar: and !/ as
		// the jar's file URL.
		String felixClass = "org/apache/felix/framework/FrameworkFactory.class";
		String jar = PortletURLFactoryTest.class.getClassLoader().getResource(felixClass).toString();
		URL url = new URL(jar.substring("jar:".length(), jar.indexOf("!/")));
		// This loader defines classes under org.apache.felix. from that jar first. Everything
		// else, including the org.osgi API, goes parent-first through the test's loader, so the
		// framework and the test share the same OSGi types.
		ClassLoader loader = new URLClassLoader(new URL[] { url }, PortletURLFactoryTest.class.getClassLoader()) {
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("org.apache.felix."))
					return super.loadClass(name, resolve);
				Class<?> c = findLoadedClass(name);
				// A Felix class asked for a second time is returned from findLoadedClass instead
				// of being defined again.
				return c != null ? c : findClass(name);
			}
		};
		// The cast works because the FrameworkFactory interface came from the shared parent
		// loader, not from this one.
		return (FrameworkFactory) loader.loadClass("org.apache.felix.framework.FrameworkFactory").getDeclaredConstructor().newInstance();
	}

	@BeforeClass
	public static void startHost() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		// Felix's URL handler service is turned off, so the framework registers no JVM-wide URL
		// stream handlers.
		config.put("felix.service.urlhandlers", "false");
		// Each run keeps the framework's bundle cache in a new temporary directory.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		framework = felix().newFramework(config);
		framework.start();
		// The web app starts after the framework, and its class loader becomes the context loader
		// for all tests.
		app = WebApp.start();
		old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		// The faces library's factory is registered under the IPortletURLFactory interface with no
		// properties; the facade looks this service up.
		framework.getBundleContext().registerService(IPortletURLFactory.class,
				new com.talrero.caf.faces.portlet.PortletURLFactory(), null);
	}

	@AfterClass
	public static void stopHost() throws Exception {
		// The context class loader is restored before the framework stops.
		Thread.currentThread().setContextClassLoader(old);
		framework.stop();
	}

	/** Loads the named classes in the framework's system bundle. */
	private static Class<?> inBundle(Class<?> c, String... names) throws Exception {
		// The framework is itself a Bundle, the system bundle, so the loader reports it; the
		// result is the copy of c defined by that loader when c's name is among names.
		return new BundleClassLoader(PortletURLFactoryTest.class.getClassLoader(), framework, names).loadClass(c.getName());
	}

	/** The faces context of the cafPortlet for a request of the given kind. */
	private static FacesContext faces(boolean action, PortletResponse response) throws Exception {
		// Each call creates and initializes a new FacesPortlet named cafPortlet over the web app's
		// servlet context; callers release the faces context it returns.
		MockPortletConfig portletConfig = new MockPortletConfig(new ServletWrappingPortletContext(app.getServletContext()), "cafPortlet");
		FacesPortlet portlet = new FacesPortlet();
		portlet.init(portletConfig);
		PortletRequest request = action ? new MockActionRequest(portletConfig.getPortletContext())
				: new MockRenderRequest(portletConfig.getPortletContext());
		return portlet.getFacesContext(request, response);
	}

	@Test
	public void createsRenderAndActionUrlsThroughTheOsgiService() throws Exception {
		// Only the facade is copied, so its static methods run as a class of the framework's
		// bundle; they are called reflectively because the copy is a different class from the
		// PortletURLFactory compiled with this test.
		Class<?> facade = inBundle(PortletURLFactory.class, PortletURLFactory.class.getName());
		FacesContext faces = faces(false, new MockRenderResponse());
		try {
			Method render = facade.getMethod("createRenderUrl", FacesContext.class);
			Method action = facade.getMethod("createActionUrl", FacesContext.class);
			IPortletURL renderUrl = (IPortletURL) render.invoke(null, faces);
			// A view parameter set on the render URL must appear in its string form.
			renderUrl.setParameter("wmp_tv", "/portlet/edit.xhtml");
			IPortletURL actionUrl = (IPortletURL) action.invoke(null, faces);
			assertTrue(renderUrl.toString(), renderUrl.toString().contains("urlType=render") && renderUrl.toString().contains("wmp_tv"));
			assertTrue(actionUrl.toString(), actionUrl.toString().contains("urlType=action"));
		} finally {
			faces.release();
		}
	}

	/** A task's "open process details": the monitor URL of its process instance, built in the portal's action. */
	@Test
	public void openProcessInstanceDetailsRedirectsToTheMonitorOfTheTasksProcess() throws Exception {
		IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
		// bob becomes the current user, so the tasks are queued and the process is created as bob.
		cp.setCurrentContext(cp.acquireContext("bob"));
		ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
		// Two tasks of one type: plainTask belongs to no process step, and processTask becomes the
		// task of the pack step.
		String plainTask = tsp.queueNewTask("TaskType.Approval", null, null);
		String processTask = tsp.queueNewTask("TaskType.Approval", null, null);
		// the model "Shipping", deployed twice, and a started instance whose step is the task
		IBpmProcessManager pm = BpmProcessManagerFactory.getBpmProcessManager("bob");
		IBpmProcessDefinition model = pm.createProcessDefinition();
		model.setName("Shipping");
		// The definition is saved twice; the expected URL below carries deployVersion=2.
		pm.updateProcessDefinition(model);
		pm.updateProcessDefinition(model);
		IBpmProcess process = pm.createProcess("Shipping");
		process.addStep("pack").setTaskID(processTask);
		pm.updateProcess(process);

		// The provider and the facade are both copied into the same loader, so the provider's
		// calls to the facade resolve to the copy that reports the framework's bundle.
		Class<?> action = inBundle(TaskContentProviderExtended.class, TaskContentProviderExtended.class.getName(), PortletURLFactory.class.getName());
		// The response also builds URLs through IPortletURLBuilder, handing out PortalURL
		// instances, and the mock records any redirect sent on it.
		MockActionResponse response = new PortalActionResponse();
		FacesContext faces = faces(true, response);
		try {
			ITaskContentProvider provider = (ITaskContentProvider) action.getDeclaredConstructor().newInstance();
			provider.setTaskID(plainTask);
			action.getMethod("openProcessInstanceDetails").invoke(provider);
			// A task outside any process sends no redirect.
			assertNull(response.getRedirectedUrl());
			provider.setTaskID(processTask);
			action.getMethod("openProcessInstanceDetails").invoke(provider);
		} finally {
			faces.release();
		}
		// The redirect goes to the process monitor's detail page with model ID, model type 1,
		// instance ID and deploy version 2, each parameter prefixed by this detail key.
		String detail = "webm.apps.mon.biz.process.instance.bpmdetail.info.";
		assertEquals("/webm.apps.mon.biz.process.instance.detail?" + detail + "modelId=" + model.getID() + "&" + detail + "modelType=1&"
				+ detail + "instanceId=" + process.getID() + "&" + detail + "deployVersion=2", response.getRedirectedUrl());
	}
}
