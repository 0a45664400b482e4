package com.talrero.caf.jcr.faces.bean;

import com.talrero.caf.faces.bean.Credentials;

import javax.jcr.SimpleCredentials;

/**
 * Extension of the standard CAF Credentials bean that allows access to
 * JCR-ready SimpleCredentials.
 */
public class BindableCredentials extends Credentials {
	/**
	 * Constructor.
	 */
	public BindableCredentials() {
	}

	/**
	 * Gets a SimpleCredentials bean for the JCR.
	 * 
	 * @return The credentials.
	 */
	public SimpleCredentials getSimpleCredentials() {
		// A null password becomes an empty char array so the JCR credentials never get a null
		// password.
		SimpleCredentials creds = new SimpleCredentials(getUserId(),
				getPassword() == null ? new char[0] : getPassword()
						.toCharArray());
		return creds;
	}
}
