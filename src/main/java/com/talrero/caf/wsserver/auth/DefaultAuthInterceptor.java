package com.talrero.caf.wsserver.auth;

import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsserver.IWSServerAuthInterceptor;
import com.talrero.caf.wsserver.auth.saml.ISamlConstants;
import com.talrero.caf.wsserver.auth.saml.SAMLArtifactNotFoundException;
import com.talrero.caf.wsserver.auth.saml.SAMLAssertionValidator;

import electric.glue.context.ThreadContext;
import electric.security.basic.BasicRealm;
import electric.soap.SOAPMessage;
import electric.util.Context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;

/**
 * Default implementation for an interceptor that can validate incoming requests.  The user DN will be 
 * extracted from the SAML assertion and placed in the servlet session.
 * 
 */
public class DefaultAuthInterceptor
	implements IWSServerAuthInterceptor 
{
	/** The logger ID used by this class. */
	private static final String								MODULE				= DefaultAuthInterceptor.class.getName();

	/** The SAML validator. */
	private SAMLAssertionValidator						m_samlValidator;

	/**
	 * if different from null, use this as the basic authentication realm to authenticate a user.
	 */
	private BasicRealm								m_basicRealmAuthenticator;


	/**
	 * Is BASIC authentication enabled.
	 */
	private boolean									m_allowBasic = false;
	
	/**
	 * The SAML security provider endpoint passed to the validator.
	 */
	private String m_securityProviderEndpoint				= null;
	
	/**
	 * Is anonymous access enabled?
	 */
	private boolean									m_allowAnonymous = false;

	/**
	 * Constructor.  The SAML validator will be created automatically when needed.
	 * @param allowBasic	<code>true</code> if use of BASIC authentication is enabled.
	 */
	public DefaultAuthInterceptor( boolean allowBasic )
	{
		this( null, null, null, allowBasic );
	}

	/**
	 * Constructor.  The SAML validator will be created automatically when needed using SAML security provider		 
	 */
	public DefaultAuthInterceptor( String securityProviderURL )
	{
		this( null, null, securityProviderURL, false );
	}

	/**
	 * Constructor.  The SAML validator will be created automatically when needed using SAML security provider and allow BASIC authentication
	 */
	public DefaultAuthInterceptor( String securityProviderURL, boolean allowBasic )
	{
		this( null, null, securityProviderURL, allowBasic );
	}

	/**
	 * Constructor.
	 * @param samlValidator	The SAML validator to use.  If null, a <code>SAMLAssertionValidator</code>
	 * will be created when needed.
	 * @param allowBasic	<code>true</code> if use of BASIC authentication is enabled.
	 */
	public DefaultAuthInterceptor( SAMLAssertionValidator samlValidator, BasicRealm basicRealmAuthenticator, String securityProviderEndpoint, boolean allowBasic )
	{
		m_samlValidator = samlValidator;
		m_basicRealmAuthenticator = basicRealmAuthenticator;
		m_allowBasic = allowBasic;
		m_securityProviderEndpoint = securityProviderEndpoint;
	}


	/*
	 * (non-Javadoc)
	 * @see electric.soap.ISOAPInterceptor#intercept(electric.soap.SOAPMessage, electric.util.Context)
	 */
	public void intercept( SOAPMessage message, Context context )
	{
		Element headerSAMLElement = null;

		try
		{
			// The header is read before the session check so that it can still be marked as
			// understood when interception is skipped.
			headerSAMLElement = message.getHeaderElement( ISamlConstants.SAML_ARTIFACT );
			// Sessions already asserted skip validation, so a SAML artifact is validated once per
			// session.
			if ( doIntercept() )
				performIntercept( headerSAMLElement );
		}
		catch( Exception e )
		{
			LogHandler.logException( MODULE, "intercept exception: " + e, e );
			// Failures are attached to the message instead of being thrown, so the SOAP stack
			// turns them into a fault.
			message.setException( e );
		}

		// mark the header element as understood
		context.addProperty( "understood", headerSAMLElement );	
	}

	/**
	 * Returns the authentication realm to be used in case of BASIC 
	 */
	public BasicRealm getBasicRealm()
	{
		// The realm class is created on first use only when BASIC is on; otherwise this may return
		// null.
		if( m_basicRealmAuthenticator == null && m_allowBasic )
		{
			//try reading the authenticating class name from config.
			try
			{
				m_basicRealmAuthenticator = (BasicRealm)Class.forName( WSClient.getClientConfig().getBasicAuthValidatorClassName()).newInstance();
			}
			catch ( Exception e )
			{
				// A bad class name or a failed instantiation is wrapped and thrown to the caller,
				// and the field stays null.
				throw new WSClientException( e );
			} 
		}
		return m_basicRealmAuthenticator;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.wsserver.IWSServerAuthInterceptor#setAllowBasic(boolean)
	 */
	public void setAllowBasic( boolean isBasicAllowed )
	{
		LogHandler.logDebug( MODULE, "Interceptor allowBasic changed to " + isBasicAllowed ); //$NON-NLS-1$
		m_allowBasic = isBasicAllowed;
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.wsserver.IWSServerAuthInterceptor#getAllowBasic()
	 */
	public boolean getAllowBasic()
	{
		return m_allowBasic;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.caf.wsserver.IWSServerAuthInterceptor#getAllowAnonymous()
	 */
	public boolean getAllowAnonymous()
	{
		return m_allowAnonymous;
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.caf.wsserver.IWSServerAuthInterceptor#setAllowAnonymous(boolean)
	 */
	public void setAllowAnonymous(boolean allowAnonymous)
	{
		LogHandler.logDebug( MODULE, "Interceptor allowAnonymous changed to " + allowAnonymous ); //$NON-NLS-1$
		m_allowAnonymous = allowAnonymous;		
	}


	/**
	 * @return <code>true</code> if current session is not yet authenticated..
	 */
	protected boolean doIntercept()
	{
		// An already asserted session skips the check, so new settings apply only to sessions not
		// yet asserted.
		return !isAssertedSession();
	}


	/**
	 * Extracts the SAML artifact (if available) from the incoming SOAP <code>msg</code>
	 * and sends it to the SAML security provider to validate. If the SAML artifact is 
	 * <code>null</code> and BASIC authentication is enabled, it will try to validate it
	 * using the using the basic auth mechanism.
	 * 
	 * 
	 *
	 * @param headerSAMLElement
	 */
	protected void performIntercept( Element headerSAMLElement )
	{
		try
		{
			String samlArtifact = null;
			if ( headerSAMLElement != null )
				samlArtifact = headerSAMLElement.getAttribute( ISamlConstants.SAML_ARTIFACT );
			
			//samlArtifact could be null here, thus we will try to authenticate using
			//basic auth mechanism

			//throw exception if we do not allow anonymous access
			boolean enforceAccessCheck = !m_allowAnonymous;
			
			//if anonymous access is denied, both samlArtifact and basic auth cannot be null
			if(  enforceAccessCheck && !m_allowBasic && samlArtifact == null )
			{
				// With anonymous access off and BASIC off, a missing artifact fails at once; with
				// BASIC on, the remote user is tried instead.
				throw new SAMLArtifactNotFoundException();
			}
			
			// A null DN leaves the session unasserted, so the next request is checked again.
			String userDN = null;
			if( samlArtifact != null )
				userDN = getSamlValidator().validate(m_securityProviderEndpoint, samlArtifact );
			else
			{
				userDN =  getAuthenticatedUserDN();
				if ( enforceAccessCheck && userDN == null )
					throw new SAMLArtifactNotFoundException();
			}
			
			
			//if DN was not set, the interceptor is in observer mode, i.e. someone else in 
			//the chain has to set the user's DN.
			//ex. anonymous access allowed and unauthenticated user attempts to access the system
			if ( userDN != null )
			{
				//write session 
				setSessionUser( userDN );
				// Both the user and the flag must be set, since isAssertedSession needs a
				// non-empty user and a true flag.
				setAsserted( true );
			}
		}
		catch ( Throwable e )
		{
			LogHandler.logDebug( MODULE, "Intercept Exception: " + e.getMessage() );
			// Any failure clears the session user, so a failed request cannot keep an earlier
			// identity.
			setAsserted( false );
			// Wrapped unchecked so intercept can catch it and set it on the message.
			throw new RuntimeException( e );
		}
	}


	/**
	 * Returns the SAML validator to use to validate the user, creating one if none has been set yet.
	 */
	protected SAMLAssertionValidator getSamlValidator()
	{
		if ( m_samlValidator == null )
			m_samlValidator = new SAMLAssertionValidator();

		return m_samlValidator;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.wsserver.IWSServerAuthInterceptor#getAuthenticatedUserDN()
	 */
	public String getAuthenticatedUserDN()
	{
		String userDN = null;
		HttpSession session = getHttpSession();	
		// The session user takes precedence; the BASIC remote user is used only when none is
		// stored.
		userDN = (String)session.getAttribute( ISamlConstants.SESSION_USER );
		
		//user has not been authenticated in session (using saml), so we will try
		//to use the BASIC authenticated remote user.
		if( m_allowBasic && userDN == null )
		{
			HttpServletRequest request = ThreadContext.getHttpRequest();
			if( request != null )
				userDN = request.getRemoteUser();
		}
		
		return userDN;
	}

	/**
	 * Updates the assertion status in the current session.
	 */
	protected void setAsserted( boolean state )
	{
		HttpSession session = getHttpSession();	
		// Each call replaces the flag; a false state also removes the user below.
		session.setAttribute( ISamlConstants.IS_ASSERTED, new Boolean( state ) );
		LogHandler.logDebug( MODULE, "Session " + session.getId() + ": isAsserted " + state );
		if( !state )
		{
			session.setAttribute( ISamlConstants.SESSION_USER, null );
		}
	}

	protected void setSessionUser( String userDN )
	{
		HttpSession session = getHttpSession();	
		session.setAttribute( ISamlConstants.SESSION_USER, userDN );
		LogHandler.logDebug( MODULE, "Session user " + userDN );
	}

	/**
	 * @return <code>true</code> if the current session has been already authenticated.
	 */
	protected boolean isAssertedSession()
	{
		HttpSession session = getHttpSession();		
		
		String sessionUser = (String)session.getAttribute( ISamlConstants.SESSION_USER );
		
		// An empty DN counts as not authenticated, the same as null.
		if ( sessionUser == null || sessionUser.length() == 0 )
			return false;

		Boolean isassert = (Boolean) session.getAttribute( ISamlConstants.IS_ASSERTED );

		// A user with no flag, for example one set only by setSessionUser, is not treated as
		// asserted.
		if ( isassert == null )
			return false;
		else if ( isassert.booleanValue() )
			LogHandler.logDebug( MODULE, "Session " + session.getId() + ": already asserted for user " + sessionUser );

		return isassert.booleanValue();
	}
	
	/**
	 * Returns the session of the HTTP request bound to the current thread.
	 */
	protected HttpSession getHttpSession()
	{
		// Expects an HTTP request bound to the thread; getSession() creates a session if none
		// exists.
		return ThreadContext.getHttpRequest().getSession();
	}
}
