package com.talrero.caf.wsserver;

import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsserver.auth.DefaultAuthInterceptor;

import electric.glue.context.ApplicationContext;
import electric.glue.context.ServiceContext;
import electric.security.guards.Authenticate;
import electric.servlet.HTTPContext;
import electric.soap.ISOAPInterceptor;
import electric.util.Context;

import java.util.Enumeration;

/**
 *  Main WebService Server config class.
 */
public class WSServer
{
	
	/**
	 * 	Attaches a default WebService authenticating interceptor to the SOAP message pipeline. 
	 * The interceptor will read and validate the <code>SAMLart</code> header element of the incoming SOAP message.
	 * If the header represents a valid SAML assertion, the interceptor will set the session user DN (obtained from 
	 * the validated SAML assertion) and continues normal SOAP message processing. Otherwise the interceptor will set
	 * an <code>Exception</code> on the message representing the reason of failure. An example of such exception are:
	 * <li>there was no <code>SAMLart</code> element contained in the header.
	 * <li>the <code>SAMLart</code> id did not represent a SAML token known by the security provider 
	 * (maybe because it has expired)
	 * <li>the user associated with the <code>SAMLart</code> was not found by the system.
	 * <li>any other error that would disable proper SAML assertion validation. 
	 * 
	 * @param context		The SOAP Service or environment context to add the authenticating interceptor. If this
	 * is <code>null</code>, the interceptor will be added to the main SOAP message pipeline (global interceptors)
	 * @return 	the newly added interceptor.
	 */
	public static IWSServerAuthInterceptor attachDefaultAuthInterceptor( Context context )
	{
		// Fails fast with IllegalStateException before reading the client config, which would not
		// be available yet.
		checkWSClientStatus();
		
		String securityProviderEndpoint = WSClient.getClientConfig().getSamlSecurityEndpoint();
		
		// The endpoint may be null if unconfigured; it is stored and only used when a SAML
		// artifact arrives.
		IWSServerAuthInterceptor interceptor = new DefaultAuthInterceptor( securityProviderEndpoint );		
		attachToContext( interceptor, context, null );
		
		return interceptor;
	}


	/**
	 * 	Attaches a default WebService authenticating interceptor to the SOAP message pipeline. 
	 * The interceptor will read and validate the <code>SAMLart</code> header element of the incoming SOAP message.
	 * If the header represents a valid SAML assertion, the interceptor will set the session user DN (obtained from 
	 * the validated SAML assertion) and continues normal SOAP message processing. Otherwise the interceptor will set
	 * an <code>Exception</code> on the message representing the reason of failure. An example of such exception are:
	 * <li>there was no <code>SAMLart</code> element contained in the header.
	 * <li>the <code>SAMLart</code> id did not represent a SAML token known by the security provider 
	 * (maybe because it has expired)
	 * <li>the user associated with the <code>SAMLart</code> was not found by the system.
	 * <li>any other error that would disable proper SAML assertion validation. 
	 * 
	 * @param context		The SOAP Service or environment context to add the authenticating interceptor. If this
	 * is <code>null</code>, the interceptor will be added to the main SOAP message pipeline (global interceptors).
	 * @param servletContext	The HTTP context where this WS is used. This parameter needs to be set when using
	 * 						the interceptor with BASIC authentication.
	 * @return 	the newly added interceptor.
	 */
	public static IWSServerAuthInterceptor attachDefaultAuthInterceptor( Context context, HTTPContext servletContext)
	{
		checkWSClientStatus();
		
		String securityProviderEndpoint = WSClient.getClientConfig().getSamlSecurityEndpoint();
		// BASIC is enabled only when a servlet context is given, since the realm has to be
		// installed on that context.
		IWSServerAuthInterceptor interceptor = new DefaultAuthInterceptor( securityProviderEndpoint, servletContext != null );
		attachToContext( interceptor,context, servletContext );
		
		return interceptor;
	}

	
	/**
	 * 	Attaches a WebService authenticating interceptor to the SOAP message pipeline.
	 * @param interceptor		The interceptor to attach
	 * @param context		The SOAP Service or environment context to add the authenticating interceptor. If this
	 * 						is <code>null</code>, the interceptor will be added to the main SOAP message pipeline (global interceptors).
	 * @param servletContext	The HTTP context where this WS is used. This parameter needs to be set when using
	 * 						the interceptor with BASIC authentication.
	 */
	public static void attachToContext(
			IWSServerAuthInterceptor interceptor,
			Context context, HTTPContext servletContext )
	{
		// Checked again here because this method is public and can be called directly with a
		// custom interceptor.
		checkWSClientStatus();
		//attach to context
		if( context == null )
		{
			// A null context means the global pipeline, so the interceptor runs for every service.
			ApplicationContext.addInboundSoapRequestInterceptor( interceptor );
		}
		else if( context instanceof ServiceContext )
		{
			((ServiceContext)context).addInboundSoapRequestInterceptor( interceptor );
		}
		else
		{
			// Any context other than null or a ServiceContext is rejected before anything is
			// attached.
			throw new WSClientException( WSClientException.getDefaultResourceBundle(), "WSC.001.0004" );
		}
		
		//set the servlet context realm
		if( servletContext != null && 
			context instanceof ServiceContext &&
			interceptor.getAllowBasic() )
		{
			// The realm and the Authenticate guard are added only for a ServiceContext; with a
			// null (global) context BASIC is never wired to the servlet, even when the interceptor
			// allows it.
			servletContext.setRealm( interceptor.getBasicRealm() );
			((ServiceContext)context).addGuard( new Authenticate() );
		}
	}
	
	
	/**
	 * Enables/ Disables BASIC authentication.
	 * @param context		If <code>null</code> the interceptor will be searched in the global message 
	 * 						pipeline interceptors list. If this is set, we will look into the specified SOAP context. 
						 The context must be a <code>ServiceContext</code> instance. 
	 */
	public static void setAllowBasic( Context context, boolean allowBasic )
	{
		// Every auth interceptor in the chosen pipeline is updated, not just the first one found.
		Enumeration interceptors = null;
		if( context == null )
		{
			interceptors = ApplicationContext.getInboundSoapRequestInterceptors();
		}
		else if( context instanceof ServiceContext )
		{
			interceptors = ((ServiceContext)context).getInboundSoapRequestInterceptors();
		}
		else
		{
			throw new WSClientException( WSClientException.getDefaultResourceBundle(), "WSC.001.0004" );
		}
		
		boolean found = false;
		// A null enumeration is treated like an empty one and ends in the "not found" exception
		// below.
		if( interceptors != null )
		{
			while( interceptors.hasMoreElements() )
			{
				ISOAPInterceptor interceptor = (ISOAPInterceptor)interceptors.nextElement();
				if( interceptor instanceof IWSServerAuthInterceptor )
				{
					((IWSServerAuthInterceptor)interceptor).setAllowBasic( allowBasic );
					found = true;
				}
			}
		}
		
		// Throws when no IWSServerAuthInterceptor was attached, so a call made before attaching is
		// reported rather than ignored.
		if( !found )
			throw new WSClientException(  WSClientException.getDefaultResourceBundle(), "WSC.001.0003" );
	}


	


	/*
	 * Checks if WSClient is initialized. If not, throws <code>IllegalStateException</code>. 
	 */
	private static void checkWSClientStatus()
	{
		if( !WSClient.isInit() )
		{
			throw new IllegalStateException(
					"Need to initialize WSClient prior to using WSServer" );
		}			
	}
}
