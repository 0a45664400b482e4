/*
 * SAML exception whose message always comes from one fixed key in the WSClientException default
 * bundle. The two constructors differ only in whether a cause is chained.
 */
package com.talrero.caf.wsserver.auth.saml;

import com.talrero.caf.wsclient.WSClientException;

public class SAMLBindException
	extends SAMLException
{
	protected static final long serialVersionUID	= 1L;
	/**
	 * This key is shared by both constructors.
	 */
	protected static final String MESSAGE_KEY		= "WSC.002.0004";
	
	
	/**
	 * Creates this exception.
	 */
	public SAMLBindException()
	{
		super( WSClientException.getDefaultResourceBundle(), MESSAGE_KEY );
	}

	/**
	 * Creates this exception.
	 */
	public SAMLBindException( Throwable cause )
	{
		super( WSClientException.getDefaultResourceBundle(), MESSAGE_KEY, cause );
	}
}
