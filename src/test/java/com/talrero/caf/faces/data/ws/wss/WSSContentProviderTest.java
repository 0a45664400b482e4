/*
 * Publishes a guarded SOAP service on a local endpoint and calls it through WSSContentProvider
 * with a hand-written Axis2 stub, checking the returned rows and that the HTTP session carries
 * over between calls. Before the tests run, a minimal axis2.xml is written to a temporary file,
 * and the configuration context built from it is handed to WSSContentProvider.init. The service
 * counts calls in its HTTP session and tags each name with that count. The second refresh
 * therefore returns #2 only if the provider sent back the session cookie from the first.
 */
package com.talrero.caf.faces.data.ws.wss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.faces.data.object.MapContentProvider;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.SoapEndpoint;

import electric.glue.context.ThreadContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The Axis2 content provider calls a SOAP service on 127.0.0.1 through a client stub, returns
 * the service's result rows and keeps the server's session cookie for the next call.
 */
public class WSSContentProviderTest {
	/** Answers the names of the query, each with the number of calls its HTTP session has made. */
	public static class NamesService {
		public String[] split(String query) {
			// ThreadContext gives the HTTP request of the current call; getSession creates a
			// session on the first call, which makes the server send a JSESSIONID cookie.
			HttpSession session = ThreadContext.getHttpRequest().getSession();
			Integer calls = (Integer) session.getAttribute("calls");
			// The count is 1 on a session's first call and rises by one on each later call in the
			// same session: ann,bob on the second call gives ann#2 and bob#2.
			calls = (calls == null) ? 1 : calls + 1;
			session.setAttribute("calls", calls);
			String[] names = query.split(",");
			for (int i = 0; i < names.length; i++) {
				names[i] = names[i] + "#" + calls;
			}
			return names;
		}
	}

	/** A client stub as generated for the service: split(String) on an Axis2 service client. */
	public static class NamesStub extends Stub {
		public NamesStub(ConfigurationContext context, String endpoint) throws AxisFault {
			// With a null service, the ServiceClient builds an anonymous one; the constructor then
			// sets the target endpoint and SOAP 1.1 on its options.
			_serviceClient = new ServiceClient(context, null);
			_serviceClient.getOptions().setTo(new EndpointReference(endpoint));
			_serviceClient.getOptions().setSoapVersionURI(SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI);
		}

		public String[] split(String query) throws java.rmi.RemoteException {
			OMFactory factory = OMAbstractFactory.getOMFactory();
			// The request body is <n:split xmlns:n="urn:names"><arg0>query</arg0></n:split>, with
			// arg0 in no namespace.
			OMElement call = factory.createOMElement("split", factory.createOMNamespace("urn:names", "n"));
			OMElement arg = factory.createOMElement("arg0", null);
			arg.setText(query);
			call.addChild(arg);
			// The SOAP action is set on the client's options before sendReceive, which sends what
			// those options hold.
			_serviceClient.getOptions().setAction("split");
			OMElement answer = _serviceClient.sendReceive(call);
			List<String> names = new ArrayList<String>();
			// Each child of the answer's return element is one name, taken in document order; if
			// the answer has no return element, getFirstChildWithName gives null and this line
			// throws.
			for (Iterator<?> items = answer.getFirstChildWithName(new QName("return")).getChildElements(); items.hasNext();) {
				names.add(((OMElement) items.next()).getText());
			}
			return names.toArray(new String[names.size()]);
		}
	}

	/**
	 * Shared by the in and in-fault flows: the Transport phase, then Dispatch run by Axis2's
	 * DispatchPhase class.
	 */
	private static final String DISPATCH = "<phase name=\"Transport\"/><phase name=\"Dispatch\" class=\"org.apache.axis2.engine.DispatchPhase\"/>";

	/** The plainest Axis2 client configuration: the commons HTTP transport and the phases Axis2 requires. */
	private static final String AXIS2_XML = "<axisconfig name=\"AxisJava2.0\">"
			+ "<transportSender name=\"http\" class=\"org.apache.axis2.transport.http.CommonsHTTPTransportSender\">"
			+ "<parameter name=\"PROTOCOL\">HTTP/1.1</parameter></transportSender>"
			+ "<phaseOrder type=\"InFlow\">" + DISPATCH + "</phaseOrder><phaseOrder type=\"OutFlow\"><phase name=\"MessageOut\"/></phaseOrder>"
			+ "<phaseOrder type=\"InFaultFlow\">" + DISPATCH + "</phaseOrder><phaseOrder type=\"OutFaultFlow\"><phase name=\"MessageOut\"/></phaseOrder>"
			+ "</axisconfig>";

	/**
	 * A class rule, so the endpoint exists once for the whole class before start publishes the
	 * service on it.
	 */
	@ClassRule
	public static final SoapEndpoint endpoint = new SoapEndpoint();
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		// The context factory reads axis2.xml from a path, so the configuration is written to a
		// temporary file that is deleted when the JVM exits.
		File axis2Xml = File.createTempFile("axis2", ".xml");
		axis2Xml.deleteOnExit();
		Files.write(axis2Xml.toPath(), AXIS2_XML.getBytes(StandardCharsets.UTF_8));
		// With a null repository, the given axis2.xml alone configures the client.
		WSSContentProvider.init(ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, axis2Xml.getPath()));
		url = endpoint.publishGuarded("names", new NamesService());
	}

	@Test
	public void serviceResultComesBackAsRowsInOneSession() throws Exception {
		// The stub class and its split method are found by name, and query names the argument
		// taken from the parameters provider below.
		WSSContentProvider provider = new WSSContentProvider(NamesStub.class, "split", new String[] { "query" });
		provider.setEndpointAddress(url);
		provider.setValue("parameters", new MapContentProvider(Collections.singletonMap("query", "ann,bob")));
		// the service is guarded: the credentials set before the first call are sent
		provider.setAuthCredentials(new AuthCredentials("alice", CipherUtil.encrypt("secret")));
		provider.refresh();
		assertArrayEquals(new String[] { "ann#1", "bob#1" }, (String[]) provider.getValue("result"));
		// After the first call, the provider's session must hold the JSESSIONID cookie the
		// service's getSession caused.
		assertTrue(provider.getSession().getSessionCookieMap().containsKey("JSESSIONID"));

		// A second refresh on the same provider sends that cookie back, so the service's counter
		// reads 2.
		provider.refresh();
		assertEquals("the session cookie went back", "ann#2", ((String[]) provider.getValue("result"))[0]);
	}
}
