// Stand-in for the SOAP stack's electric.soap.SOAPException: a SOAP fault received from (or raised for) a service.
package electric.soap;

import org.w3c.dom.Element;

public class SOAPException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String faultCode;
	private final transient Element detailElement;

	public SOAPException( String faultCode, String faultString, Element detailElement )
	{
		super( faultString );
		this.faultCode = faultCode;
		this.detailElement = detailElement;
	}

	public String getFaultCode()
	{
		return faultCode;
	}

	public String getFaultString()
	{
		return getMessage();
	}

	/** The fault's detail element, null if it has none. */
	public Element getDetailElement()
	{
		return detailElement;
	}
}
