// Stand-in for the SOAP stack's electric.soap.SOAPMessage: a SOAP 1.1 envelope (DOM) with its MIME headers.
package electric.soap;

import electric.xml.dom.DomUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SOAPMessage
{
	public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private final Document document;
	private final Map<String, String> mimeHeaders = new LinkedHashMap<String, String>();
	private Exception exception;

	/** A new message with an empty header and body. */
	public SOAPMessage()
	{
		document = DomUtils.newDocument();
		Element envelope = document.createElementNS( ENVELOPE_NS, "soap:Envelope" );
		document.appendChild( envelope );
		envelope.appendChild( document.createElementNS( ENVELOPE_NS, "soap:Header" ) );
		envelope.appendChild( document.createElementNS( ENVELOPE_NS, "soap:Body" ) );
	}

	private SOAPMessage( Document document )
	{
		this.document = document;
	}

	/** Reads a message; fails if the document is no SOAP envelope. */
	public static SOAPMessage read( InputStream in ) throws Exception
	{
		Document document = DomUtils.parse( in );
		Element root = document.getDocumentElement();
		if( !"Envelope".equals( root.getLocalName() ) )
			throw new IllegalArgumentException( "not a SOAP envelope: " + root.getNodeName() );
		return new SOAPMessage( document );
	}

	public Document getDocument()
	{
		return document;
	}

	private Element getEnvelope()
	{
		return document.getDocumentElement();
	}

	public Element getHeader()
	{
		Element header = child( getEnvelope(), "Header" );
		if( header == null )
		{
			header = document.createElementNS( ENVELOPE_NS, "soap:Header" );
			getEnvelope().insertBefore( header, getEnvelope().getFirstChild() );
		}
		return header;
	}

	public Element getBody()
	{
		return child( getEnvelope(), "Body" );
	}

	/** The first element of the body, null if the body is empty. */
	public Element getBodyElement()
	{
		Element body = getBody();
		return body == null ? null : firstElement( body );
	}

	/** The first header element with the local name, null if there is none. */
	public Element getHeaderElement( String name )
	{
		Element header = child( getEnvelope(), "Header" );
		return header == null ? null : child( header, name );
	}

	/** Adds a copy of the element to the header. */
	public void addHeaderElement( Element element )
	{
		getHeader().appendChild( document.importNode( element, true ) );
	}

	/** A MIME (HTTP) header sent with the message. */
	public void addMIMEHeader( String name, String value )
	{
		mimeHeaders.put( name, value );
	}

	public Map<String, String> getMIMEHeaders()
	{
		return mimeHeaders;
	}

	/** Marks the message as failed; the pipeline answers with a fault instead of processing it. */
	public void setException( Exception exception )
	{
		this.exception = exception;
	}

	public Exception getException()
	{
		return exception;
	}

	public void write( OutputStream out ) throws Exception
	{
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty( OutputKeys.ENCODING, "UTF-8" );
		transformer.transform( new DOMSource( document ), new StreamResult( out ) );
	}

	public String toString()
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			write( out );
			return new String( out.toByteArray(), StandardCharsets.UTF_8 );
		}
		catch( Exception e )
		{
			return super.toString();
		}
	}

	static Element child( Element parent, String localName )
	{
		for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() )
			if( node instanceof Element && localName.equals( node.getLocalName() ) )
				return (Element)node;
		return null;
	}

	static Element firstElement( Element parent )
	{
		for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() )
			if( node instanceof Element )
				return (Element)node;
		return null;
	}
}
