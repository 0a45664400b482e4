package com.talrero.caf.wsclient.saml;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface provides methods for generating artifact or assertion as well as validating
 * incoming requests
 */
public interface IArtifactFactory
{
    /**
     * The SAML version 1.1 indicator field
     */
    public static final int SAML_VERSION_1_1 = 1;

    /**
     * The SAML version 2.0 indicator field
     */
    public static final int SAML_VERSION_2_0 = 2;

    /**
     * String value of the "Name Id" key in the map passed to getAssertion as user attributes.
     * The value of NameID is used as NameIdentifier in the saml assertion.
     */
    public static final String NAME_ID = "nameId";

    /**
     * Obtain a UUID that is to be used as an identifier.
     * 
     * @return A non-null unique id.
     */
    String getArtifact();

    /**
     * Creates a SAML assertion from the user credential provided to this class's constructor.
     * 
     * @return An assertion string or empty sting if user is not authenticated.
     */
    String getAssertion();

    /**
     * Creates a SAML assertion from the user credential provided to this class's constructor.
     * 
     * @param samlVersion The SAML_VERSION indicator.
     * @return An assertion string or empty sting if user is not authenticated.
     */
    String getAssertion( int samlVersion );

    /**
     * The assertion assumes that Revision Id-Policy is turned off. The
     * getAssertion(String user, int samlVersion) method should be used when
     * Revision Id-Policy is turned on.
     * 
     * @param user Authenticated user for which the assertion is generated
     * @return An assertion string or empty sting if user is not authenticated.
     */
    String getAssertion( String user );

    /**
     * Creates a SAML assertion from the user credential provided to this class's constructor.
     * 
     * @param samlVersion The SAML_VERSION indicator.
     * @param user Authenticated user for which the assertion is generated
     * @return An assertion string or empty sting if user is not authenticated.
     */
    String getAssertion( String user, int samlVersion );

    /**
     * Creates a SAML assertion from the user credential provided
     * 
     * @param samlVersion The SAML_VERSION indicator
     * @param user Authenticated user for which the assertion is generated
     * @param isUsernameOnly indicate whether the full username including the directory info should be used
     * @return An assertion string or empty sting if user is not authenticated.
     */
	String getAssertion(String user, int samlVersion, boolean isUsernameOnly);

    /**
     * Creates a SAML assertion from the user credential provided to this factory.
     * <p>
     * assumes that Revision Id-Policy is turned on. The getAssertion() method should be
     * used when Revision Id-Policy is turned off.
     * 
     * @param user Authenticated user for which the assertion is generated
     * @param samlAutheAddrs SAML Attributes Id-Policy
     * @param samlIdPolicyProps SAML Attributes Id-Policy properties
     * @return An assertion string or empty sting if user is not authenticated.
     */
    String getAssertion( String user, String[] samlAutheAddrs, Map<String, String> samlIdPolicyProps );

    /**
     * Creates a SAML assertion from the user credential provided to this factory.
     * 
     * @param user = Authenticated user for which the assertion is generated
     * @param samlAutheAddrs = SAML Attributes Id-Policy
     * @param samlIdPolicyProps = SAML Attributes Id-Policy properties
     * @param userAttributes = User attributes name mapping; can contain an additional mapping for "name id" (see NAME_ID)
     * @return An assertion string or empty sting if user is not authenticated.
     */
    String getAssertion( String user, String[] samlAutheAddrs, Map<String, String> samlIdPolicyProps, Map<String, String> userAttributes );

    /**
     * This validate method has the side effect of loading the
     * Authenticated
     * attribute.
     * The getAssociatedUser() method can be called to retrieve the user who owns the particular assertion.
     * 
     * @param assertion The assertion string to validate.
     * @return Empty string if the assertion was valid. An error message otherwise.
     */
    String validateAssertion( String assertion );

    /**
     * This method validates an incoming SAML Response or Request
     * 
     * @param req HttpServletRequest containing a SAML Response
     * @param relayState optional state which is returned after validation. Relay state is only used with SAML 2.0
     * @return a Map containing the relayState and the realm in which the saml assertion was found. The realm can be null if the saml version is less than 2
     * 
     */
    Map<String, String> validateSAMLResponse( HttpServletRequest req, String relayState );

    /**
     * Retrieves the user who owns this instance's assertion.
     * 
     * @return The user associated with this assertion; empty string if there is no associated user.
     */
    String getAssociatedUser();

}
