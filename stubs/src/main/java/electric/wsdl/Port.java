// Stand-in for the SOAP stack's electric.wsdl.Port: a port of a WSDL service with its endpoint.
package electric.wsdl;

import electric.util.XURL;

public class Port
{
	private final XURL endpoint;

	public Port( XURL endpoint )
	{
		this.endpoint = endpoint;
	}

	public XURL getEndpoint()
	{
		return endpoint;
	}
}
