package com.talrero.caf.wsserver.auth.saml;

import java.util.ResourceBundle;

/**
 * Thrown when a SAML assertion fails validation; only the bundle-and-key constructors exist, so
 * every instance carries a message key, optionally with arguments for the text.
 */
public class SAMLAssertionNotValidException
	extends SAMLException
{
//////////////////////////////////
// ~ Static fields/initializers //
//////////////////////////////////
	protected static final long	serialVersionUID	= 1L;

//////////////////////////////
// ~ Constructors           //
//////////////////////////////

	/**
	 * Creates this exception.
	 * @param bundle    The resource bundle containing messages for this or super classes.
	 * @param key       The key (ID) of the message in <code>bundle</code>.
	 */
	public SAMLAssertionNotValidException( ResourceBundle bundle, String key )
	{
		// The key is looked up in the given bundle by the superclass chain.
		super( bundle, key );
	}

	/**
	 * Creates this exception.
	 * @param bundle    The resource bundle containing messages for this or super classes.
	 * @param key       The key (ID) of the message in <code>bundle</code>.
	 * @param args      The arguments/parameters that will be used by this exception's message.
	 */
	public SAMLAssertionNotValidException(
		ResourceBundle bundle, String key, Object args[] )
	{
		super( bundle, key, args );
	}
}
