/*
 * Runs the web app's cafPortlet through view, action and edit requests inside a portal built from
 * spring-test's mock portlet objects. Portal reads the portlet's entry from WEB-INF/portlet.xml to
 * set up the config, init parameters, preferences and resource bundle, and it maps
 * application-scope session attributes onto a real HTTP session of the embedded server. The first
 * test renders the view, posts forms built from field names in the rendered HTML, stores a
 * preference in edit mode, and follows an export redirect to ExportServlet with the session
 * cookie; the download works once and then gives 410. The second test checks the error for a
 * missing target view.
 */
package com.talrero.caf.faces.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletRequestDispatcher;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.ServletWrappingPortletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.talrero.caf.test.WebApp;

/**
 * The web app's portlet (WEB-INF/portlet.xml) in a portal whose part is played by spring-test's mock
 * portlet objects over the web app's real servlet context and HTTP session.
 */
public class FacesPortletTest {
	/**
	 * The portal: one window of a portlet of WEB-INF/portlet.xml over the web app, its session shared with
	 * the servlets', its resource bundle loaded as a portlet container loads it.
	 */
	public static class Portal {
		final MockPortletConfig config;
		public final MockPortletPreferences preferences = new MockPortletPreferences();
		final MockPortletSession session;
		final FacesPortlet portlet = new FacesPortlet();
		/**
		 * The mode used for each request of the window, replaced after an action that sets a new
		 * one.
		 */
		public PortletMode mode = PortletMode.VIEW;
		/**
		 * The view forced on the next render through a request attribute; it stays null unless a
		 * test sets it.
		 */
		String targetView;
		/**
		 * The URL the last action redirected to, as the mock response reports it.
		 */
		String redirect;

