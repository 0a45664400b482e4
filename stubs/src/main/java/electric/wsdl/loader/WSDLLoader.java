// Stand-in for the SOAP stack's electric.wsdl.loader.WSDLLoader: loads WSDL documents by URL and keeps them cached.
package electric.wsdl.loader;

import electric.registry.RegistryException;
import electric.util.Context;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WSDLLoader
{
	private static final Map<String, WSDL> cache = new HashMap<String, WSDL>();

	/**
	 * The WSDL at the URL (any URL the JDK opens, or classpath:path on the context class loader).
	 */
	public static WSDL getWSDL( String url, Context context ) throws RegistryException
	{
		synchronized( cache )
		{
			WSDL wsdl = cache.get( url );
			if( wsdl != null )
				return wsdl;
		}
		try( InputStream in = open( url ) )
		{
			WSDL wsdl = new WSDL( DomUtils.parse( in ) );
			synchronized( cache )
			{
				cache.put( url, wsdl );
			}
			return wsdl;
		}
		catch( RegistryException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new RegistryException( "could not load WSDL " + url + ": " + e, e );
		}
	}

	private static InputStream open( String url ) throws Exception
	{
		if( url == null )
			throw new RegistryException( "no WSDL URL" );
		if( url.startsWith( "classpath:" ) )
		{
			String path = url.substring( "classpath:".length() );
			while( path.startsWith( "/" ) )
				path = path.substring( 1 );
			InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream( path );
			if( in == null )
				throw new RegistryException( "no such resource: " + url );
			return in;
		}
		return new URL( url ).openStream();
	}

	public static void clearCache()
	{
		synchronized( cache )
		{
			cache.clear();
		}
	}

	/** @return true if the URL's WSDL was cached */
	public static boolean removeFromCache( String url )
	{
		synchronized( cache )
		{
			return cache.remove( url ) != null;
		}
	}
}
