// Stand-in for the SOAP stack's electric.wsdl.Port: a port of a WSDL service with its endpoint.
package electric.wsdl;

import electric.util.XURL;

public class Port
{
	private final String name;
	private final XURL endpoint;

	public Port( String name, XURL endpoint )
	{
		this.name = name;
		this.endpoint = endpoint;
	}

	public String getName()
	{
		return name;
	}

	public XURL getEndpoint()
	{
		return endpoint;
	}
}
