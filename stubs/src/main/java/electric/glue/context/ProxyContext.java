// Stand-in for the SOAP stack's electric.glue.context.ProxyContext: settings of a client binding (endpoint, auth, timeout, interceptors).
package electric.glue.context;

import electric.soap.ISOAPInterceptor;
import electric.util.Context;

import java.util.ArrayList;
import java.util.List;

public class ProxyContext extends Context
{
	private String endpoint;
	private int clientSocketReadTimeout;
	private String authUser;
	private String authPassword;
	private boolean basicAuth;
	private final List<ISOAPInterceptor> outboundRequestInterceptors = new ArrayList<ISOAPInterceptor>();
	private final List<ISOAPInterceptor> inboundResponseInterceptors = new ArrayList<ISOAPInterceptor>();

	/** The address calls go to, in place of the WSDL's. */
	public void setEndpoint( String endpoint )
	{
		this.endpoint = endpoint;
	}

	public String getEndpoint()
	{
		return endpoint;
	}

	/** Nothing here reads type maps: the encoding maps beans by their properties. */
	public void setMapPath( String mapPath )
	{
	}

	/** Read timeout in milliseconds; 0 waits without limit. */
	public void setClientSocketReadTimeout( int timeout )
	{
		clientSocketReadTimeout = timeout;
	}

	public int getClientSocketReadTimeout()
	{
		return clientSocketReadTimeout;
	}

	public void setAuthUser( String authUser )
	{
		this.authUser = authUser;
	}

	public String getAuthUser()
	{
		return authUser;
	}

	public void setAuthPassword( String authPassword )
	{
		this.authPassword = authPassword;
	}

	public String getAuthPassword()
	{
		return authPassword;
	}

	/** Sends the user and password as HTTP basic authentication. */
	public void setBasicAuthMethod()
	{
		basicAuth = true;
	}

	public boolean isBasicAuthMethod()
	{
		return basicAuth;
	}

	public void addOutboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
	{
		outboundRequestInterceptors.add( interceptor );
	}

	public List<ISOAPInterceptor> getOutboundSoapRequestInterceptors()
	{
		return outboundRequestInterceptors;
	}

	public void addInboundSoapResponseInterceptor( ISOAPInterceptor interceptor )
	{
		inboundResponseInterceptors.add( interceptor );
	}

	public List<ISOAPInterceptor> getInboundSoapResponseInterceptors()
	{
		return inboundResponseInterceptors;
	}
}
