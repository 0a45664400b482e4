/*
 * Thrown by DefaultAuthInterceptor when anonymous access is denied and neither a SAMLart header
 * nor a BASIC remote user yields a user DN.
 */
package com.talrero.caf.wsserver.auth.saml;

import com.talrero.caf.wsclient.WSClientException;

public class SAMLArtifactNotFoundException
	extends SAMLException
{
	protected static final long	serialVersionUID	= 1L;
	/**
	 * Both constructors use this key, so the message never varies.
	 */
	protected static final String MESSAGE_KEY		= "WSC.002.0002";

	
	/**
	 * Creates this exception.
	 */
	public SAMLArtifactNotFoundException( )
	{
		super( WSClientException.getDefaultResourceBundle(), MESSAGE_KEY );
	}

	/**
	 * Creates this exception.
	 */
	public SAMLArtifactNotFoundException( Throwable cause )
	{
		super( WSClientException.getDefaultResourceBundle(), MESSAGE_KEY, cause );
		
	}
}
