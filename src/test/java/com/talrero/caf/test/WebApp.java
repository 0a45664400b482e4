package com.talrero.caf.test;

import com.talrero.caf.faces.view.ViewBuilderCacheManagerServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web app of src/main/webapp once per test run in an embedded Jetty on 127.0.0.1 (an ephemeral
 * port), with the compiled classes and dependencies of the test class path, and sends it HTTP requests.
 */
public final class WebApp {
	/**
	 * Set once, shared by every test in the JVM and never stopped.
	 */
	private static Server server;
	private static WebAppContext context;
	private static String base;
	private static Path overlay;

	private WebApp() {
	}

	/**
	 * Synchronized so that concurrent callers start only one server.
	 */
	public static synchronized WebAppContext start() throws Exception {
		if (server == null) {
			Server s = new Server();
			ServerConnector connector = new ServerConnector(s);
			connector.setHost("127.0.0.1");
			// Port 0 takes an ephemeral port; the real one is read with getLocalPort once the
			// server has started.
			connector.setPort(0);
			s.addConnector(connector);
			// JNDI for the entries of WEB-INF/jetty-env.xml (java:comp/env), as mvn jetty:run has
			Configuration.ClassList.setServerDefault(s).addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
					"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
			// a temporary folder of the tests' own, laid over src/main/webapp; the view builder cache watches its core
			overlay = Files.createTempDirectory("caf-webapp");
			// Deletion runs in the reverse order of registration, so core goes before the overlay.
			// A folder that still holds files is left in place.
			overlay.toFile().deleteOnExit();
			Files.createDirectory(overlay.resolve("core")).toFile().deleteOnExit();
			WebAppContext webapp = new WebAppContext() {
				@Override
				protected void startWebapp() throws Exception {
					// Set on every start, before super.startWebapp starts the servlets.
					setInitParameter(ViewBuilderCacheManagerServlet.INIT_PARAM_ROOT, overlay.resolve("core").toString());
					super.startWebapp();
				}
			};
			// The overlay comes first, so a file a test writes shadows the file of the same path
			// in src/main/webapp. The relative path needs the project root as the working
			// directory.
			webapp.setBaseResource(new ResourceCollection(new String[] {overlay.toString(), "src/main/webapp"}));
			webapp.setContextPath("/caf");
			// A class on the test class path loads from there and stays shared with the tests.
			webapp.setParentLoaderPriority(true);
			// Under mvn jetty:run the web app's classes load in its own class loader, which hides Jetty's (the server's)
			// classes unless WEB-INF/jetty-web.xml shows them: the classes that use Jetty's load so here too (the
			// others stay shared with the tests)
			Path classes = Path.of(ViewBuilderCacheManagerServlet.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			webapp.setExtraClasspath(classes.toString());
			try (Stream<Path> files = Files.walk(classes)) {
				// Class references appear in a class file as names with slashes. ISO-8859-1 maps
				// every byte to a char, so any class file can be searched as text.
				for (Path f : (Iterable<Path>) files::iterator)
					if (f.toString().endsWith(".class")
							&& new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1).contains("org/eclipse/jetty/"))
						webapp.addServerClass(classes.relativize(f).toString().replaceAll("\\.class$", "").replace('/', '.'));
			}
			// A failure in start-up then makes s.start() throw instead of leaving the context
			// unavailable.
			webapp.setThrowUnavailableOnStartupException(true);
			s.setHandler(webapp);
			s.start();
			// The fields are set only after a successful start, so a failed start is tried again
			// on the next call.
			server = s;
			context = webapp;
			base = "http://127.0.0.1:" + connector.getLocalPort() + "/caf";
		}
		return context;
	}

	/** The folder laid over src/main/webapp, for files a test writes into the web app. */
	public static Path overlay() throws Exception {
		start();
		return overlay;
	}

	/** Writes a page into the overlay: {@code form} is the content of its form "f". */
	public static Path page(String path, String form) throws Exception {
		// The path is relative to the overlay; an existing file is overwritten.
		Path file = overlay().resolve(path);
		Files.createDirectories(file.getParent());
		return Files.write(file, ("<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:h=\"http://xmlns.jcp.org/jsf/html\""
				+ " xmlns:f=\"http://xmlns.jcp.org/jsf/core\" xmlns:caf=\"http://talrero.com/caf/faces/controls\"><h:body>"
				+ "<h:form id=\"f\">" + form + "</h:form></h:body></html>").getBytes(StandardCharsets.UTF_8));
	}

	public static String url(String path) throws Exception {
		start();
		return base + path;
	}

	/** Sends a request; {@code body} may be null. Redirects are not followed. */
	public static Response request(String method, String path, byte[] body, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		// Redirects are not followed, so tests can read the Location header.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		// Headers come in name, value pairs; a trailing name without a value is ignored.
		for (int i = 0; i + 1 < headers.length; i += 2)
			c.setRequestProperty(headers[i], headers[i + 1]);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		int status = c.getResponseCode();
		// For an error status getInputStream throws, so the error stream is read instead. It can
		// be null, which leaves the body empty.
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream i = in) {
				i.transferTo(bytes);
			}
		}
		return new Response(status, c.getHeaderFields(), bytes.toByteArray());
	}

	public static Response get(String path, String... headers) throws Exception {
		return request("GET", path, null, headers);
	}

	public static final class Response {
		public final int status;
		public final Map<String, List<String>> headers;
		public final byte[] bytes;

		Response(int status, Map<String, List<String>> headers, byte[] bytes) {
			this.status = status;
			this.headers = headers;
			this.bytes = bytes;
		}

		public String body() {
			return new String(bytes, StandardCharsets.UTF_8);
		}

		/** The body of a gzip-encoded response, uncompressed. */
		public String gunzipped() throws IOException {
			try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}

		/**
		 * Matches the header name case-insensitively and returns its first value, or null if the
		 * header is absent.
		 */
		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet())
				if (name.equalsIgnoreCase(e.getKey()))
					return e.getValue().get(0);
			return null;
		}
	}
}
