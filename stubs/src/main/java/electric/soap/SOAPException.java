// Stand-in for the SOAP stack's electric.soap.SOAPException: a SOAP fault received from (or raised for) a service.
package electric.soap;

import org.w3c.dom.Element;

public class SOAPException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final transient Element detailElement;

	public SOAPException( String faultString, Element detailElement )
	{
		super( faultString );
		this.detailElement = detailElement;
	}

	/** The fault's detail element, null if it has none. */
	public Element getDetailElement()
	{
		return detailElement;
	}
}
