/*
 * Sends HTTP requests to the test web app to check the faces core end to end. Each test fetches
 * .view pages through WebApp and inspects status, headers and HTML: the page frame, a command form
 * posted with and without a valid token, an imported view, gzip encoding when the client asks for
 * it, and the cache manager's refusal and reload of a view file changed on disk. The command form
 * test goes through one Pages instance, so its posts follow the page it fetched.
 */
package com.talrero.caf.faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;
import com.talrero.caf.test.WebApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The faces core on the web app: CAF pages, command forms with their anti-XSRF
 * token, .view pages and Import, exports kept for ExportServlet, gzip and the
 * view builder cache.
 */
public class FacesCoreWebTest {

	@Test
	public void viewPageIsServedWithTheCafHeadAndFoot() throws Exception {
		WebApp.Response page = WebApp.get("/core/hello.view");
		assertEquals(200, page.status);
		String body = page.body();
		assertTrue(body, body.startsWith("<!DOCTYPE HTML PUBLIC"));
		assertTrue(body, body.contains("<title>CAF</title>"));
		assertTrue(body, body.contains(">Hello from a CAF view</span>"));
		assertTrue(body, body.trim().endsWith("</body></html>"));
	}

	@Test
	public void commandFormRunsTheActionOnlyWithItsToken() throws Exception {
		Pages browser = new Pages();
		// The counter starts at 0, so each later page shows whether the action ran on that post.
		assertTrue(browser.get("/core/command.view").contains("Action ran: 0"));

		// __forms names the forms posted, as the client script sends it
		String refused = browser.post("/core/command.view", "__forms", "jsf:form", "jsf:form", "forged", "jsf:form:go", "Go");
		// Setting the form's own field to a value the page did not render is refused: the count
		// stays 0 and the page mentions the security token.
		assertTrue(refused, refused.contains("Action ran: 0"));
		assertTrue(refused, refused.contains("security token"));

		// The same post without the forged value is accepted, and the count goes to 1.
		String accepted = browser.post("/core/command.view", "__forms", "jsf:form", "jsf:form:go", "Go");
		assertTrue(accepted, accepted.contains("Action ran: 1"));
		assertFalse(accepted, accepted.contains("security token"));
	}

	@Test
	public void importIncludesAnotherView() throws Exception {
		String body = WebApp.get("/core/import.view").body();
		assertTrue(body, body.contains(">Outer view</span>"));
		assertTrue(body, body.contains("<span id=\"jsf:inc:inner\">Imported view</span>"));
	}

	@Test
	public void gzipFilterCompressesForAClientThatAcceptsIt() throws Exception {
		WebApp.Response zipped = WebApp.get("/core/hello.view", "Accept-Encoding", "gzip");
		assertEquals("gzip", zipped.header("Content-Encoding"));
		String body = zipped.gunzipped();
		assertTrue(body, body.contains("Hello from a CAF view"));
		// A request without Accept-Encoding gets no Content-Encoding header, so compression
		// follows the client's header alone.
		assertEquals(null, WebApp.get("/core/hello.view").header("Content-Encoding"));
	}

	@Test
	public void cacheManagerRefusesRequestsAndDropsTheBuilderOfAChangedFile() throws Exception {
		assertEquals(403, WebApp.get("/cachemanager").status);
		// The view file is created in the overlay folder that WebApp serves pages from and deleted
		// in finally, so other tests never find it.
		File file = WebApp.overlay().resolve("core/cache-watch.view").toFile();
		try {
			write(file, "first");
			// The pause gives the server time to notice the new file before the first request.
			Thread.sleep(500);
			assertTrue(WebApp.get("/core/cache-watch.view").body().contains("first"));
			long time = file.lastModified();
			write(file, "second");
			// Restoring the old modification time hides the rewrite from a check based on the
			// file's time.
			file.setLastModified(time);
			Thread.sleep(500);
			// unchanged time: the cached builder still serves the old page
			assertTrue(WebApp.get("/core/cache-watch.view").body().contains("first"));
			// Moving the time 5 s forward marks the file as changed; the loop then polls up to 40
			// times every 250 ms, about 10 s, until the reloaded page shows second.
			file.setLastModified(time + 5000);
			String body = "";
			for (int i = 0; i < 40 && !body.contains("second"); i++) {
				Thread.sleep(250);
				body = WebApp.get("/core/cache-watch.view").body();
			}
			assertTrue(body, body.contains("second"));
		} finally {
			file.delete();
		}
	}

	/**
	 * Writes a minimal view whose one output text shows the given word.
	 */
	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), ("<view><javax.faces.HtmlOutputText value=\"" + text + "\"/></view>")
				.getBytes(StandardCharsets.UTF_8));
	}
}
