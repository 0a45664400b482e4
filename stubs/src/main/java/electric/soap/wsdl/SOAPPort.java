// Stand-in for the SOAP stack's electric.soap.wsdl.SOAPPort: a WSDL port bound to SOAP (soap:address).
package electric.soap.wsdl;

import electric.util.XURL;
import electric.wsdl.Port;

public class SOAPPort extends Port
{
	public SOAPPort( XURL endpoint )
	{
		super( endpoint );
	}
}
