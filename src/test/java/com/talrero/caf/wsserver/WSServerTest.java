/*
 * Publishes one WhoAmI service twice on a SoapEndpoint, once behind the default auth interceptor
 * bound to the endpoint's HTTP context and once behind the interceptor for a plain service
 * context, then calls both through WSClient proxies. A local HttpServer plays the SAML artifact
 * responder: its reply depends only on which artifact text the request contains. WSClient is set
 * up once in start with a config pointing at that responder. Tests that change the artifact
 * factory or allowBasic put them back in finally blocks, so each later test sees the setup made in
 * start.
 */
package com.talrero.caf.wsserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.SoapEndpoint;
import com.talrero.caf.wsclient.TestArtifactFactory;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.caf.wsserver.auth.saml.ISamlConstants;

import com.sun.net.httpserver.HttpServer;

import electric.glue.context.ServiceContext;
import electric.glue.context.ThreadContext;
import electric.util.WrappedException;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The default auth interceptor lets a caller with good basic credentials in and refuses one without;
 * SAML 1.1 artifacts are resolved at a local artifact responder and accepted or refused.
 */
public class WSServerTest {
	/**
	 * The service interface the client proxies are built from.
	 */
	public interface WhoAmI {
		String whoAmI();
	}

	/** Answers with the user the interceptor put into the HTTP session. */
	public static class WhoAmIService implements WhoAmI {
		/**
		 * Reads the user that the interceptor stored in the HTTP session under SESSION_USER, so
		 * the answer shows who was let in.
		 */
		public String whoAmI() {
			return (String) ThreadContext.getHttpRequest().getSession().getAttribute(ISamlConstants.SESSION_USER);
		}
	}

	@ClassRule
	public static final SoapEndpoint endpoint = new SoapEndpoint();
	/**
	 * Started in start and stopped in stop.
	 */
	private static HttpServer artifactResponder;
	private static String basicUrl;
	private static String samlUrl;
	/**
	 * Kept so a test can switch allowBasic on the SAML service.
	 */
	private static ServiceContext samlContext;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, read back when the SAML endpoint URL is
		// built.
		artifactResponder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		artifactResponder.createContext("/saml", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// ART-GOOD and ART-EXPIRED both get an assertion for uid=alice, and any other artifact
			// gets a response with no assertion; the expired one's validity window closed long
			// ago, while the other's runs far into the future.
			boolean expired = request.contains(">ART-EXPIRED<");
			byte[] answer = samlResponse(request.contains(">ART-GOOD<") || expired ? "uid=alice" : null,
					"<saml:Conditions NotBefore=\"2020-01-01T00:00:00Z\" NotOnOrAfter=\"" + (expired ? "2020-01-01T00:05:00Z" : "2100-01-01T00:00:00Z") + "\"/>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml");
			// The length sent is the byte count of the UTF-8 answer, not its character count.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		artifactResponder.start();

		// The artifact factory starts with alice and ART-GOOD, the setup the SAML tests restore
		// after changing it.
		WSClientConfig config = new WSClientConfig(new AuthCredentials("", ""), new TestArtifactFactory("alice", "ART-GOOD"));
		// Basic credentials are checked by the endpoint's test realm.
		config.setBasicAuthValidatorClassName(SoapEndpoint.TestRealm.class.getName());
		config.setSamlSecurityEndpoint("http://127.0.0.1:" + artifactResponder.getAddress().getPort() + "/saml");
		WSClient.init(config);

		ServiceContext basicContext = new ServiceContext();
		// Only the basic service gets the endpoint's HTTP context; the SAML one below does not.
		WSServer.attachDefaultAuthInterceptor(basicContext, endpoint.getHttpContext());
		basicUrl = endpoint.publish("basic/whoami", new WhoAmIService(), basicContext);
		samlContext = new ServiceContext();
		WSServer.attachDefaultAuthInterceptor(samlContext);
		samlUrl = endpoint.publish("saml/whoami", new WhoAmIService(), samlContext);
	}

	@AfterClass
	public static void stop() throws Exception {
		artifactResponder.stop(0);
	}

