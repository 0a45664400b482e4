package com.talrero.caf.wsserver.auth.saml;

import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.logging.LogHandler;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml1.core.Assertion;
import org.opensaml.saml1.core.AssertionArtifact;
import org.opensaml.saml1.core.AuthenticationStatement;
import org.opensaml.saml1.core.Conditions;
import org.opensaml.saml1.core.NameIdentifier;
import org.opensaml.saml1.core.Request;
import org.opensaml.saml1.core.Response;
import org.opensaml.saml1.core.Statement;
import org.opensaml.ws.soap.client.BasicSOAPMessageContext;
import org.opensaml.ws.soap.client.SOAPClient;
import org.opensaml.ws.soap.client.http.HttpClientBuilder;
import org.opensaml.ws.soap.client.http.HttpSOAPClient;
import org.opensaml.ws.soap.client.http.HttpSOAPRequestParameters;
import org.opensaml.ws.soap.common.SOAPException;
import org.opensaml.ws.soap.soap11.Body;
import org.opensaml.ws.soap.soap11.Envelope;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * This is the utility class for retrieving and extracting the user information
 * from the Security Provider
 * 
 */
public class SamlUtils implements ISamlConstants {

	/** Constants */
	private static final String SOAP_ACTION_HEADER_VALUE = "http://www.oasis-open.org/committees/security";
	protected static int requestID = 1;
	
	private static final String													MODULE_NAME							= SamlUtils.class.getName();


	/**
	 * Returns the user DN from the given assertion.
	 * 
	 * @param samlAssertion
	 * @return user DN
	 * @throws Exception
	 */
	public static String verifyAssertion(Assertion samlAssertion) {
		LogHandler.logDebug(MODULE_NAME, "SAMLAssertion: " + samlAssertion);
		if (samlAssertion == null) {
			throw new SAMLAssertionNotValidException(
					WSClientException.getDefaultResourceBundle(),
					"WSC.002.0010");
		}

		if (samlAssertion.getID() == null) {
			throw new SAMLAssertionNotValidException(
					WSClientException.getDefaultResourceBundle(),
					"WSC.002.0013");
		}

		Conditions conditions = samlAssertion.getConditions();
		if (conditions != null && ((conditions.getNotBefore() != null && conditions.getNotBefore().isAfterNow())
				|| (conditions.getNotOnOrAfter() != null && !conditions.getNotOnOrAfter().isAfterNow()))) {
			throw new SAMLAssertionNotValidException(
					WSClientException.getDefaultResourceBundle(),
					"WSC.002.0011");
		}

		AuthenticationStatement samlStatement = getAuthStatement(samlAssertion);

		if (samlStatement == null) {
			throw new SAMLAssertionNotValidException(
					WSClientException.getDefaultResourceBundle(),
					"WSC.002.0012");
		}
		LogHandler.logDebug(MODULE_NAME, "SAMLAuthenticationStatement: " + samlStatement);
		NameIdentifier nameId = samlStatement.getSubject().getNameIdentifier();
		LogHandler.logDebug(MODULE_NAME, "SAMLNameIdentifier: " + nameId);

		String userDN = nameId.getNameIdentifier();
		if (userDN == null) {
			// TODO: Need to check .how to get actual user DN from
			// SAML Response?
			throw new SAMLAssertionNotValidException(
					WSClientException.getDefaultResourceBundle(),
					"WSC.002.0009");
		}

		return userDN;
	}

	/**
	 * Returns SAML assertion from given security provider end point and SAML
	 * Artifact.
	 * 
	 * @param securityProviderEndpoint
	 * @param samlArtifact
	 * @return Assertion
	 */
	public static Assertion getSamlAssertion(String securityProviderEndpoint, String samlArtifact) {
		Response samlResponse = getSamlResponse(securityProviderEndpoint, samlArtifact);
		return getSamlAssertion(samlResponse);
	}

	/**
	 * Returns SAML Assertion from a given SAML response.
	 * 
	 * @param samlResponse
	 * @return Assertion
	 */
	public static Assertion getSamlAssertion(Response samlResponse) {
		Assertion samlAssertion = null;
		if (samlResponse != null) {
			List<Assertion> assertions = samlResponse.getAssertions();
			if ((assertions != null) && (assertions.size() > 0)) {
				samlAssertion = assertions.get(0);
			}
		}
		return samlAssertion;
	}

