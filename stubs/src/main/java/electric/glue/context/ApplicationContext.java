// Stand-in for the SOAP stack's electric.glue.context.ApplicationContext: the interceptors every binding and service runs.
package electric.glue.context;

import electric.soap.ISOAPInterceptor;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationContext
{
	private static final List<ISOAPInterceptor> inboundRequestInterceptors = new CopyOnWriteArrayList<ISOAPInterceptor>();
	private static final List<ISOAPInterceptor> outboundRequestInterceptors = new CopyOnWriteArrayList<ISOAPInterceptor>();

	/** Runs on every request a published service receives. */
	public static void addInboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
	{
		inboundRequestInterceptors.add( interceptor );
	}

	public static Enumeration<ISOAPInterceptor> getInboundSoapRequestInterceptors()
	{
		return new Vector<ISOAPInterceptor>( inboundRequestInterceptors ).elements();
	}

	/** Runs on every request a binding sends. */
	public static void addOutboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
	{
		outboundRequestInterceptors.add( interceptor );
	}

	public static Enumeration<ISOAPInterceptor> getOutboundSoapRequestInterceptors()
	{
		return new Vector<ISOAPInterceptor>( outboundRequestInterceptors ).elements();
	}
}
