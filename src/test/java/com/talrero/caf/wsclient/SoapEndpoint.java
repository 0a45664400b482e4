package com.talrero.caf.wsclient;

import com.talrero.caf.wsserver.WSServer;

import electric.glue.context.ServiceContext;
import electric.registry.Registry;
import electric.security.ICredentials;
import electric.security.basic.BasicRealm;
import electric.security.credentials.PasswordCredentials;
import electric.servlet.HTTPContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.rules.ExternalResource;

/**
 * A SOAP endpoint on 127.0.0.1 (an ephemeral port) for the web service tests (a class rule): an embedded
 * Jetty with sessions that serves the services published under /services/... through the stack's
 * HTTPContext. Starting and stopping it also shuts WSClient down, so that each test class configures its own.
 */
public final class SoapEndpoint extends ExternalResource {
	/** A basic realm that knows alice / secret. */
	public static class TestRealm extends BasicRealm {
		public TestRealm() {
			super("test");
		}

		/**
		 * Takes only PasswordCredentials; any other kind fails the cast.
		 */
		public boolean authenticate(ICredentials credentials) {
			PasswordCredentials password = (PasswordCredentials) credentials;
			return "alice".equals(password.getUserName()) && "secret".equals(password.getPassword());
		}
	}

	/**
	 * Each instance has its own server, started in before and stopped in after.
	 */
	private final Server server = new Server();
	private final HTTPContext httpContext = new HTTPContext();
	private String base;

	@Override
	protected void before() throws Exception {
		// Shuts WSClient down first, so that a configuration left by an earlier test class does
		// not apply here.
		WSClient.shutdown();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/");
		handler.addServlet(new ServletHolder(httpContext), "/services/*");
		server.setHandler(handler);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/";
	}

	/** Publishes the service at services/{path} and returns its URL. */
	public String publish(String path, Object service, ServiceContext context) {
		Registry.publish("services/" + path, service, context);
		return base + "services/" + path;
	}

	/**
	 * Starts WSClient with the test realm checking basic credentials and publishes the service at
	 * services/{path}, guarded: only alice / secret gets in. Returns its URL.
	 */
	public String publishGuarded(String path, Object service) {
		// Starting WSClient here replaces its configuration until after() shuts it down.
		WSClientConfig config = new WSClientConfig();
		config.setBasicAuthValidatorClassName(TestRealm.class.getName());
		WSClient.init(config);
		ServiceContext guarded = new ServiceContext();
		WSServer.attachDefaultAuthInterceptor(guarded, httpContext);
		return publish(path, service, guarded);
	}

	public HTTPContext getHttpContext() {
		return httpContext;
	}

	@Override
	protected void after() {
		// Shuts the client down before stopping the server. A failure to stop is rethrown
		// unchecked because after() cannot throw checked exceptions.
		WSClient.shutdown();
		try {
			server.stop();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
