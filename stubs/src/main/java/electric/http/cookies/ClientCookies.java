// Stand-in for the SOAP stack's electric.http.cookies.ClientCookies: the cookies a binding's context sends.
package electric.http.cookies;

import electric.util.Context;

import java.util.ArrayList;
import java.util.List;

public class ClientCookies
{
	private static final String COOKIES = "clientCookies";

	public static void addCookie( Context context, ClientCookie cookie )
	{
		context.addProperty( COOKIES, cookie );
	}

	/** The cookies added to the context. */
	public static List<ClientCookie> getCookies( Context context )
	{
		List<ClientCookie> cookies = new ArrayList<ClientCookie>();
		for( Object cookie : context.getProperties( COOKIES ) )
			cookies.add( (ClientCookie)cookie );
		return cookies;
	}

	/** Drops the cookies added to the context. */
	public static void removeCookieHolders( Context context )
	{
		context.removeProperty( COOKIES );
	}
}
