// Stand-in part of the SOAP stack (electric.soap): the invocation handler behind bound proxies; one SOAP 1.1 call over HTTP per method call.
package electric.soap;

import com.talrero.caf.common.FileUtil;

import electric.glue.context.ApplicationContext;
import electric.glue.context.ProxyContext;
import electric.http.InboundHTTPResponse;
import electric.http.cookies.ClientCookie;
import electric.http.cookies.ClientCookies;
import electric.util.Context;
import electric.util.WrappedException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The request body holds one element named after the method, with the arguments as arg0, arg1, ...; the
 * answer holds methodResponse with a "return" element, or a Fault. Transport failures come as
 * WrappedException around a RemoteException (java.rmi.ConnectException when nothing listens), an HTTP 401 as
 * SecurityException, a fault as SOAPException (wrapped unless the method declares it).
 */
public class SOAPProxy implements InvocationHandler
{
	public static final String NAMESPACE_PREFIX = "urn:";

	private final Class<?> type;
	private final String endpoint;
	private final Context context;

	public SOAPProxy( Class<?> type, String endpoint, Context context )
	{
		this.type = type;
		this.endpoint = endpoint;
		this.context = context;
	}

	public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
	{
		if( method.getDeclaringClass() == Object.class )
		{
			switch( method.getName() )
			{
				case "equals": return proxy == args[0];
				case "hashCode": return System.identityHashCode( proxy );
				default: return "SOAP proxy of " + type.getName() + " at " + endpoint;
			}
		}

		SOAPMessage request = new SOAPMessage();
		Element call = request.getDocument().createElementNS( NAMESPACE_PREFIX + type.getName(), "n:" + method.getName() );
		request.getBody().appendChild( call );
		for( int i = 0; args != null && i < args.length; i++ )
			SOAPEncoding.write( call, "arg" + i, args[i] );

		List<ISOAPInterceptor> outbound = new ArrayList<ISOAPInterceptor>();
		for( Enumeration<ISOAPInterceptor> e = ApplicationContext.getOutboundSoapRequestInterceptors(); e.hasMoreElements(); )
			outbound.add( e.nextElement() );
		ProxyContext proxyContext = context instanceof ProxyContext ? (ProxyContext)context : null;
		if( proxyContext != null )
			outbound.addAll( proxyContext.getOutboundSoapRequestInterceptors() );
		for( ISOAPInterceptor interceptor : outbound )
			interceptor.intercept( request, context );
		if( request.getException() != null )
			throw new WrappedException( request.getException() );

		HttpURLConnection connection;
		int status;
		byte[] body;
		try
		{
			connection = (HttpURLConnection)new URL( endpoint ).openConnection();
			connection.setRequestMethod( "POST" );
			connection.setDoOutput( true );
			connection.setUseCaches( false );
			connection.setInstanceFollowRedirects( false );
			connection.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
			connection.setRequestProperty( "SOAPAction", "\"" + method.getName() + "\"" );
			if( proxyContext != null )
			{
				int timeout = proxyContext.getClientSocketReadTimeout();
				if( timeout > 0 )
				{
					connection.setReadTimeout( timeout );
					connection.setConnectTimeout( timeout );
				}
				if( proxyContext.isBasicAuthMethod() && proxyContext.getAuthUser() != null )
				{
					String password = proxyContext.getAuthPassword() == null ? "" : proxyContext.getAuthPassword();
					String token = proxyContext.getAuthUser() + ":" + password;
					connection.setRequestProperty( "Authorization",
							"Basic " + Base64.getEncoder().encodeToString( token.getBytes( StandardCharsets.UTF_8 ) ) );
				}
			}
			StringBuilder cookies = new StringBuilder();
			for( ClientCookie cookie : ClientCookies.getCookies( context ) )
				cookies.append( cookies.length() > 0 ? "; " : "" ).append( cookie.getName() ).append( '=' ).append( cookie.getValue() );
			if( cookies.length() > 0 )
				connection.setRequestProperty( "Cookie", cookies.toString() );
			for( Map.Entry<String, String> header : request.getMIMEHeaders().entrySet() )
				connection.setRequestProperty( header.getKey(), header.getValue() );

			try( OutputStream out = connection.getOutputStream() )
			{
				request.write( out );
			}
			status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			body = in == null ? new byte[0] : FileUtil.getContentToBytes( in );
		}
		catch( java.net.ConnectException e )
		{
			throw new WrappedException( new java.rmi.ConnectException( "Connection refused: " + endpoint ) );
		}
		catch( SocketTimeoutException e )
		{
			throw new WrappedException( new RemoteException( "Read timed out: " + endpoint, e ) );
		}
		catch( java.io.IOException e )
		{
			throw new WrappedException( new RemoteException( "HTTP failure at " + endpoint + ": " + e, e ) );
		}

		InboundHTTPResponse httpResponse = new InboundHTTPResponse( status, connection.getHeaderFields() );
		context.setProperty( "httpResponse", httpResponse );

		SOAPMessage response = null;
		String contentType = connection.getContentType();
		if( body.length > 0 && contentType != null && contentType.contains( "xml" ) )
		{
			try
			{
				response = SOAPMessage.read( new ByteArrayInputStream( body ) );
			}
			catch( Exception e )
			{
				response = null;
			}
		}

		if( proxyContext != null )
			for( ISOAPInterceptor interceptor : proxyContext.getInboundSoapResponseInterceptors() )
				interceptor.intercept( response != null ? response : new SOAPMessage(), context );

		if( status == 401 )
			throw new SecurityException( "Access Denied: HTTP 401 Unauthorized from " + endpoint );
		if( response == null )
			throw new WrappedException( new RemoteException( "HTTP " + status + " from " + endpoint + ": "
					+ new String( body, StandardCharsets.UTF_8 ) ) );

		Element result = response.getBodyElement();
		if( result != null && "Fault".equals( result.getLocalName() ) )
		{
			SOAPException fault = toException( result );
			for( Class<?> declared : method.getExceptionTypes() )
				if( declared.isInstance( fault ) )
					throw fault;
			throw new WrappedException( fault );
		}
		if( method.getReturnType() == void.class || result == null )
			return null;
		Element returned = SOAPMessage.child( result, "return" );
		if( returned == null )
			return null;
		return SOAPEncoding.read( returned, method.getReturnType(), type.getClassLoader() );
	}

	private static SOAPException toException( Element fault )
	{
		Element string = SOAPMessage.child( fault, "faultstring" );
		return new SOAPException( string == null ? null : string.getTextContent(), SOAPMessage.child( fault, "detail" ) );
	}
}
