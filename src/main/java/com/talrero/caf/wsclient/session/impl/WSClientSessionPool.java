package com.talrero.caf.wsclient.session.impl;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.session.IWSClientSession;
import com.talrero.caf.wsclient.session.IWSClientSessionManager;
import com.talrero.caf.wsclient.session.IWSClientSessionPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Pool of {@link WSClientSession}.
 */
public class WSClientSessionPool implements IWSClientSessionPool
{

  /**
   * The parent {@link IWSClientSessionManager} for this Session Pool
   */
  IWSClientSessionManager m_sessionMgr = null;
  
  /**
   * A synchronized list of the current sessions
   */
  List<IWSClientSession> m_sessions = Collections.synchronizedList(new LinkedList<IWSClientSession>());
  
  /**
   * The default authentication credentials for this session if none is 
   * provided by the {@link IWSClientProxy}
   */
  AuthCredentials m_authCredentials = null;
  
  /**
   * Host url that new sessions point at
   */
  String m_hostURL = null;
  
  /**
   * Simple ctor.  The session pool is managed by the {@link IWSClientSessionManager}
   * and the authentication credentials. 
   * @param sessionMgr The managing session manager
   * @param authCred The authentication credentials to use for all sessions in this pool if one 
   * is not provided by a {@link IWSClientProxy}.
   */
  public WSClientSessionPool(IWSClientSessionManager sessionMgr, AuthCredentials authCred)
  {
    m_sessionMgr = sessionMgr;
    m_authCredentials = authCred;
    LogHandler.logDebug("wsclient",
        "Creating session pool: auth method=" + 
            (m_authCredentials != null ? m_authCredentials.getAuthenticationMethod() : "undefined"));
  }
  
  public IWSClientSession getSession(IWSClientProxy clientProxy)
  {
    IWSClientSession session = null;
    // Attempt to get it from the current session list first
    session = getNextAvailableSession(clientProxy);

    return session;
  }

  public void releaseSession(IWSClientSession session)
  {
    // Sessions without cookies keep their position; only ones with cookies are moved to the front.
    session.setBusy(false);
    // Most recently used goes to the top
    if ( session.getSessionCookies() != null )
    {
      // The add happens only if the remove succeeded, so a session already dropped as expired or
      // by reset is not put back into the pool.
      if (m_sessions.remove(session))
      {
        m_sessions.add(0, session);
      }
    }
  }

  /**
   * <p>Returns the next available session.
   * <p>If the proxy reuses sessions, the first session that is neither busy nor expired
   * is returned; otherwise a new session is created. Expired sessions are removed from the pool.
   * @param clientProxy The proxy the returned session will be used for.
   * @return The next available session, marked busy.
   */
  protected synchronized IWSClientSession getNextAvailableSession(IWSClientProxy clientProxy)
  {
    IWSClientSession nextSession = null;
    // Search all current sessions for the next available one
    List<IWSClientSession> expiredList = new ArrayList<IWSClientSession>();
    // The synchronized list needs an explicit lock while iterating; the method lock alone does not
    // cover callers that use the list directly.
    synchronized(m_sessions) {
      for (IWSClientSession session : m_sessions)
      {
        //little pre-emptive cleanup
        if(session.isExpired()) {
          // Expired sessions are collected and removed after the loop, since removing during the
          // for-each would throw ConcurrentModificationException.
          expiredList.add(session);
        } 
        // When the proxy does not reuse sessions this never matches, so every call creates a new,
        // unpooled session.
        if (clientProxy.getReuseSession() && !session.isBusy() && !session.isExpired())
        {
          session.setBusy(true);
          nextSession = session;
          break;
        }
      }
    }
    // Start a new session
    if (nextSession == null)
    {
      // Marked busy only after creation, and createSession has already added it to the list, so
      // another thread could briefly see it as free.
      nextSession = createSession(clientProxy);
      nextSession.setBusy(true);
    } else if (m_sessions.size() > 1){
      //move this to the end
      m_sessions.remove(nextSession);
      // The handed-out session goes to the end, while releaseSession puts sessions with cookies at
      // the front; the scan therefore prefers recently released ones.
      m_sessions.add(nextSession);
    }
    
    //clean up out of the main loop
    for(IWSClientSession session:expiredList)
       m_sessions.remove(session);

    // Credentials are set on every checkout, so a change made by setAuthCredentials also reaches
    // reused sessions.
    nextSession.setAuthCredentials(getAuthCredentials());
    return nextSession;
  }
  
