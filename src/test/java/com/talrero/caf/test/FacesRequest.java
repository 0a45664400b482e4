/*
 * Opens a JSF request inside the shared web app on the calling thread. It switches the thread's
 * context class loader to the app's, so that FactoryFinder returns the app's factories, and sets
 * the portal's current context when a user is named. It then builds a mock GET for
 * /caf/portal/test.xhtml and a FacesContext with a view root. close must follow open on the same
 * thread, releasing the context and restoring the saved loader.
 */
package com.talrero.caf.test;

import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.system.PortalSystem;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.LifecycleFactory;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * A faces request of the web app, run in the test's thread, so that content providers can be used as a
 * page uses them; the portal's current user is set for it, if one is given.
 */
public final class FacesRequest {
	/**
	 * A single static slot, so a second open before close overwrites the saved loader and close
	 * then cannot restore the first one.
	 */
	private static ClassLoader caller;

	private FacesRequest() {
	}

	public static FacesContext open(String user, MockHttpSession session) throws Exception {
		WebAppContext app = WebApp.start();
		// Saved before the switch so that close can put it back.
		caller = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		// With a null user no portal context is set, and the request's remote user stays null.
		if (user != null) {
			IContextProvider cp = (IContextProvider) PortalSystem.getComponentProvider(IContextProvider.class);
			cp.setCurrentContext(cp.acquireContext(user));
		}
		MockHttpServletRequest request = new MockHttpServletRequest(app.getServletContext(), "GET", "/caf/portal/test.xhtml");
		request.setContextPath("/caf");
		request.setSession(session);
		request.setRemoteUser(user);
		// Both factory lookups come after the loader switch, so they resolve within the web app.
		FacesContextFactory factory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
		LifecycleFactory lifecycles = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
		FacesContext fc = factory.getFacesContext(app.getServletContext(), request, new MockHttpServletResponse(),
				lifecycles.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE));
		// The view root is created for the same path as the request, giving components a view to
		// attach to.
		fc.setViewRoot(fc.getApplication().getViewHandler().createView(fc, "/portal/test.xhtml"));
		return fc;
	}

	public static void close() {
		// The context returned by open is the thread's current instance here, so open and close
		// must run on the same thread.
		FacesContext.getCurrentInstance().release();
		Thread.currentThread().setContextClassLoader(caller);
	}
}
