// Stand-in for the SOAP stack's electric.servlet.HTTPContext: the servlet that serves the published SOAP services over HTTP.
package electric.servlet;

import electric.glue.context.ApplicationContext;
import electric.glue.context.ThreadContext;
import electric.registry.Registry;
import electric.security.basic.BasicRealm;
import electric.security.credentials.PasswordCredentials;
import electric.security.guards.Authenticate;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPEncoding;
import electric.soap.SOAPMessage;
import electric.util.Context;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves POSTed SOAP requests to the service published (Registry.publish) under the request's path within the
 * web application. With a realm set, HTTP basic credentials are checked against it and the user becomes the
 * request's remote user (also for later requests of the same HTTP session); bad credentials get 401.
 */
public class HTTPContext extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	/** Session attribute holding the user a realm authenticated; later requests of the session carry it. */
	private static final String SESSION_USER = HTTPContext.class.getName() + ".user";

	private volatile BasicRealm realm;

	public void setRealm( BasicRealm realm )
	{
		this.realm = realm;
	}

	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
		Registry.Published published = Registry.getPublished( path );
		if( published == null )
		{
			response.sendError( HttpServletResponse.SC_NOT_FOUND, "no service at " + path );
			return;
		}

		HttpServletRequest caller = request;
		BasicRealm currentRealm = realm;
		String authorization = request.getHeader( "Authorization" );
		if( currentRealm != null && authorization != null && authorization.regionMatches( true, 0, "Basic ", 0, 6 ) )
		{
			String decoded = new String( Base64.getDecoder().decode( authorization.substring( 6 ).trim() ), StandardCharsets.UTF_8 );
			int colon = decoded.indexOf( ':' );
			final String user = colon < 0 ? decoded : decoded.substring( 0, colon );
			String password = colon < 0 ? "" : decoded.substring( colon + 1 );
			boolean good;
			try
			{
				good = currentRealm.authenticate( new PasswordCredentials( user, password ) );
			}
			catch( RuntimeException e )
			{
				good = false;
			}
			if( !good )
			{
				unauthorized( response, currentRealm );
				return;
			}
			request.getSession( true ).setAttribute( SESSION_USER, user );
			caller = asUser( request, user );
		}
		else if( currentRealm != null && request.getSession( false ) != null
				&& request.getSession( false ).getAttribute( SESSION_USER ) instanceof String )
		{
			caller = asUser( request, (String)request.getSession( false ).getAttribute( SESSION_USER ) );
		}

		ThreadContext.setHttpRequest( caller );
		try
		{
			for( Authenticate guard : published.context.getGuards() )
			{
				try
				{
					guard.check( caller );
				}
				catch( SecurityException e )
				{
					unauthorized( response, currentRealm );
					return;
				}
			}

			SOAPMessage message;
			try
			{
				message = SOAPMessage.read( request.getInputStream() );
			}
			catch( Exception e )
			{
				writeFault( response, "soap:Client", new IllegalArgumentException( "bad SOAP request: " + e ) );
				return;
			}

			Context messageContext = new Context();
			messageContext.setProperty( "httpRequest", caller );
			List<ISOAPInterceptor> interceptors = new ArrayList<ISOAPInterceptor>();
			for( Enumeration<ISOAPInterceptor> e = ApplicationContext.getInboundSoapRequestInterceptors(); e.hasMoreElements(); )
				interceptors.add( e.nextElement() );
			for( Enumeration<ISOAPInterceptor> e = published.context.getInboundSoapRequestInterceptors(); e.hasMoreElements(); )
				interceptors.add( e.nextElement() );
			for( ISOAPInterceptor interceptor : interceptors )
				interceptor.intercept( message, messageContext );
			if( message.getException() != null )
			{
				writeFault( response, "soap:Server", message.getException() );
				return;
			}

			Element notUnderstood = findNotUnderstood( message, messageContext );
			if( notUnderstood != null )
			{
				writeFault( response, "soap:MustUnderstand", new IllegalStateException( "header not understood: " + notUnderstood.getLocalName() ) );
				return;
			}

			Element call = message.getBodyElement();
			if( call == null )
			{
				writeFault( response, "soap:Client", new IllegalArgumentException( "empty SOAP body" ) );
				return;
			}
			List<Element> argElements = SOAPEncoding.children( call );
			Method method = findMethod( published.service.getClass(), call.getLocalName(), argElements.size() );
			if( method == null )
			{
				writeFault( response, "soap:Client", new NoSuchMethodException( call.getLocalName() ) );
				return;
			}
			Object result;
			try
			{
				Class<?>[] types = method.getParameterTypes();
				Object[] args = new Object[types.length];
				for( int i = 0; i < types.length; i++ )
					args[i] = SOAPEncoding.read( argElements.get( i ), types[i], published.service.getClass().getClassLoader() );
				method.setAccessible( true );
				result = method.invoke( published.service, args );
			}
			catch( InvocationTargetException e )
			{
				// a checked exception out of a service proxy comes wrapped
				Throwable target = e.getTargetException();
				writeFault( response, "soap:Server", target instanceof UndeclaredThrowableException ? target.getCause() : target );
				return;
			}
			catch( Exception e )
			{
				writeFault( response, "soap:Client", e );
				return;
			}

			SOAPMessage answer = new SOAPMessage();
			Element resultElement = answer.getDocument().createElementNS( call.getNamespaceURI(), "n:" + call.getLocalName() + "Response" );
			answer.getBody().appendChild( resultElement );
			if( method.getReturnType() != void.class )
				SOAPEncoding.write( resultElement, "return", result );
			response.setStatus( HttpServletResponse.SC_OK );
			write( response, answer );
		}
		finally
		{
			ThreadContext.setHttpRequest( null );
		}
	}

	/** The request as made by the (authenticated) user. */
	private static HttpServletRequest asUser( HttpServletRequest request, final String user )
	{
		return new HttpServletRequestWrapper( request )
		{
			public String getRemoteUser()
			{
				return user;
			}

			public String getAuthType()
			{
				return BASIC_AUTH;
			}
		};
	}

	private static Element findNotUnderstood( SOAPMessage message, Context messageContext )
	{
		Element header = message.getHeader();
		List<Object> understood = messageContext.getProperties( "understood" );
		for( Node node = header.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( !(node instanceof Element) )
				continue;
			Element element = (Element)node;
			String mustUnderstand = element.hasAttributeNS( SOAPMessage.ENVELOPE_NS, "mustUnderstand" )
					? element.getAttributeNS( SOAPMessage.ENVELOPE_NS, "mustUnderstand" ) : element.getAttribute( "mustUnderstand" );
			if( ("1".equals( mustUnderstand ) || "true".equals( mustUnderstand )) && !understood.contains( element ) )
				return element;
		}
		return null;
	}

	private static Method findMethod( Class<?> serviceClass, String name, int argCount )
	{
		for( Method method : serviceClass.getMethods() )
			if( method.getName().equals( name ) && method.getParameterCount() == argCount && method.getDeclaringClass() != Object.class )
				return method;
		return null;
	}

	private static void unauthorized( HttpServletResponse response, BasicRealm realm ) throws IOException
	{
		response.setHeader( "WWW-Authenticate", "Basic realm=\"" + (realm == null ? "soap" : realm.getName()) + "\"" );
		response.sendError( HttpServletResponse.SC_UNAUTHORIZED );
	}

	private static void writeFault( HttpServletResponse response, String code, Throwable exception ) throws IOException
	{
		SOAPMessage answer = new SOAPMessage();
		org.w3c.dom.Document document = answer.getDocument();
		Element fault = document.createElementNS( SOAPMessage.ENVELOPE_NS, "soap:Fault" );
		answer.getBody().appendChild( fault );
		Element faultCode = document.createElement( "faultcode" );
		faultCode.setTextContent( code );
		fault.appendChild( faultCode );
		Element faultString = document.createElement( "faultstring" );
		faultString.setTextContent( String.valueOf( exception ) );
		fault.appendChild( faultString );
		Element detail = document.createElement( "detail" );
		fault.appendChild( detail );
		Element exceptionElement = document.createElement( "exception" );
		detail.appendChild( exceptionElement );
		Element className = document.createElement( "class" );
		className.setTextContent( exception.getClass().getName() );
		exceptionElement.appendChild( className );
		Element messageElement = document.createElement( "message" );
		messageElement.setTextContent( exception.getMessage() );
		exceptionElement.appendChild( messageElement );
		response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		write( response, answer );
	}

	private static void write( HttpServletResponse response, SOAPMessage message ) throws IOException
	{
		response.setContentType( "text/xml; charset=utf-8" );
		try
		{
			message.write( response.getOutputStream() );
		}
		catch( IOException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			throw new IOException( e );
		}
	}
}