  /**
   * <p>Create a new session for the given proxy; it is added to the pool if the proxy reuses sessions.
   * 
   * @param clientProxy The proxy the returned session will be used for.
   * @return a newly created session
   */
  public IWSClientSession createSession(IWSClientProxy clientProxy) {
    
    IWSClientSession session = null;
    
    // The ID is recomputed from the proxy and the current request, not passed in by the manager,
    // so it has no user agent part.
    String sessionPoolID = WSClientSessionManager.getSessionPoolID(clientProxy);
    
    AuthCredentials authCredentials = m_authCredentials; 

    LogHandler.logDebug("wsclient", "Creating WsClientSession: session auth method=" + 
        (authCredentials != null ? authCredentials.getAuthenticationMethod() : "undefined"));
    
    // The session gets the client config credentials when the pool has none; the pool's own field
    // stays null.
    if(authCredentials == null) {
      // next check the WSClientConfig 
      authCredentials = WSClient.getClientConfig().getAuthCredentials();
      
      LogHandler.logDebug("wsclient", "Using general client config credentials, auth method=" + 
          (authCredentials != null ? authCredentials.getAuthenticationMethod() : "undefined"));
    } 
    
    // Each created session overwrites the pool's host URL, which invalidateSessionsForHost matches
    // against.
    m_hostURL = clientProxy.getHostURL();
    
    session = new WSClientSession(this, authCredentials, clientProxy.getHostURL(), sessionPoolID, clientProxy.getReuseSession());

    // Listeners are notified before the session is added to the pool.
    m_sessionMgr.fireOnSessionCreated(session);

    if (clientProxy.getReuseSession()) {
      // Non-reusable sessions are never tracked, so reset cannot expire them.
      m_sessions.add(session);
    }
    
    return session;
  }

  /**
   * @return Returns the authCredentials.
   */
  public AuthCredentials getAuthCredentials()
  {
    AuthCredentials authCredentials = m_authCredentials;
    if(authCredentials == null) {
      // Read per call, so a change in the client config applies to pools without their own
      // credentials.
      authCredentials = WSClient.getClientConfig().getAuthCredentials();
    }
    return authCredentials;
  }

  /**
   * @param authCredentials The authCredentials to set.
   */
  public void setAuthCredentials(AuthCredentials authCredentials)
  {
    m_authCredentials = authCredentials;
  }

  /* (non-Javadoc)
   * @see com.talrero.caf.wsclient.session.IWSClientSessionPool#getSessions()
   */
  public List<IWSClientSession> getSessions()
  {
    // Returns the live synchronized list; callers iterating it must lock on it.
    return m_sessions;
  }
  
  /**
   * @return the sessionManager
   */
  public IWSClientSessionManager getSessionManager()
  {
    return m_sessionMgr;
  }
  /**
   * @param sessionManager the sessionManager to set
   */
  public void setSessionManager(IWSClientSessionManager sessionManager)
  {
    m_sessionMgr = sessionManager;
  }
  
  /* (non-Javadoc)
   * @see com.talrero.caf.wsclient.session.IWSClientSessionPool#getHostURL()
   */
  public String getHostURL() {
    return m_hostURL;
  }
 
  /* (non-Javadoc)
   * @see com.talrero.caf.wsclient.session.IWSClientSessionPool#reset()
   */
  public synchronized void reset()
  {
    synchronized(m_sessions) {
      for (IWSClientSession session : m_sessions)
      {
        // Sessions are marked expired before being dropped so holders of one can see it is no longer
        // valid.
        session.setExpired(true);
      }
      m_sessions.clear();
    }
  }
  

}
