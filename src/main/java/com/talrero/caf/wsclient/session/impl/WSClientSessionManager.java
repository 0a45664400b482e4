/*
 * Keeps one session pool per key, built from the proxy's host URL, its effective credentials, the
 * current portal HTTP session ID when one can be found, and an optional user agent. Pools are
 * created on first lookup. getSession finds or creates the pool and hands the request to it. A
 * credential change moves an existing pool to its new key instead of building another one.
 * Listener changes are copied into an array snapshot, and the fire methods read only that
 * snapshot.
 */
package com.talrero.caf.wsclient.session.impl;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.session.IWSClientSession;
import com.talrero.caf.wsclient.session.IWSClientSessionManager;
import com.talrero.caf.wsclient.session.IWSClientSessionPool;
import com.talrero.caf.wsclient.session.IWSSessionListener;

import electric.glue.context.ProxyContext;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WSClientSessionManager implements IWSClientSessionManager
{

  /**
   * The currently used SessionPools keyed by the ID obtained by calling {@link WSClientSessionManager#getSessionPoolID(IWSClientProxy)}
   */
  private Map<String,IWSClientSessionPool> m_currentSessionPools = new ConcurrentHashMap<String, IWSClientSessionPool>(8,0.9f,1);
  
  /**
   * Mutable registration list; it is read only by updateSessionListeners, which copies it into
   * m_sessionListeners.
   */
  private List<IWSSessionListener> m_listeners;
  
  /**
   * Snapshot iterated by the fire methods; it starts empty, so firing before any registration
   * notifies no one.
   */
  private IWSSessionListener[] m_sessionListeners = new IWSSessionListener[0];
  
  public WSClientSessionManager()
  {
    m_listeners = new ArrayList<IWSSessionListener>();
  }
  
  public IWSClientSessionPool getSessionPool(IWSClientProxy clientProxy)
  {
    return getSessionPool(clientProxy, null);
  }
  
  public IWSClientSessionPool getSessionPool(IWSClientProxy clientProxy, String userAgent) {
    IWSClientSessionPool sessionPool = null;
    // The key includes the browser session ID, so the same proxy can map to different pools for
    // different HTTP sessions.
    String sessionPoolID = getSessionPoolID(clientProxy, userAgent);
    sessionPool = m_currentSessionPools.get(sessionPoolID);
    if(sessionPool == null) {
      // The pool gets the proxy's own credentials, which may be null even though the key used the
      // config fallback; the pool applies that fallback itself later.
      sessionPool = new WSClientSessionPool(this, clientProxy.getAuthCredentials());
      m_currentSessionPools.put(sessionPoolID, sessionPool);
    }
    return sessionPool;
  }

  public IWSClientSession getSession(IWSClientProxy clientProxy)
  {
    IWSClientSessionPool sessionPool = getSessionPool(clientProxy);
    IWSClientSession session = sessionPool.getSession(clientProxy);
    return session;
  }
  
  public void updateSessionPoolCredentials(IWSClientProxy clientProxy, AuthCredentials oldAuthCred, AuthCredentials newAuthCred) {
    // Both keys are built without a user agent, so only pools created through the one-argument
    // lookup are found here.
    String existingPoolID = getSessionPoolID(clientProxy, oldAuthCred, null);
    IWSClientSessionPool pool = m_currentSessionPools.get(existingPoolID);
    if(pool == null) {
      // With no pool under the old key a fresh one is made, so a pool always ends up under the new
      // key.
      pool = new WSClientSessionPool(this, newAuthCred);
    }
    String newPoolID = getSessionPoolID(clientProxy, newAuthCred, null);
    pool.setAuthCredentials(newAuthCred);
    // Removing before putting matters when both credentials give the same key; the reverse order
    // would drop the pool.
    m_currentSessionPools.remove(existingPoolID);
    m_currentSessionPools.put(newPoolID, pool);
  }
  
  public void registerListener(IWSSessionListener sessionListener)
  {
    m_listeners.add(sessionListener);
    updateSessionListeners();
  }

  public void unregisterListener(IWSSessionListener sessionListener)
  {
    m_listeners.remove(sessionListener);
    updateSessionListeners();
  }
  
  public void invalidateSessionsForHost(String hostURL) {
    if (hostURL != null) {
      Iterator<IWSClientSessionPool> itr = m_currentSessionPools.values().iterator();
      while (itr.hasNext()) {
        IWSClientSessionPool pool = itr.next();
        // A pool's host URL is set only when it creates a session, so a pool that never created
        // one has a null URL and never matches.
        if (hostURL.equals(pool.getHostURL())) {
          pool.reset();
        }
      }
    }
  }
  
  public void clearAllSessions() {
    Iterator<IWSClientSessionPool> itr = m_currentSessionPools.values().iterator();
    while (itr.hasNext()) {
      IWSClientSessionPool pool = itr.next();
      pool.reset();
    }
    // Pools are reset first so their sessions are marked expired, then the map is emptied so later
    // lookups build new pools.
    m_currentSessionPools.clear();
  }
  
  
  public void fireOnProxyContextCreated(ProxyContext context) 
  {
     for (int index = 0; index < m_sessionListeners.length; index++) {
      IWSSessionListener sessionListener = m_sessionListeners[index];
      sessionListener.onProxyContextCreated(context);
    }
  }
  
  public void fireOnSessionCreated(IWSClientSession session) {
    for (int index = 0; index < m_sessionListeners.length; index++) {
      IWSSessionListener sessionListener = m_sessionListeners[index];
      sessionListener.onSessionCreated(session);
    }
  }
  
  public static String getSessionPoolID(IWSClientProxy clientProxy) {
    return getSessionPoolID(clientProxy, null);
  }
  
  public static String getSessionPoolID(IWSClientProxy clientProxy, String userAgent)
  {
    
    AuthCredentials authCredentials = getAuthCredentials(clientProxy);
    String id = getSessionPoolID(clientProxy, authCredentials, userAgent);
    return id;
    
  }
  
  /**
   * Builds the pool ID from the host URL, the credentials, the browser session ID
   * and the user agent, where present.
   */
  protected static String getSessionPoolID(IWSClientProxy clientProxy, AuthCredentials authCredentials, String userAgent)
  {
    StringBuffer buffer = new StringBuffer(80);
    // Parts are joined without separators, e.g. host "h", ID "u1" and method "basic" with no
    // session or agent give "hu1basic".
    buffer.append(clientProxy.getHostURL());
    if (authCredentials != null) {
      buffer.append(authCredentials.getID());
      buffer.append(authCredentials.getAuthenticationMethod());
    }
    String sessionID = getBrowserSessionID();
    if (sessionID != null) {
      buffer.append(sessionID);
    }
    if (userAgent != null) {
      buffer.append(userAgent);
    }
    return buffer.toString();
  }
  
  protected static AuthCredentials getAuthCredentials(IWSClientProxy clientProxy) {
    AuthCredentials authCredentials = clientProxy.getAuthCredentials();
    if(authCredentials == null) {
      authCredentials = WSClient.getClientConfig().getAuthCredentials();
    }
    return authCredentials;
  }
  
  /**
   * Attempt to reflectively fetch the http session id
   */
  protected static String getBrowserSessionID() {
    String sessionID = null;
    try {
      // Looked up by name so the class is needed only at runtime; any failure, including its
      // absence, leaves the ID null.
      Class<?> c = Class.forName("com.talrero.portal.framework.impl.PortalServlet");
      if(c != null) {
        Method getRequestMethod = c.getMethod("getCurrentRequest",(Class[])null);
        if(getRequestMethod!=null) {
          // A null target makes invoke call getCurrentRequest as a static method.
          HttpServletRequest servletReq = (HttpServletRequest)getRequestMethod.invoke(null);
          if(servletReq != null) {
            // getSession() with no argument creates an HTTP session if the request has none.
            HttpSession session = servletReq.getSession();
            if(session != null) {
              sessionID = session.getId();
            }
          }
        }
      }
    } catch (Throwable e) {
      //This is expected for non-portal clients
    }
    return sessionID;
  }
  
  private void updateSessionListeners() {
    // The fire methods keep using whatever array they already read, so changes made during firing
    // take effect on the next fire.
    m_sessionListeners = m_listeners.toArray(new IWSSessionListener[m_listeners.size()]);
  }
  
}
