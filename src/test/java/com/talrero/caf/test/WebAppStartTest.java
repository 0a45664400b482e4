/*
 * Starts the shared web app and checks that it is available, that no JSF start-up failure was
 * stored and that the index page renders. It also checks that logout redirects to a local path
 * under the app, and replaces an outside URL with the app root.
 */
package com.talrero.caf.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.faces.FacesException;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

public class WebAppStartTest {
	@Test
	public void startsAndServesAFacesPage() throws Exception {
		WebAppContext context = WebApp.start();
		assertTrue(context.isAvailable());
		// CAFConfigureListener stores its start-up failure here
		assertNull(context.getServletContext().getAttribute(FacesException.class.getName()));

		WebApp.Response page = WebApp.get("/index.xhtml");
		assertEquals(200, page.status);
		assertTrue(page.body(), page.body().contains("CAF web app is running"));
	}

	@Test
	public void logoutRedirectsToALocalUrlOnly() throws Exception {
		assertEquals(WebApp.url("/index.xhtml"), WebApp.get("/logout?redirectURL=/index.xhtml").header("Location"));
		assertEquals(WebApp.url(""), WebApp.get("/logout?redirectURL=http://elsewhere.example/x").header("Location"));
	}
}
