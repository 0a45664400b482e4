/*
 * Requests the sample script and stylesheet from the running web app and checks how the script
 * servlets answer. It covers gzip on request, the v parameter echoed as a quoted ETag, stripped
 * content, 304 for a matching If-None-Match, and 404 for paths reaching outside the served
 * folders. It also checks that several URLs return the same script body, that /dyn/r appends its
 * texts, and that POST is refused with 405.
 */
package com.talrero.caf.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.talrero.caf.test.WebApp;

/** The script servlets of web.xml serve the web app's scripts and stylesheets stripped, gzipped and cached. */
public class ScriptServletWebTest {
	@Test
	public void servesStrippedGzippedAndCached() throws Exception {
		// The gzip encoding is asked for through Accept-Encoding, so the body must be inflated
		// with gunzipped before its text is checked.
		WebApp.Response js = WebApp.get("/dyn/j/ui/js/sample.js?v=42", "Accept-Encoding", "gzip");
		assertEquals(200, js.status);
		assertEquals("gzip", js.header("Content-Encoding"));
		// The version 42 from the query comes back as the ETag "42", which the conditional request
		// below sends back.
		assertEquals("\"42\"", js.header("ETag"));
		String script = js.gunzipped();
		assertTrue(script, script.contains("CAFSample.greet=function(name){\nreturn\"Hello, \"+name+\"!\";"));
		// Neither block nor line comment markers may survive stripping.
		assertFalse(script, script.contains("/*") || script.contains("//"));

		WebApp.Response css = WebApp.get("/dyn/c/ui/css/sample.css");
		assertEquals(200, css.status);
		assertTrue(css.header("Content-Type"), css.header("Content-Type").startsWith("text/css"));
		assertEquals("\n.caf-sample,.caf-sample a:hover{\ncolor :#333;\nmargin :0 auto;\n}\n\n", css.body());

		// A matching If-None-Match gives 304 with an empty body.
		WebApp.Response again = WebApp.get("/dyn/j/ui/js/sample.js?v=42", "If-None-Match", "\"42\"");
		assertEquals(304, again.status);
		assertEquals(0, again.bytes.length);

		// An encoded ../ path and a direct WEB-INF path both give 404.
		assertEquals(404, WebApp.get("/dyn/j/ui/js/..%2F..%2F..%2FWEB-INF%2Fweb.xml").status);
		assertEquals(404, WebApp.get("/dyn/j/WEB-INF/web.xml").status);
	}

	@Test
	public void batchesCombinesAndRefuses() throws Exception {
		String sample = WebApp.get("/dyn/j/ui/js/sample.js").body();
		assertEquals(sample, WebApp.get("/dyn/base.js").body());
		assertEquals(sample, WebApp.get("/ui/js/sample.js").body());
		// /dyn/r serves the same script followed by a CAFSample.texts assignment.
		assertEquals(sample + "\nCAFSample.texts={title:\"Sample\"};\n\n", WebApp.get("/dyn/r/ui/js/sample.js").body());

		// An empty POST gets 405, with Allow naming only GET and HEAD.
		WebApp.Response post = WebApp.request("POST", "/dyn/j/ui/js/sample.js", new byte[0]);
		assertEquals(405, post.status);
		assertEquals("GET, HEAD", post.header("Allow"));
		// a script is not served as a stylesheet, nor a missing file
		assertEquals(404, WebApp.get("/dyn/c/ui/js/sample.js").status);
		assertEquals(404, WebApp.get("/dyn/c/ui/css/none.css").status);
	}
}
