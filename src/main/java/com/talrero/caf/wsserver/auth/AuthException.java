/*
 * Exception for authentication failures, extending WSClientException and subclassed by
 * SAMLException. Each constructor passes its arguments unchanged to the matching superclass
 * constructor, so message lookup and cause chaining happen there.
 */
package com.talrero.caf.wsserver.auth;

import com.talrero.caf.wsclient.WSClientException;

import java.util.ResourceBundle;

public class AuthException
	extends WSClientException
{
	protected static final long	serialVersionUID	= 1L;

	public AuthException()
	{
		super();
	}

	public AuthException( Throwable cause )
	{
		super( cause );
	}

	public AuthException( ResourceBundle bundle, String key )
	{
		super( bundle, key );
	}

	public AuthException( ResourceBundle bundle, String key, Throwable thr )
	{
		super( bundle, key, thr );
	}

	/**
	 * The args array is handed to the superclass, which uses it with the message under key.
	 */
	public AuthException(
		ResourceBundle bundle, String key, Object[] args )
	{
		super( bundle, key, args );
	}

	public AuthException(
		ResourceBundle bundle, String key, Object[] args, Throwable thr )
	{
		super( bundle, key, args, thr );
	}
}
