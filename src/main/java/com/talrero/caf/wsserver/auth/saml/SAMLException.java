package com.talrero.caf.wsserver.auth.saml;

import com.talrero.caf.wsserver.auth.AuthException;

import java.util.ResourceBundle;

/**
 * Abstract root of the SAML failures, so callers can catch every SAML error in one clause while
 * each subclass sets its own message key.
 */
public abstract class SAMLException
	extends AuthException
{
	/**
	 * Explicit id keeps serialized forms compatible while the class is unchanged; subclasses
	 * declare their own.
	 */
	private static final long	serialVersionUID	= 9005146377091761698L;

	/**
	 * Creates this exception.
	 */
	public SAMLException()
	{
		super();
	}
	
	
	/**
	 * Creates this exception.
	 */
	public SAMLException( Throwable cause )
	{
		super( cause );
	}
	
	
	/**
	 * Creates this exception.
	 * @param bundle    The resource bundle containing messages for this or super classes.
	 * @param key       The key (ID) of the message in <code>bundle</code>.
	 */
	public SAMLException( ResourceBundle bundle, String key )
	{
		super( bundle, key );
	}

	/**
	 * Creates this exception.
	 * 
	 * @param bundle    
	 * 					The resource bundle containing messages for this or super classes.
	 * @param key       
	 * 					The key (ID) of the message in <code>bundle</code>.
	 * @param thr    	
	 * 					The original exception that was thrown.
	 */
	public SAMLException( ResourceBundle bundle, String key, Throwable thr )
	{
		super( bundle, key, thr );
	}

	/**
	 * Creates this exception.
	 */
	public SAMLException(
		ResourceBundle bundle, String key, Object[] args )
	{
		super( bundle, key, args );
	}

	/**
	 * Creates this exception.
	 */
	public SAMLException(
		ResourceBundle bundle, String key, Object[] args, Throwable cause )
	{
		super( bundle, key, args, cause );
	}
}
