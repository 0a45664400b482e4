package com.talrero.caf.wsserver.auth.saml;

import org.opensaml.saml1.core.Assertion;

/**
 * This class can be used to validate a SAML assertion.
 */
public class SAMLAssertionValidator
{
//////////////////////////////
// ~ Constructors           //
//////////////////////////////

	public SAMLAssertionValidator() {
		// Nothing to do.
	}

//////////////////////////////
// ~ Methods                //
//////////////////////////////

	/**
	 * Retrieves the SAML assertion for <code>samlArtifact</code> and verifies it.
	 * 
	 * @param securityProviderEndpoint  The SAML security provider endpoint.
	 * @param samlArtifact  The ID of the SAML assertion to validate.
	 * @return  The user obtained from the verified assertion.
	 */
	public String validate( String securityProviderEndpoint, String samlArtifact )
	{
		// Fetches the assertion from the provider; any failure there propagates to the caller
		// unchanged.
		Assertion samlAssertion = SamlUtils.getSamlAssertion( securityProviderEndpoint, samlArtifact );
		// Returns the user DN from the verified assertion, which the interceptor stores as the
		// session user.
		return SamlUtils.verifyAssertion( samlAssertion );
	}
}
