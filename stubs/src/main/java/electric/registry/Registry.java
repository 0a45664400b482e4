// Stand-in for the SOAP stack's electric.registry.Registry: binds client proxies to SOAP endpoints and publishes services.
package electric.registry;

import electric.glue.context.ServiceContext;
import electric.soap.SOAPProxy;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.wsdl.Port;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;
import electric.glue.context.ProxyContext;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Registry
{
	private static final Map<String, Published> published = new ConcurrentHashMap<String, Published>();

	/**
	 * A proxy implementing the interface whose calls go as SOAP requests to the context's endpoint, or else to
	 * the first SOAP port of the WSDL.
	 */
	public static Object bind( String wsdlURL, Class<?> type, Context context ) throws RegistryException
	{
		if( context == null )
			context = new Context();
		String endpoint = context instanceof ProxyContext ? ((ProxyContext)context).getEndpoint() : null;
		if( endpoint == null )
			endpoint = context.getStringProperty( "endpoint" );
		if( endpoint == null )
		{
			WSDL wsdl = WSDLLoader.getWSDL( wsdlURL, context );
			Port[] ports = wsdl.getPorts( SOAPPort.class );
			if( ports.length == 0 )
				throw new RegistryException( "no soap port found for " + wsdlURL );
			endpoint = ports[0].getEndpoint().toString();
		}
		ClassLoader loader = type.getClassLoader();
		return Proxy.newProxyInstance( loader, new Class<?>[] { type }, new SOAPProxy( type, endpoint, context ) );
	}

	/**
	 * Publishes the object under the path (e.g. "services/bizPolicy/system") for the HTTP contexts to serve.
	 */
	public static void publish( String path, Object service, ServiceContext context )
	{
		published.put( trim( path ), new Published( service, context == null ? new ServiceContext() : context ) );
	}

	/** The service published under the path, null if none. */
	public static Published getPublished( String path )
	{
		return published.get( trim( path ) );
	}

	private static String trim( String path )
	{
		while( path.startsWith( "/" ) )
			path = path.substring( 1 );
		while( path.endsWith( "/" ) )
			path = path.substring( 0, path.length() - 1 );
		return path;
	}

	/** A published service object and its context. */
	public static class Published
	{
		public final Object service;
		public final ServiceContext context;

		Published( Object service, ServiceContext context )
		{
			this.service = service;
			this.context = context;
		}
	}
}
