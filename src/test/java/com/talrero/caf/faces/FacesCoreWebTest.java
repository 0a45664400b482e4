package com.talrero.caf.faces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.WebApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/**
 * Jobs of the faces core on the web app: CAF pages (W1), command forms with their anti-XSRF
 * token (W2), .view pages and Import (W10), gzip (W13) and the view builder cache (W14).
 */
public class FacesCoreWebTest {

	/** The session cookie of a response, as a Cookie request header value. */
	static String cookie(WebApp.Response r) {
		return r.header("Set-Cookie").split(";")[0];
	}

	static String field(String body, String name) {
		Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\"[^>]* value=\"([^\"]*)\"").matcher(body);
		assertTrue(name + " in " + body, m.find());
		return m.group(1);
	}

	static String post(String path, String cookie, String form) throws Exception {
		return WebApp.request("POST", path, form.getBytes(StandardCharsets.UTF_8), "Cookie", cookie,
				"Content-Type", "application/x-www-form-urlencoded").body();
	}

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
		WebApp.Response page = WebApp.get("/core/command.view");
		String cookie = cookie(page);
		String body = page.body();
		assertTrue(body, body.contains("Action ran: 0"));
		String viewState = java.net.URLEncoder.encode(field(body, "javax.faces.ViewState"), "UTF-8");
		String token = field(body, "jsf:form");

		String refused = post("/core/command.view", cookie, "__forms=jsf%3Aform&jsf%3Aform=forged&jsf%3Aform%3Ago=Go&javax.faces.ViewState=" + viewState);
		assertTrue(refused, refused.contains("Action ran: 0"));
		assertTrue(refused, refused.contains("security token"));

		String accepted = post("/core/command.view", cookie, "__forms=jsf%3Aform&jsf%3Aform=" + token + "&jsf%3Aform%3Ago=Go&javax.faces.ViewState=" + viewState);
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
		String body = new String(new GZIPInputStream(new ByteArrayInputStream(zipped.bytes)).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(body, body.contains("Hello from a CAF view"));
		assertEquals(null, WebApp.get("/core/hello.view").header("Content-Encoding"));
	}

	@Test
	public void cacheManagerRefusesRequestsAndDropsTheBuilderOfAChangedFile() throws Exception {
		assertEquals(403, WebApp.get("/cachemanager").status);
		File file = new File("src/main/webapp/core/cache-watch.view");
		try {
			write(file, "first");
			Thread.sleep(1000);
			assertTrue(WebApp.get("/core/cache-watch.view").body().contains("first"));
			long time = file.lastModified();
			write(file, "second");
			file.setLastModified(time);
			Thread.sleep(1000);
			// unchanged time: the cached builder still serves the old page
			assertTrue(WebApp.get("/core/cache-watch.view").body().contains("first"));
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

	@Test
	public void tableShowsAPageOfRowsThenTheNextPageThenSorts() throws Exception {
		WebApp.Response page = WebApp.get("/core/table.view");
		String cookie = cookie(page);
		String body = page.body();
		assertTrue(body, body.contains(">delta</span>") && body.contains(">alpha</span>") && !body.contains(">echo</span>"));
		String form = "jsf%3Aform=" + field(body, "jsf:form") + "&javax.faces.ViewState="
				+ java.net.URLEncoder.encode(field(body, "javax.faces.ViewState"), "UTF-8");

		String next = post("/core/table.view", cookie, form + "&jsf%3Aform%3Atable__first=2");
		assertTrue(next, next.contains(">echo</span>") && next.contains(">charlie</span>") && !next.contains(">delta</span>"));

		String sorted = post("/core/table.view", cookie, form.replaceAll("ViewState=.*", "ViewState=")
				+ java.net.URLEncoder.encode(field(next, "javax.faces.ViewState"), "UTF-8")
				+ "&jsf%3Aform%3Atable__first=0&jsf%3Aform%3Atable__sort=name-");
		int echo = sorted.indexOf(">echo</span>"), delta = sorted.indexOf(">delta</span>");
		assertTrue(sorted, echo > 0 && delta > echo && !sorted.contains(">alpha</span>"));
	}

	@Test
	public void tableExportsToCsvAndExportServletServesAnExportOnce() throws Exception {
		WebApp.Response page = WebApp.get("/core/table.view");
		String cookie = cookie(page);
		WebApp.Response csv = WebApp.request("POST", "/core/table.view", ("jsf%3Aform=" + field(page.body(), "jsf:form")
				+ "&javax.faces.ViewState=" + java.net.URLEncoder.encode(field(page.body(), "javax.faces.ViewState"), "UTF-8")
				+ "&jsf%3Aform%3Atable__export=csv&fileName=rows.csv&forceDownload=true").getBytes(StandardCharsets.UTF_8),
				"Cookie", cookie, "Content-Type", "application/x-www-form-urlencoded");
		assertTrue(csv.header("Content-Disposition"), csv.header("Content-Disposition").startsWith("attachment"));
		assertTrue(csv.body(), csv.body().contains("delta") && csv.body().contains("echo"));

		// an export kept in the session under the servlet path and path info is served once
		String id = cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf('.'));
		WebApp.start().getSessionHandler().getSession(id).setAttribute("/export/e1", "a,b\n1,2\n");
		WebApp.Response first = WebApp.get("/export/e1?c=text/csv&n=e1.csv&f=true&l=en", "Cookie", cookie);
		assertEquals(200, first.status);
		assertEquals("a,b\n1,2\n", first.body());
		assertEquals("attachment; filename*=utf-8'en'e1.csv", first.header("Content-Disposition"));
		assertEquals(410, WebApp.get("/export/e1?c=text/csv&n=e1.csv", "Cookie", cookie).status);
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), ("<view><javax.faces.HtmlOutputText value=\"" + text + "\"/></view>")
				.getBytes(StandardCharsets.UTF_8));
	}
}
