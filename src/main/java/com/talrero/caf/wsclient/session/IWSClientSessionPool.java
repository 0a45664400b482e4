package com.talrero.caf.wsclient.session;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;

import java.util.List;

/**
 * The WSSessionPool encapsulates zero or more sessions of a particular type. 
 * This type IS NOT thread safe. It is assumed that synchronization will always
 * be handled from the invocation context of the session manager;
 *   
 *
 */
public interface IWSClientSessionPool
{
    /**
     * Acquires the next available session from the session pool, 
     * or creates a new one if none are available.  Also fires any listener
     * callbacks registered for onSessionCreated
     * @param proxy the calling proxy
     * @return the session
     */  
    public IWSClientSession getSession(IWSClientProxy proxy);
    
    /**
     * Updates the specified session owned by this pool to be available
     * for the next caller
     * @param session has to be a session associated with this pool
     */  
    public void releaseSession(IWSClientSession session);
    
    /**
     * Creates a new session according to the spec of the 
     * concrete session pool impl then fires onSessionCreated listener callback
     * @param proxy the calling proxy 
     * @return a new session instance
     */ 
    public IWSClientSession createSession(IWSClientProxy proxy);
    
    /* session accessors/mutators */
    public List<IWSClientSession> getSessions();
    
    /**
     * Pool events (session created, context created) are fired through this manager, so it must be
     * set before sessions hand out proxy contexts.
     */
    public IWSClientSessionManager getSessionManager();
    
    public void setSessionManager(IWSClientSessionManager sessionManager);
    
    /**
     * The effect depends on the pool implementation. Callers should treat any sessions obtained
     * earlier as possibly no longer belonging to the pool.
     */
    public void reset();
     
    /**
     * Gets the session pool's auth credentials
     * @return the auth credentials
     */  
    public AuthCredentials getAuthCredentials();
    
    /**
     * Updates the session pool's auth credentials
     * @param authCredentials the auth creds to be set
     */
    public void setAuthCredentials(AuthCredentials authCredentials);
    
    /**
     * Gets the host URL associated with this pool
     * @return a String containing the host URL
     */  
    public String getHostURL();
}