	/** A SAML 1.1 response in a SOAP envelope, with an authentication assertion (and its conditions) for the user if one is given. */
	private static String samlResponse(String user, String conditions) {
		// With no user the assertion is an empty string, so the response reports Success but
		// carries no assertion.
		String assertion = user == null ? "" : "<saml:Assertion MajorVersion=\"1\" MinorVersion=\"1\" AssertionID=\"a1\" Issuer=\"test\""
				+ " IssueInstant=\"2026-01-01T00:00:00Z\">" + conditions + "<saml:AuthenticationStatement AuthenticationMethod=\"urn:oasis:names:tc:SAML:1.0:am:password\""
				+ " AuthenticationInstant=\"2026-01-01T00:00:00Z\"><saml:Subject><saml:NameIdentifier>" + user
				+ "</saml:NameIdentifier></saml:Subject></saml:AuthenticationStatement></saml:Assertion>";
		return "<soap11:Envelope xmlns:soap11=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap11:Body>"
				+ "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\""
				+ " MajorVersion=\"1\" MinorVersion=\"1\" ResponseID=\"r1\" IssueInstant=\"2026-01-01T00:00:00Z\">"
				+ "<samlp:Status><samlp:StatusCode Value=\"samlp:Success\"/></samlp:Status>" + assertion
				+ "</samlp:Response></soap11:Body></soap11:Envelope>";
	}

	/**
	 * The WSDL is fetched from the service URL with ?wsdl appended.
	 */
	private static WhoAmI proxy(String url, AuthCredentials credentials) {
		return (WhoAmI) WSClient.getProxy(WhoAmI.class, url + "?wsdl", url, false, true, credentials);
	}

	@Test
	public void basicCallerIsLetInAndAnonymousRefused() throws Exception {
		// The password is passed in encrypted form, through CipherUtil.
		WhoAmI alice = proxy(basicUrl, new AuthCredentials("alice", CipherUtil.encrypt("secret")));
		assertEquals("alice", alice.whoAmI());
		// The second call must also report alice.
		assertEquals("the session cookie carries the login", "alice", alice.whoAmI());
		try {
			// METHOD_NONE sends no credentials, and the refusal arrives as a SecurityException.
			proxy(basicUrl, new AuthCredentials(AuthCredentials.METHOD_NONE)).whoAmI();
			fail("anonymous caller let in");
		} catch (SecurityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	@Test
	public void anonymousCallerIsRefusedWhereBasicIsAllowedWithoutALogin() throws Exception {
		// Even with basic allowed on the SAML service, a caller with no credentials must be
		// refused, and the message must contain WSC.002.0002.
		WSServer.setAllowBasic(samlContext, true);
		try {
			proxy(samlUrl, new AuthCredentials(AuthCredentials.METHOD_NONE)).whoAmI();
			fail("anonymous caller let in");
		} catch (WrappedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WSC.002.0002"));
		} finally {
			WSServer.setAllowBasic(samlContext, false);
		}
	}

	@Test
	public void samlArtifactIsResolvedOrRefused() throws Exception {
		// The user comes back as the NameIdentifier text, uid=alice.
		assertEquals("uid=alice", proxy(samlUrl, new AuthCredentials(AuthCredentials.METHOD_SAML)).whoAmI());
		// The responder sends no assertion for ART-UNKNOWN, so the call must fail with
		// WSC.002.0010 in the message.
		WSClient.getClientConfig().setArtifactFactory(new TestArtifactFactory("mallory", "ART-UNKNOWN"));
		try {
			proxy(samlUrl, new AuthCredentials(AuthCredentials.METHOD_SAML)).whoAmI();
			fail("unknown artifact let in");
		} catch (WrappedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WSC.002.0010"));
		} finally {
			WSClient.getClientConfig().setArtifactFactory(new TestArtifactFactory("alice", "ART-GOOD"));
		}
		// The responder's assertion for ART-EXPIRED is past its validity window, so the call must
		// fail with WSC.002.0011 in the message.
		WSClient.getClientConfig().setArtifactFactory(new TestArtifactFactory("carol", "ART-EXPIRED"));
		try {
			proxy(samlUrl, new AuthCredentials(AuthCredentials.METHOD_SAML)).whoAmI();
			fail("expired assertion let in");
		} catch (WrappedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("WSC.002.0011"));
		} finally {
			WSClient.getClientConfig().setArtifactFactory(new TestArtifactFactory("alice", "ART-GOOD"));
		}
	}
}
