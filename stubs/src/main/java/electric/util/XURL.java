// Stand-in for the SOAP stack's electric.util.XURL: a URL string with its protocol.
package electric.util;

import java.net.MalformedURLException;

public class XURL
{
	private final String url;

	public XURL( String url ) throws MalformedURLException
	{
		if( url == null || url.indexOf( ':' ) <= 0 )
			throw new MalformedURLException( "no protocol: " + url );
		this.url = url;
	}

	public String getProtocol()
	{
		return getProtocol( url );
	}

	/** The part before the first colon, e.g. "http"; null without one. */
	public static String getProtocol( String url )
	{
		if( url == null )
			return null;
		int i = url.indexOf( ':' );
		return i > 0 ? url.substring( 0, i ) : null;
	}

	public String toString()
	{
		return url;
	}
}
