package com.talrero.caf.wsclient.session;

import com.talrero.caf.wsclient.AuthCredentials;

import electric.glue.context.ProxyContext;
import electric.http.cookies.ClientCookie;

import java.util.Map;

/**
 * The Session class encapsulates data necessary to maintain a webservice conversation. This includes 
 * Authentication Credentials, Semantics of relationships between services, persistent connections, etc
 *
 */
public interface IWSClientSession
{
    /**
     * 
     * @return the unique ID of the session
     */
    public String getID();
    
    /**
     *  Acquires the ProxyContext and fires OnProxyContextCreated.  
     *  This should be only be done in the proxy and not by the service method itself.
     * 
     * @return the client ProxyContext associated with this session
     */
    public ProxyContext getProxyContext();
    
    /**
     * Each session is associated with a given host
     * @return the host URL associated with this session
     */
    public String getHostURL();
    
    /**
     * updates the auth creds associated with this session
     * @param authCredentials session auth credentials
     */
    public void setAuthCredentials(AuthCredentials authCredentials);
    
    /**
     * retrieves the auth creds currently associated with this session
     * @return session auth credentials
     */
    public AuthCredentials getAuthCredentials();
    
    /**
     * Determines if the session has expired
     * @return true if expired; else false
     */
    public boolean isExpired();
    
    /**
     * Determines if the session is in use
     * @return true if in use; else false
     */
    public boolean isBusy();
    
    /**
     * Sets whether the session is in use
     * @param b 
     */
    public void setBusy(boolean b);
    
    /**
     * Retrieves the cookies associated with a session
     * @return cookies associated with this session
     */
    public ClientCookie[] getSessionCookies();
    
    /**
     * Updates the cookies associated with a session
     * @param cookies to be associated with this session
     */
    public void setSessionCookies(ClientCookie[] cookies);
    
    /**
     * Updates the value of this session's cookies
     * @param cookies map of cookie names to values to be associated with this session 
     */
    public void setSessionCookieMap(Map<String, String> cookies);

    /**
     * Retrieves this session's cookie values
     * @return this session's cookies
     */
    public Map<String, String> getSessionCookieMap();
    /**
     * Sets a session as expired
     * @param expired if true; session is expired
     */
    public void setExpired(boolean expired);
}
