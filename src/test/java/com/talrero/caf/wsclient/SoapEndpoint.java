package com.talrero.caf.wsclient;

import electric.glue.context.ServiceContext;
import electric.registry.Registry;
import electric.servlet.HTTPContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * A SOAP endpoint on 127.0.0.1 (an ephemeral port) for the web service tests: an embedded Jetty with
 * sessions that serves the services published under /services/... through the stack's HTTPContext.
 */
public final class SoapEndpoint {
	private final Server server = new Server();
	private final HTTPContext httpContext = new HTTPContext();
	private String base;

	public SoapEndpoint start() throws Exception {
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
		return this;
	}

	/** Publishes the service at services/{path} and returns its URL. */
	public String publish(String path, Object service, ServiceContext context) {
		Registry.publish("services/" + path, service, context);
		return base + "services/" + path;
	}

	/** The URL under which the portal services (services/bizPolicy/...) are found. */
	public String base() {
		return base;
	}

	public HTTPContext getHttpContext() {
		return httpContext;
	}

	public void stop() throws Exception {
		server.stop();
	}
}
