// Stand-in for the SOAP stack's electric.xml.dom.DomUtils: DOM helpers on the JDK's XML classes.
package electric.xml.dom;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class DomUtils
{
	/** A new empty namespace-aware document. */
	public static Document newDocument()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware( true );
			return factory.newDocumentBuilder().newDocument();
		}
		catch( ParserConfigurationException e )
		{
			throw new IllegalStateException( e );
		}
	}

	/** Reads a namespace-aware document; a document with a DOCTYPE is refused. */
	public static Document parse( InputStream in ) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware( true );
		factory.setExpandEntityReferences( false );
		factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		return factory.newDocumentBuilder().parse( in );
	}
}
