// Stand-in for the SOAP stack's electric.glue.context.ThreadContext: the HTTP request a service call runs for.
package electric.glue.context;

import javax.servlet.http.HttpServletRequest;

public class ThreadContext
{
	private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();

	/** The request being served on this thread, null outside a call. */
	public static HttpServletRequest getHttpRequest()
	{
		return request.get();
	}

	public static void setHttpRequest( HttpServletRequest httpRequest )
	{
		if( httpRequest == null )
			request.remove();
		else
			request.set( httpRequest );
	}
}
