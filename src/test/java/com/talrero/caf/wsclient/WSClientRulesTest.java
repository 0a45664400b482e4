/*
 * Checks three helpers the web service client depends on, each called directly without a server.
 * XSDDateFormatMWS formats dates in GMT and parses several offsets and precisions.
 * WSClientUtil.processURL turns a classpath WSDL into a file URL that can be opened.
 * SamlFailedAuthCallback decides whether failed SAML credentials are returned for another try.
 */
package com.talrero.caf.wsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.portalclient.system.system.IsystemPortType;
import com.talrero.caf.wsclient.saml.SamlFailedAuthCallback;
import com.talrero.caf.wsclient.util.WSClientUtil;
import com.talrero.caf.wsclient.util.XSDDateFormatMWS;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

/**
 * The rules the web service client rests on: XSD dates, classpath WSDLs extracted for the binding,
 * and the SAML retry decision.
 */
public class WSClientRulesTest {
	@Test
	public void xsdDatesAreGmtAndReadAnyOffsetOrPrecision() {
		XSDDateFormatMWS format = new XSDDateFormatMWS();
		// The assertions expect this instant to be 2003-10-07T21:05:00.456 GMT, so the +02:00
		// input at 23:05 local time must parse to the same moment once its offset is applied.
		long instant = 1065560700456L;
		assertEquals("2003-10-07T21:05:00.456Z", format.format(new Date(instant)));
		assertEquals(instant, format.parse("2003-10-07T23:05:00.456+02:00").getTime());
		assertEquals("digits past milliseconds are dropped", instant, format.parse("2003-10-07T21:05:00.456789Z").getTime());
		// The space-separated form with no fraction is read as GMT with zero milliseconds, hence
		// instant - 456.
		assertEquals(instant - 456, format.parse("2003-10-07 21:05:00").getTime());
		// A one-digit fraction does not become 400 ms. The expected value has zero milliseconds,
		// while the +02:00 offset still moves 23:05 back to 21:05 GMT.
		assertEquals("a short fraction is dropped, its zone kept", instant - 456, format.parse("2003-10-07T23:05:00.4+02:00").getTime());
		// Text that is not a date gives null rather than an exception.
		assertNull(format.parse("yesterday"));
	}

	@Test
	public void classpathWsdlIsExtractedToAFileTheBindingReads() throws Exception {
		String url = WSClientUtil.processURL("classpath:/com/talrero/caf/portalclient/system/system/wsdl/system.wsdl", IsystemPortType.class);
		assertTrue(url, url.startsWith("file:/") && !url.startsWith("file://"));
		try (InputStream in = new URL(url).openStream()) {
			// The extracted copy still holds the service address written in the classpath WSDL.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("http://localhost/services/bizPolicy/system"));
		}
	}

	@Test
	public void samlCredentialsAreRetriedOnAccessDeniedOnly() {
		SamlFailedAuthCallback callback = new SamlFailedAuthCallback();
		AuthCredentials saml = new AuthCredentials(AuthCredentials.METHOD_SAML);
		// A 401 SecurityException on SAML credentials gives back the same credentials object,
		// which is the signal to retry with them.
		assertSame(saml, callback.onFailedAuth(saml, "http://127.0.0.1/x", new SecurityException("HTTP 401")));
		// A message reading "Access Denied" also counts, even on a plain Exception.
		assertSame(saml, callback.onFailedAuth(saml, "http://127.0.0.1/x", new Exception("Access Denied")));
		// A refused connection gives null, so there is no retry.
		assertNull(callback.onFailedAuth(saml, "http://127.0.0.1/x", new ConnectException("refused")));
		// Basic credentials get null here even on a 401.
		assertNull(callback.onFailedAuth(new AuthCredentials("u", "p"), "http://127.0.0.1/x", new SecurityException("HTTP 401")));
	}
}
