// Stand-in for the SOAP stack's electric.http.cookies.ClientCookie: a cookie a client holds and sends back.
package electric.http.cookies;

import java.io.Serializable;

public class ClientCookie implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public ClientCookie( String name, String value )
	{
		this.name = name;
		this.value = value;
	}

	/** Reads the name and value of a Set-Cookie header, e.g. "JSESSIONID=ab; Path=/"; null if it has none. */
	public static ClientCookie parse( String setCookie )
	{
		if( setCookie == null )
			return null;
		String pair = setCookie.split( ";", 2 )[0].trim();
		int eq = pair.indexOf( '=' );
		if( eq <= 0 )
			return null;
		return new ClientCookie( pair.substring( 0, eq ).trim(), pair.substring( eq + 1 ).trim() );
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public String toString()
	{
		return name + "=" + value;
	}
}
