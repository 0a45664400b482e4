package com.talrero.caf.wsserver;

import electric.security.basic.BasicRealm;
import electric.soap.ISOAPInterceptor;

/**
 * 	WebService Server Authentication Interceptor interface.
 */
public interface IWSServerAuthInterceptor extends ISOAPInterceptor
{
	/**
	 *  Enables/disables BASIC authentication.
	 */
	void setAllowBasic( boolean isBasicAllowed );

	/**
	 * Returns if BASIC authentication is enabled.
	 */
	boolean getAllowBasic();
	
	/**
	 * If the interceptor enables basic authentication, returns the basic authentication realm 
	 * used to authenticate the user when using BASIC authentication.
	 */
	BasicRealm getBasicRealm();
	
	/**
	 * Returns if anonymous access is allowed.
	 */
	boolean getAllowAnonymous();
	
		
	/**
	 * If set to true, anonymous access will be allowed.
	 * @param allowAnonymous	true	- 	anonymous access allowed,
	 * 							false	-	anonymous access is not allowed. 
	 */
	void setAllowAnonymous( boolean allowAnonymous );

	/**
	 * Returns the authenticated DN.
	 * For authentication methods != BASIC, the DN is obtained from the SAML assertion.
	 * When using BASIC authentication, the authenticated remote user is used.
	 * 
	 * @return 	The authenticated user DN, <code>null</code> if user has not been authenticated.
	 */
	String getAuthenticatedUserDN();
};
