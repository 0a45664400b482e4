// Stand-in for the SOAP stack's electric.http.InboundHTTPResponse: status, headers and cookies of a received HTTP response.
package electric.http;

import electric.http.cookies.ClientCookie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InboundHTTPResponse
{
	private final int status;
	private final Map<String, List<String>> headers = new TreeMap<String, List<String>>( String.CASE_INSENSITIVE_ORDER );

	public InboundHTTPResponse( int status, Map<String, List<String>> headers )
	{
		this.status = status;
		if( headers != null )
			for( Map.Entry<String, List<String>> entry : headers.entrySet() )
				if( entry.getKey() != null )
					this.headers.put( entry.getKey(), entry.getValue() );
	}

	public int getStatus()
	{
		return status;
	}

	/**
	 * The cookies the response sets.
	 * 
	 * @param path only cookies whose Path attribute is a prefix of this path, all if null
	 */
	public ClientCookie[] getCookies( String path )
	{
		List<ClientCookie> cookies = new ArrayList<ClientCookie>();
		for( String header : headers.getOrDefault( "Set-Cookie", Collections.<String>emptyList() ) )
		{
			ClientCookie cookie = ClientCookie.parse( header );
			if( cookie == null )
				continue;
			if( path != null )
			{
				String cookiePath = null;
				for( String attribute : header.split( ";" ) )
					if( attribute.trim().toLowerCase().startsWith( "path=" ) )
						cookiePath = attribute.trim().substring( 5 );
				if( cookiePath != null && !path.startsWith( cookiePath ) )
					continue;
			}
			cookies.add( cookie );
		}
		return cookies.toArray( new ClientCookie[cookies.size()] );
	}
}
