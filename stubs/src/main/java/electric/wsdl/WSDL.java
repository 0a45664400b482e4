// Stand-in for the SOAP stack's electric.wsdl.WSDL: a loaded WSDL document and its service ports.
package electric.wsdl;

import electric.soap.wsdl.SOAPPort;
import electric.util.XURL;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDL
{
	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	private static final String SOAP_BINDING_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

	private final List<Port> ports = new ArrayList<Port>();

	public WSDL( Document document ) throws MalformedURLException
	{
		NodeList portNodes = document.getElementsByTagNameNS( WSDL_NS, "port" );
		for( int i = 0; i < portNodes.getLength(); i++ )
		{
			Element port = (Element)portNodes.item( i );
			for( Node child = port.getFirstChild(); child != null; child = child.getNextSibling() )
			{
				if( child instanceof Element && "address".equals( child.getLocalName() ) )
				{
					XURL location = new XURL( ((Element)child).getAttribute( "location" ) );
					if( SOAP_BINDING_NS.equals( child.getNamespaceURI() ) )
						ports.add( new SOAPPort( location ) );
					else
						ports.add( new Port( location ) );
				}
			}
		}
	}

	/** The ports that are instances of the given port class. */
	public Port[] getPorts( Class<?> portClass )
	{
		List<Port> matching = new ArrayList<Port>();
		for( Port port : ports )
			if( portClass.isInstance( port ) )
				matching.add( port );
		return matching.toArray( new Port[matching.size()] );
	}
}
