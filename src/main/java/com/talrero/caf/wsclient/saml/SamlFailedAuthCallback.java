package com.talrero.caf.wsclient.saml;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.auth.IFailedAuthCallback;

/**
 * Default implementation of the {@linkplain IFailedAuthCallback}
 * which retries to authenticate an user with SAML token using the same credentials. 
 * Makes NO retries on authentication errors with other auth methods.
 *  
 *
 */
public class SamlFailedAuthCallback implements IFailedAuthCallback
{
    /**
     * Returns the same credentials so the caller retries only for SAML credentials that failed
     * with a SecurityException or with a message containing the invalid-artifact code or "Access
     * Denied". In every other case it returns null, meaning no retry.
     */
    @Override
    public AuthCredentials onFailedAuth( AuthCredentials failedAuthCred, String serviceEndpoint, Throwable t )
    {
        AuthCredentials returnAuthCred = null;
        if ( ( failedAuthCred != null ) && ( failedAuthCred.getUseSAML() ) && ( t != null ) && ( t instanceof Exception ) )
        {
            // Only Exceptions are inspected. An Error passes the instanceof test above as false
            // and yields null.
            final Exception ex = (Exception)t;
            //check for invalid artifact exception
            if ( ( ex instanceof SecurityException ) || ( ex.getMessage() != null && ex.getMessage().indexOf( "[POP.012.0002" ) >= 0 )
                    || ( ex.getMessage() != null && ex.getMessage().indexOf( "Access Denied" ) >= 0 ) )
                returnAuthCred = failedAuthCred;
        }
        return returnAuthCred;
    }

    @Override
    public boolean allowRetries()
    {
        // A single retry comes from the returned credentials, and further retries are refused.
        return false;
    }
}
