// Stand-in for the SOAP stack's electric.security.guards.Authenticate: a service guard that admits authenticated callers only.
package electric.security.guards;

import javax.servlet.http.HttpServletRequest;

public class Authenticate
{
	/**
	 * @throws SecurityException if the request carries no authenticated user
	 */
	public void check( HttpServletRequest request ) throws SecurityException
	{
		if( request == null || request.getRemoteUser() == null )
			throw new SecurityException( "Access Denied: authentication required" );
	}
}