	/**
	 * Returns SAML Response from security provider end point and the SAML
	 * Artifact.
	 * 
	 * @param securityProviderEndpoint
	 * @param samlArtifactString
	 * @return Response
	 */
	public static Response getSamlResponse(String securityProviderEndpoint, String samlArtifactString) {

		try {
			// Bootstrap the OpenSAML library.
			DefaultBootstrap.bootstrap();
			
			// Build up an <samlp:Request> artifact resolve request, and the SOAP
			// Envelope containing it.
			Request samlRequest = buildSAML1ArtifactResolve(samlArtifactString);
			Envelope envelope = buildSOAP11Envelope(samlRequest);

			// Build up the SOAP context and send the message
			BasicSOAPMessageContext soapContext = new BasicSOAPMessageContext();
			// This sets the envelope as the outbound message.
			soapContext.setOutboundMessage(envelope);
			// This sets SOAP-specific parameters - in this example, the only
			// parameter used is the SOAP Action header in the HTTP request.
			SOAPClient.SOAPRequestParameters requestParameters = new HttpSOAPRequestParameters(SOAP_ACTION_HEADER_VALUE);
			soapContext.setSOAPRequestParameters(requestParameters);

			// Construct the parser pool and the HttpClient
			BasicParserPool parserPool = new BasicParserPool();
			parserPool.setNamespaceAware(true);

			HttpClientBuilder clientBuilder = new HttpClientBuilder();
			HttpSOAPClient soapClient = new HttpSOAPClient(clientBuilder.buildClient(), parserPool);

			try {
				soapClient.send(securityProviderEndpoint, soapContext);
			} catch (SOAPException ex) {
				LogHandler.logException(MODULE_NAME, "SOAP Exception: " + ex.getMessage(), ex);
			} catch (SecurityException ex) {
				LogHandler.logException(MODULE_NAME, "Security Exception: " + ex.getMessage(), ex);
			}

			Envelope soapResponse = (Envelope) soapContext.getInboundMessage();
			if (soapResponse == null) {
				LogHandler.logError(MODULE_NAME, "No SOAP response");
				return null;
			}

			List<XMLObject> response = soapResponse.getBody().getUnknownXMLObjects();

			LogHandler.logDebug(MODULE_NAME, "SOAP Response was:");
			LogHandler.logDebug(MODULE_NAME, printSoapResponse(soapResponse));

			Iterator iterator = response.iterator();
			XMLObject resp;
			// There should generally be only one object within the SOAP Body of
			// a
			// response.
			// However, may want to expand this to discern different
			// <samlp:Response>
			// style responses
			while (iterator.hasNext()) {
				resp = (XMLObject) iterator.next();
				if (resp instanceof Response) {
					return (Response) resp;
				}
			}

			LogHandler.logDebug(MODULE_NAME, "Could not find a response message");

		} catch (Throwable t) {
			LogHandler.logException(MODULE_NAME, "SAMLResponse Exception: " + t.getMessage(), t);
			throw new SAMLBindException(t);
		}

		return null;
	}

	private static String printSoapResponse(Envelope envelope) {
		Element envelopeElem = marshallSamlObject(envelope);
		return (envelopeElem != null ? XMLHelper.prettyPrintXML(envelopeElem) : "");
	}

	/**
	 * Returns the login user name from the given assertion.
	 * 
	 * @param samlAssertion
	 * @return login name
	 * @throws Exception
	 */
	public static String getLoginName(Assertion samlAssertion) throws Exception {
		String loginName = null;
		AuthenticationStatement samlStatement = getAuthStatement(samlAssertion);

		if (samlStatement != null) {
			loginName = samlStatement.getSubject().getNameIdentifier().getNameIdentifier();
		}

		if (loginName == null) {
			throw new Exception("Failed to extract user from SAML assertion");
		}

		return loginName;
	}

