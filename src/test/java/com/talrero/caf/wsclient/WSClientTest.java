/*
 * Runs WSClient proxies against a SOAP service published on a local endpoint by the SoapEndpoint
 * class rule. Before any proxy is created, start installs a test realm and an interceptor that
 * records SAML artifact headers. It then initialises WSClient with empty default credentials and a
 * TestArtifactFactory for user alice and artifact ART-1. One static GreeterService is shared by
 * every test, so the tests compare call counts and latest values rather than fixed totals.
 */
package com.talrero.caf.wsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.ThreadLocalUtil;

import electric.glue.context.ServiceContext;
import electric.glue.context.ThreadContext;
import electric.soap.SOAPMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * WSClient proxies call a SOAP service on 127.0.0.1; results come from the cache the second time;
 * basic credentials and the SAML artifact / assertion headers reach the server; a 401 is reported.
 */
public class WSClientTest {
	public interface Greeter {
		String greet(String name);
	}

	/** Answers from its input and records what reached the server. */
	public static class GreeterService implements Greeter {
		/**
		 * Written by greet on each call and read by the tests. remoteUser stays null when the
		 * request carried no authenticated user.
		 */
		final List<String> calls = new ArrayList<String>();
		String remoteUser;
		String assertion;

		public String greet(String name) {
			calls.add(name);
			remoteUser = ThreadContext.getHttpRequest().getRemoteUser();
			// The header arrives URL-encoded, so the SAML test decodes it before comparing.
			assertion = ThreadContext.getHttpRequest().getHeader("SAMLAssertion");
			return "Hello " + name;
		}
	}

	@ClassRule
	public static final SoapEndpoint endpoint = new SoapEndpoint();
	private static final GreeterService service = new GreeterService();
	private static final List<String> artifacts = new ArrayList<String>();
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		endpoint.getHttpContext().setRealm(new SoapEndpoint.TestRealm());
		ServiceContext context = new ServiceContext();
		// reads the SAML artifact header as a server-side SAML check would, and marks it understood
		context.addInboundSoapRequestInterceptor((SOAPMessage message, electric.util.Context ctx) -> {
			Element artifact = message.getHeaderElement("SAMLart");
			if (artifact != null) {
				// The value recorded is the SAMLart attribute of the SAMLart header element, and
				// the test checks the last one recorded.
				artifacts.add(artifact.getAttribute("SAMLart"));
				ctx.addProperty("understood", artifact);
			}
		});
		url = endpoint.publish("greeter", service, context);
		// The configured default credentials are empty; each proxy below is given its own
		// credentials instead.
		WSClient.init(new WSClientConfig(new AuthCredentials("", ""), new TestArtifactFactory("alice", "ART-1")));
	}

	private static Greeter proxy(AuthCredentials credentials) {
		return (Greeter) WSClient.getProxy(Greeter.class, url + "?wsdl", url, true, true, credentials);
	}

	@Test
	public void basicCallIsCachedAnd401IsReported() throws Exception {
		// The password is handed to AuthCredentials already encrypted with CipherUtil.
		Greeter greeter = proxy(new AuthCredentials("alice", CipherUtil.encrypt("secret")));
		// The baseline count is needed because other tests also call the shared service.
		int before = service.calls.size();
		assertEquals("Hello bob", greeter.greet("bob"));
		assertEquals("alice", service.remoteUser);
		assertEquals("Hello bob", greeter.greet("bob"));
		// Two identical calls raise the count by one, so the second result did not reach the
		// server.
		assertEquals("second call served from the cache", before + 1, service.calls.size());

		try {
			// A wrong password must surface as a SecurityException whose message contains the HTTP
			// status 401.
			proxy(new AuthCredentials("alice", CipherUtil.encrypt("wrong"))).greet("eve");
			fail("bad password accepted");
		} catch (SecurityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	@Test
	public void samlArtifactAndAssertionReachTheServer() throws Exception {
		// SAML-method credentials carry the factory's artifact ART-1 and no basic user, so the
		// server sees a null remote user.
		assertEquals("Hello carol", proxy(new AuthCredentials(AuthCredentials.METHOD_SAML)).greet("carol"));
		assertEquals("ART-1", artifacts.get(artifacts.size() - 1));
		assertNull(service.remoteUser);

		// The test expects the hybrid method to take the user from this "auth.info" thread-local
		// value. The factory then makes a 2.0 assertion for alice, sent in the SAMLAssertion
		// header.
		ThreadLocalUtil.putTLS("auth.info", "username=alice");
		try {
			assertEquals("Hello dave", proxy(new AuthCredentials(AuthCredentials.METHOD_HYBRID)).greet("dave"));
			assertEquals("ASSERTION-2.0-for-alice", java.net.URLDecoder.decode(service.assertion, "UTF-8"));
		} finally {
			// Removed in finally so the value cannot leak into later tests that run on the same
			// thread.
			ThreadLocalUtil.removeTLS("auth.info");
		}
	}

	@Test
	public void unreachableEndpointIsAConnectionError() throws Exception {
		// Port 1 on the loopback address is expected to refuse the connection before any SOAP
		// exchange.
		String closed = "http://127.0.0.1:1/services/greeter";
		try {
			((Greeter) WSClient.getProxy(Greeter.class, closed + "?wsdl", closed, false, true, new AuthCredentials("alice",
					CipherUtil.encrypt("secret")))).greet("x");
			fail("call to a closed port succeeded");
		} catch (WSClientException e) {
			// The expected message joins the code WSC.001.0007, the endpoint URL and the message
			// of the underlying cause.
			assertEquals("[WSC.001.0007] Unable to connect to the web service at " + closed + ": "
					+ e.getCause().getMessage(), e.getMessage());
		}
	}
}