		public Portal(final ServletContext servletContext, final HttpSession httpSession, String name) throws Exception {
			ServletWrappingPortletContext portletContext = new ServletWrappingPortletContext(servletContext) {
				// Returns a mock dispatcher only for a name the real servlet context knows, so the
				// portlet sees the same named servlets as the web app.
				public PortletRequestDispatcher getNamedDispatcher(String name) {
					return servletContext.getNamedDispatcher(name) != null ? new MockPortletRequestDispatcher(name) : null;
				}
			};
			Element xml = null;
			try (InputStream in = servletContext.getResourceAsStream("/WEB-INF/portlet.xml")) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				// The wildcard matches portlet elements whatever namespace portlet.xml declares.
				NodeList portlets = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "portlet");
				// The last portlet whose portlet-name matches is used; with no match, xml stays
				// null and the next statement throws.
				for (int i = 0; i < portlets.getLength(); i++)
					if (name.equals(text(portlets.item(i), "portlet-name")))
						xml = (Element) portlets.item(i);
			}
			NodeList bundle = xml.getElementsByTagNameNS("*", "resource-bundle");
			// Only the first resource-bundle element counts; without one, the mock config's own
			// bundle applies.
			final String bundleName = bundle.getLength() > 0 ? bundle.item(0).getTextContent().trim() : null;
			config = new MockPortletConfig(portletContext, name) {
				public ResourceBundle getResourceBundle(Locale locale) {
					// The bundle is loaded through the context class loader, which the tests set
					// to the web app's, so bundles inside the web app are found.
					return bundleName == null ? super.getResourceBundle(locale)
							: ResourceBundle.getBundle(bundleName, locale, Thread.currentThread().getContextClassLoader());
				}
			};
			// Every init-param and preference of the entry is copied, each through the first name
			// and value elements text finds under it.
			NodeList params = xml.getElementsByTagNameNS("*", "init-param");
			for (int i = 0; i < params.getLength(); i++)
				config.addInitParameter(text(params.item(i), "name"), text(params.item(i), "value"));
			NodeList prefs = xml.getElementsByTagNameNS("*", "preference");
			for (int i = 0; i < prefs.getLength(); i++)
				preferences.setValue(text(prefs.item(i), "name"), text(prefs.item(i), "value"));
			// application scope is the web app's HTTP session, as in a portal
			session = new MockPortletSession(portletContext) {
				public Object getAttribute(String name, int scope) {
					return scope == APPLICATION_SCOPE ? httpSession.getAttribute(name) : super.getAttribute(name, scope);
				}
				public void setAttribute(String name, Object value, int scope) {
					if (scope == APPLICATION_SCOPE)
						httpSession.setAttribute(name, value);
					else
						super.setAttribute(name, value, scope);
				}
			};
			// init runs last, once config holds every init parameter.
			portlet.init(config);
		}

		static String text(org.w3c.dom.Node parent, String name) {
			// Searches descendants at any depth, not only children, and throws when no element of
			// that name exists.
			return ((Element) parent).getElementsByTagNameNS("*", name).item(0).getTextContent().trim();
		}

		/** A request of this window: its mode, session and preferences. */
		<R extends MockPortletRequest> R open(R request) {
			// Every request of the window shares one session and one preferences object, so what
			// an action stores is seen by the next render.
			request.setPortletMode(mode);
			request.setSession(session);
			request.setPreferences(preferences);
			// The /caf context path makes URLs the portlet builds, such as the export redirect,
			// start with /caf.
			request.setContextPath("/caf");
			return request;
		}

		public String render() throws Exception {
			MockRenderRequest request = open(new MockRenderRequest(config.getPortletContext()));
			// The target view travels as a request attribute under the name PortletLifecycle
			// defines.
			request.setAttribute(PortletLifecycle.TARGET_VIEW_REQ_PARAM, targetView);
			MockRenderResponse response = new MockRenderResponse();
			portlet.render(request, response);
			return response.getContentAsString();
		}

		public void action(Map<String, String> parameters) throws Exception {
			// Each parameter becomes a one-value array, the form in which portlet requests carry
			// parameters.
			Map<String, String[]> values = new HashMap<String, String[]>();
			for (Map.Entry<String, String> p : parameters.entrySet())
				values.put(p.getKey(), new String[] { p.getValue() });
			MockActionRequest request = open(new MockActionRequest(config.getPortletContext()));
			request.setParameters(values);
			MockActionResponse response = new MockActionResponse();
			portlet.processAction(request, response);
			// A null mode means the action set none, so the window keeps its current mode.
			if (response.getPortletMode() != null)
				mode = response.getPortletMode();
			redirect = response.getRedirectedUrl();
		}
	}

	/** The names of the form fields a page rendered, by their ids' last part. */
	public static Map<String, String> fields(String html) {
		Map<String, String> fields = new HashMap<String, String>();
		// Keys each name attribute by the part after its last colon: name="jsf:f:save" maps save
		// to jsf:f:save, a name without a colon maps to itself, and a later name with the same
		// last part replaces an earlier one.
		Matcher m = Pattern.compile("name=\"([^\"]+)\"").matcher(html);
		while (m.find())
			fields.put(m.group(1).substring(m.group(1).lastIndexOf(':') + 1), m.group(1));
		return fields;
	}

	@Test
	public void rendersActsSwitchesModeStoresPreferencesAndExports() throws Exception {
		WebAppContext app = WebApp.start();
		// a session of the web app, made by the export servlet (nothing is waiting for it yet)
		WebApp.Response none = WebApp.get("/ExportServlet/0");
		// ExportServlet answers 410 for id 0 because nothing is waiting yet, but the request still
		// creates a session whose cookie the portal will share.
		assertEquals(410, none.status);
		// The cookie is cut to name=value before its attributes, and the value after the equals
		// sign leads to the server's HttpSession.
		String cookie = none.header("Set-Cookie").split(";")[0];
		SessionHandler sessions = app.getSessionHandler();
		HttpSession httpSession = sessions.getSession(sessions.getSessionIdManager().getId(cookie.substring(cookie.indexOf('=') + 1)));
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Classes and bundles of the web app resolve through the context loader while the portlet
		// runs; finally puts the previous loader back.
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		try {
			Portal portal = new Portal(app.getServletContext(), httpSession, "cafPortlet");
			String view = portal.render();
			// No name has been entered yet, so the greeting renders with an empty name.
			assertTrue(view, view.contains("Hello, !"));

			Map<String, String> f = fields(view);
			Map<String, String> post = new HashMap<String, String>();
			// The form's own name is posted as a field with itself as value, as a browser posting
			// that form would send it.
			post.put(f.get("form"), f.get("form"));
			post.put(f.get("name"), "World");
			post.put(f.get("save"), "Save");
			portal.action(post);
			view = portal.render();
			assertTrue(view, view.contains("Hello, World!"));

			// Save is dropped, so Edit is the only command in this post, while the name stays.
			post.remove(f.get("save"));
			post.put(f.get("edit"), "Edit");
			portal.action(post);
			assertEquals(PortletMode.EDIT, portal.mode);
			String edit = portal.render();
			Map<String, String> e = fields(edit);
			assertNotNull(edit, e.get("store"));
			Map<String, String> store = new HashMap<String, String>();
			store.put(e.get("prefs"), e.get("prefs"));
			store.put(e.get("greeting"), "Welcome");
			store.put(e.get("store"), "Store");
			portal.action(store);
			// Storing returns the window to view mode, and the stored greeting replaces Hello.
			assertEquals(PortletMode.VIEW, portal.mode);
			assertEquals("Welcome", portal.preferences.getValue("greeting", null));
			view = portal.render();
			assertTrue(view, view.contains("Welcome, World!"));

			f = fields(view);
			post = new HashMap<String, String>();
			post.put(f.get("form"), f.get("form"));
			post.put(f.get("export"), "Export");
			portal.action(post);
			// Export answers with a redirect to ExportServlet under /caf; the path without /caf is
			// fetched with the cookie of the shared session.
			assertTrue(portal.redirect, portal.redirect.startsWith("/caf/ExportServlet/"));
			String path = portal.redirect.substring("/caf".length());
			WebApp.Response download = WebApp.get(path, "Cookie", cookie);
			assertEquals(200, download.status);
			assertEquals("name=World", download.body());
			// A second request for the same path gets 410, so an export can be fetched only once.
			assertEquals(410, WebApp.get(path, "Cookie", cookie).status);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	@Test
	public void refusesATargetViewThatDoesNotExist() throws Exception {
		WebAppContext app = WebApp.start();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		try {
			// A null HTTP session works as long as nothing reads or writes application scope.
			Portal portal = new Portal(app.getServletContext(), null, "cafPortlet");
			portal.targetView = "/portlet/missing.xhtml";
			portal.render();
			fail();
		} catch (PortletException e) {
			// The portlet rejects a target view the web app lacks with a PortletException carrying
			// this code and text.
			assertEquals("[POP.016.0061] The requested portlet view does not exist.", e.getMessage());
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}
}
