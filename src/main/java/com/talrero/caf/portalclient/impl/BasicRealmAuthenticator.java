/*
 * Checks a username and password for a BasicRealm named after this class. The public authenticate
 * accepts only PasswordCredentials and throws for any other kind. It rejects a pair of empty
 * strings without a lookup and passes every other pair to the protected overload, which calls
 * PCDirectoryHelper.authenticateUser.
 */
package com.talrero.caf.portalclient.impl;

import com.talrero.caf.portalclient.dir.PCDirectoryHelper;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsserver.auth.AuthException;

import electric.security.ICredentials;
import electric.security.basic.BasicRealm;
import electric.security.credentials.PasswordCredentials;

public class BasicRealmAuthenticator extends BasicRealm {
	public BasicRealmAuthenticator() {
		super(BasicRealmAuthenticator.class.getName()); 
	}
	
	public boolean authenticate(ICredentials credentials) throws SecurityException {
		if (credentials instanceof PasswordCredentials) {
			PasswordCredentials creds = (PasswordCredentials)credentials;
			String username = creds.getUserName();
			String password = creds.getPassword();
            // Only the case where both strings are empty returns false here; if just one is empty,
            // the pair still goes to the lookup.
            if (username.length() == 0 && password.length() == 0) {
			    return false;
            } else {
                return authenticate(username, password);
            }
		}		
		throw new AuthException(WSClientException.getDefaultResourceBundle(), 
				"WSC.002.0014", new Object[] {credentials.getClass().getName()});
	}
	
	protected boolean authenticate(String username, String password) throws AuthException {
		try {
			com.talrero.caf.portalclient.impl.View authResult = PCDirectoryHelper.authenticateUser(username, password);
			if (authResult != null) {
				return true;
			} 
		} catch (Exception e) {
			throw new AuthException(WSClientException.getDefaultResourceBundle(), 
					"WSC.002.0015", new Object[] {username}, e);
		}
		// A null View from the lookup ends here, so this overload returns true or throws and never
		// returns false.
		throw new AuthException(WSClientException.getDefaultResourceBundle(), 
				"WSC.002.0015", new Object[] {username});
	}
}
