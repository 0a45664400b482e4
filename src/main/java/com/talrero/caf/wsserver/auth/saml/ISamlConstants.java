package com.talrero.caf.wsserver.auth.saml;

/**
 * Interface for SAML constants
 */
public interface ISamlConstants
{

	/** Attribute holder name for the samlart header, if there's one. */
	public static final String							SAML_ARTIFACT		= "SAMLart";

	/** User session value - the user has been authenticated. */
	public static final String							IS_ASSERTED			= "isAsserted";

	/** User session value - the user's DN. */
	public static final String							SESSION_USER		= "sessionUser";
	
	/** The key under which the SAML assertion will be found in the SOAP message context. */
	public static final String							SAML_ASSERTION	= "SAMLAssertion";

}
