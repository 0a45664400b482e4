// Stand-in for the SOAP stack's electric.glue.context.ServiceContext: settings of one published service (interceptors, guards).
package electric.glue.context;

import electric.security.guards.Authenticate;
import electric.soap.ISOAPInterceptor;
import electric.util.Context;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceContext extends Context
{
	private final List<ISOAPInterceptor> inboundRequestInterceptors = new CopyOnWriteArrayList<ISOAPInterceptor>();
	private final List<Authenticate> guards = new CopyOnWriteArrayList<Authenticate>();

	public void addInboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
	{
		inboundRequestInterceptors.add( interceptor );
	}

	public Enumeration<ISOAPInterceptor> getInboundSoapRequestInterceptors()
	{
		return new Vector<ISOAPInterceptor>( inboundRequestInterceptors ).elements();
	}

	/** A guard every request must pass before the service sees it. */
	public void addGuard( Authenticate guard )
	{
		guards.add( guard );
	}

	public List<Authenticate> getGuards()
	{
		return guards;
	}
}
