package com.talrero.caf.wsclient.auth;

import com.talrero.caf.wsclient.AuthCredentials;

/**
 * Defines the contract for a class that implements a failed authorization callback.
 */
public interface IFailedAuthCallback
{

	/**
	 * Called when a Web Service fails authentication.
	 * 
	 * This method is called when a web service requires basic authentication and the user specified 
	 * credentials are rejected. The callback method allows for the fixing of the credentials by:
	 * <p>
	 * - prompting the user for new ones
	 *<p>
	 * - out of band (no user) calculation of the new ones
	 * <p>
	 * 
	 *
	 * @param oldCredentials
	 *            The original credentials used to access the secured Web Service.
	 * @param serviceEndpoint
	 *            The endpoint URL of the Web Service.
	 * @param t
	 *            The exception which caused the failed authorization.
	 * @return The credentials to use to repeat the authorization attempt.
	 */
	public AuthCredentials onFailedAuth(AuthCredentials oldCredentials, String serviceEndpoint, Throwable t);


	/**
	 *긍정 적인 경우의 반응이 실패한 뒤에도 재시도해도 되는 경우에 true를 반환한다.
	 * 
	 * @return The {@link Boolean}
	 */
	public boolean allowRetries();

}
