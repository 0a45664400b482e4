package com.talrero.caf.wsclient.session;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;

import electric.glue.context.ProxyContext;

/**
 * An abstraction that encapsulates access to a set of session pools
 *
 */
public interface IWSClientSessionManager
{
    /**
     * Obtains the pool responsible for satisfying the 
     * given service requests
     *  @param proxy has implicit knowledge of the desired service
     * @param userAgent the client's user agent; each one gets a pool of its own
     * @return a pool capable of servicing the given request
     */
    public IWSClientSessionPool getSessionPool(IWSClientProxy proxy, String userAgent);
    
    /**
     * Returns the IWSClientSession linked to the thread of the currently executing thread
     *  @param proxy has implicit knowledge of the desired service
     * @return the session associated with this thread
     */
    public IWSClientSession getSession(IWSClientProxy proxy);   
    
     /**
     * Update the authentication credentials used in all SessionPools
     * managed by this SessionManager that use the specified previous authentication 
     * credentials.
     * 
     * @param proxy the instance initiating this update
     * @param oldCreds existing auth credentials 
     * @param newCreds new auth credentials to be used
     */
    public void updateSessionPoolCredentials(IWSClientProxy proxy, AuthCredentials oldCreds, AuthCredentials newCreds);
    
    
    /**
     * Registers the given listener functor such that future
     * callbacks are issued during occurrence of pool events
     *  @param callback the listener
     */
    public void registerListener(IWSSessionListener callback);   

    
    /**
     * Removes a previously registered listener
     *  @param callback the listener
     */
    public void unregisterListener(IWSSessionListener callback);   
    
    /**
     * Removes all sessions associated with the currently executing thread
     */
    public void clearAllSessions();
    
    
    /**
     * The following two methods are intended to provide a mechanism for synchronizing
     * session-manager, pool, and session interactions without a direct API tie-in
     * (awkward to expose inter-thread communication point)
     */
    public void fireOnProxyContextCreated(ProxyContext ctx);
    
    /**
     * @param session
     */
    public void fireOnSessionCreated(IWSClientSession session);

    /**
     * Obtains the pool responsible for satisfying the 
     * given service requests
     *  @param proxy has implicit knowledge of the desired service
     * @return a pool capable of servicing the given request
     */
    public IWSClientSessionPool getSessionPool(IWSClientProxy proxy);
    
   
    /**
     * Allows the specified session to be invalidated
     * and then removed from the cache
     * @param hostURL key identifying relevant session pool
     */
    public void invalidateSessionsForHost(String hostURL);
}