	/**
	 * Returns SAML Authentication Statement from the given SAML assertion.
	 * 
	 * @param samlAssertion
	 * @return samlStatement
	 */
	private static AuthenticationStatement getAuthStatement(Assertion samlAssertion) {
		AuthenticationStatement samlStatement = null;
		List<Statement> statements = samlAssertion.getStatements();
		if ((statements != null) && (statements.size() > 0)) {
			for (Statement statement : statements) {
				if (statement instanceof AuthenticationStatement) {
					samlStatement = (AuthenticationStatement) statement;
					break;
				}
			}
		}
		return samlStatement;
	}

	public static void displayAssertion(PrintWriter outWriter, Assertion samlAssertion) throws Exception {
		AuthenticationStatement samlStatement = getAuthStatement(samlAssertion);
		if (samlStatement != null) {
			outWriter.println("Valid Assertion::\n\t" + "Login m_name: "
					+ samlStatement.getSubject().getNameIdentifier().getNameIdentifier());
			outWriter.println("\n\t" + "Authentication Method: " + samlStatement.getAuthenticationMethod());
		}
	}

	/**
	 * Build up an SAML 1.0 Artifact Resolve protocol request.
	 * 
	 * @param base64Artifact
	 * @return The Artifact Resolve request *
	 */
	private static Request buildSAML1ArtifactResolve(String base64Artifact) {
		// Build XML objects from the OpenSAML default XMLObjectBuilderFactory
		// object
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();

		// Build the <samlp:Request> object
		Request request = (Request) bf.getBuilder(Request.DEFAULT_ELEMENT_NAME)
				.buildObject(Request.DEFAULT_ELEMENT_NAME);

		// Build the <samlp:AssertionArtifact> object, and set the value of the
		// artifact
		AssertionArtifact assertionArtifact = (AssertionArtifact) bf.getBuilder(
				AssertionArtifact.DEFAULT_ELEMENT_NAME).buildObject(AssertionArtifact.DEFAULT_ELEMENT_NAME);
		assertionArtifact.setAssertionArtifact(base64Artifact);

		// Put <samlp:Request>, <samlp:AssertionArtifact> together
		request.getAssertionArtifacts().add(assertionArtifact);

		// Fill in values for the request's attributes
		request.setID("Request" + Integer.toString(requestID++));
		request.setVersion(SAMLVersion.VERSION_10);
		request.setIssueInstant(new DateTime());

		return request;
	}

	/**
	 * Construct a SOAP 1.1 <soap:Envelope>, with the passed XMLObject as the
	 * contents.
	 * 
	 * @param payload
	 *            object to embed in <soap:Body> *
	 */
	private static Envelope buildSOAP11Envelope(XMLObject payload) {

		// Build the outer <soap:Envelope>
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		Envelope envelope = (Envelope) bf.getBuilder(Envelope.DEFAULT_ELEMENT_NAME).buildObject(
				Envelope.DEFAULT_ELEMENT_NAME);

		// Create the <soap:Body>
		Body body = (Body) bf.getBuilder(Body.DEFAULT_ELEMENT_NAME).buildObject(Body.DEFAULT_ELEMENT_NAME);
		body.getUnknownXMLObjects().add(payload);
		envelope.setBody(body);

		return envelope;
	}

	/**
	 * Return the XMLObject from a DOM object.
	 */
	public static XMLObject unmarshallElement(Element samlElement) {

		try {
			Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(samlElement);
			if (unmarshaller == null) {
				LogHandler.logDebug(MODULE_NAME, "Unable to create unmarshaller");
				return null;
			}
			return unmarshaller.unmarshall(samlElement);
		} catch (UnmarshallingException ex) {
			LogHandler.logException(MODULE_NAME, "Unmarshalling failed when parsing element file " + samlElement, ex);
			return null;
		}
	}

	/**
	 * Marshall the given XMLObject.
	 */
	public static Element marshallSamlObject(XMLObject samlObject) {
		try {
			Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(samlObject);
			if (marshaller == null) {
				LogHandler.logDebug(MODULE_NAME, "Unable to create marshaller");
				return null;
			}
			return marshaller.marshall(samlObject);
		} catch (MarshallingException ex) {
			LogHandler.logException(MODULE_NAME, "Marshalling failed for " + samlObject, ex);
			return null;
		}
	}
}
