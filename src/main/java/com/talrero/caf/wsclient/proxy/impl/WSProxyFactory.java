/*
 * Builds proxies for web service interfaces. Each shorter getProxy overload fills in defaults and
 * forwards to one of two full overloads: caching on, session reuse on, and this factory's socket
 * timeout and credentials. The full overloads wrap a new WSClientDynamicProxy in a
 * java.lang.reflect.Proxy that implements both the requested interface and IWSClientProxy. Every
 * handler keeps a reference to this factory and passes it to the cache manager when it reads,
 * stores or flushes cached responses. The settings are copied from the WSClientConfig once, at
 * construction, and can be changed later through the setters.
 */
package com.talrero.caf.wsclient.proxy.impl;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.util.WSClientUtil;

import java.lang.reflect.Proxy;

/**
 * Holds per-factory defaults; proxies already created keep the values they were given and are not
 * affected by later changes here.
 */
public class WSProxyFactory implements IWSProxyFactory
{
    /**
     * The amount of time in milliseconds to store responses.
     * The caching should only happen if the proxy sets it as a candidate.
     */
    private long m_cacheTimeout;
    
    /**
     * The maximum number of entries to store in the cache.
     */
    private int m_capacity;
    

    
    /**
     * the socket timeout property for proxies created by this factory
     */
    private int m_socketTimeout;
    
    /**
     * The authentication credentials used by this proxy factory. Can be
     * overridden by credentials set in the ProxyFactory.getProxy arguments.
     */
    private AuthCredentials m_authCredentials = null;

    /**
     * Constructor.
     * 
     * @param clientConfig
     *            The client configuration object that this proxy factory will use when creating
     *            new proxies.
     */
    public WSProxyFactory(WSClientConfig clientConfig)
    {
        // Each setting is copied once, so later changes to the config object's values are not
        // picked up by this factory.
        m_cacheTimeout = clientConfig.getCacheTimeout();
        m_capacity = clientConfig.getInitialCacheSize();
        // May be null; in that case the full overloads fall back to the global client config when
        // each proxy is created, not at this point.
        m_authCredentials = clientConfig.getAuthCredentials();
        m_socketTimeout = clientConfig.getSocketTimeout();

    }

    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL, String endPointURL) throws WSClientException
    {
        // The factory's credentials are passed; if they are null, the full overload falls back to
        // the global client config's credentials.
        return getProxy(clazz, wsdlURL, endPointURL, true, true, m_socketTimeout, m_authCredentials);
    }
    
    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL, String[] mapURLs, String endPointURL) throws WSClientException
    {
        // Same defaults as the three-argument overload, with map URLs also processed by the full
        // overload.
        return getProxy(clazz, wsdlURL, mapURLs, endPointURL, true, true, m_socketTimeout, m_authCredentials);
    }

    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL, String endPointURL, boolean useCache) throws WSClientException
    {
        // The caller chooses only caching; session reuse stays on and the factory's timeout and
        // credentials are used.
        return getProxy(clazz, wsdlURL, endPointURL, useCache, true, m_socketTimeout, m_authCredentials);
    }
    
    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL, String[] mapURLs, String endPointURL, boolean useCache) throws WSClientException
    {
        return getProxy(clazz, wsdlURL, mapURLs, endPointURL, useCache, true, m_socketTimeout, m_authCredentials);
    }
    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL, String endPointURL, boolean useCache, boolean reuseSession)
                                                throws WSClientException
    {
        // Only the socket timeout and credentials come from the factory here.
        return getProxy(clazz, 
            wsdlURL, 
            endPointURL, 
            useCache, 
            reuseSession,
            m_socketTimeout, 
            m_authCredentials);
    }    
    
    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL, String[] mapURLs, String endPointURL, boolean useCache, boolean reuseSession)
        throws WSClientException
    {
        // Map-URL counterpart of the previous overload, with the same defaults.
        return getProxy(clazz, 
                        wsdlURL, 
                        mapURLs,
                        endPointURL, 
                        useCache, 
                        reuseSession,
                        m_socketTimeout, 
                        m_authCredentials);
    }

    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, 
                                   String wsdlURL, 
                                   String endPointURL, 
                                   boolean useCache, 
                                   boolean reuseSession, 
                                   AuthCredentials authCredentials)
        throws WSClientException
    {
        // Caller-supplied credentials take precedence over the factory's; a null value still ends
        // in the global fallback of the full overload.
        return getProxy(clazz, 
                        wsdlURL, 
                        endPointURL, 
                        useCache, 
                        reuseSession, 
                        m_socketTimeout, 
                        authCredentials);
    }

    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, 
                                   String wsdlURL, 
                                   String[] mapURLs, 
                                   String endPointURL, 
                                   boolean useCache, 
                                   boolean reuseSession, 
                                   AuthCredentials authCredentials)
        throws WSClientException
    {
        // Map-URL counterpart, forwarding the caller's credentials unchanged.
        return getProxy(clazz, 
                        wsdlURL,
                        mapURLs,
                        endPointURL, 
                        useCache, 
                        reuseSession, 
                        m_socketTimeout, 
                        authCredentials);
    }

    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, 
                                   String wsdlURL, 
                                   String endPointURL, 
                                   boolean useCache, 
                                   boolean reuseSession, 
                                   int socketTimeout, 
                                   AuthCredentials authCredentials)
        throws WSClientException
    {
        // The proxy class is defined in the interface's own loader, so the service interface is
        // visible to it; IWSClientProxy must also be visible from that loader, or newProxyInstance
        // throws IllegalArgumentException.
        ClassLoader classLoader = clazz.getClassLoader();

        // Get the client config that has been set at WSClient global level
        if (authCredentials == null)
        {
            // Read on every proxy creation, so a change to the global credentials affects proxies
            // created afterwards but not existing ones.
            authCredentials = WSClient.getClientConfig().getAuthCredentials();
        }
        // The processed URL, not the caller's string, is what the handler stores; its handler
        // later treats a URL not starting with "http" as local and derives a map path from it.
        wsdlURL = WSClientUtil.processURL(wsdlURL, clazz);
        // Each call creates a fresh handler, so proxies share no per-proxy state, only this
        // factory. Calls to IWSClientProxy methods are answered by the handler itself, while the
        // service interface's methods go to the bound service.
        IWSClientProxy proxy = (IWSClientProxy)Proxy
                                                               .newProxyInstance(classLoader,
                                                                                 new Class[] { clazz, IWSClientProxy.class },
                                                                                 new WSClientDynamicProxy(this,
                                                                                                   clazz,
                                                                                                   wsdlURL,
                                                                                                   endPointURL,
                                                                                                   useCache,
                                                                                                   reuseSession,
                                                                                                   socketTimeout,
                                                                                                   authCredentials));
        // The cast holds because IWSClientProxy is one of the proxy's interfaces.
        return proxy;
    }

    /**
     * {@inheritDoc}
     */
    public IWSClientProxy getProxy(Class<?> clazz, 
                                   String wsdlURL, 
                                   String[] mapURLs, 
                                   String endPointURL, 
                                   boolean useCache, 
                                   boolean reuseSession, 
                                   int socketTimeout, 
                                   AuthCredentials authCredentials)
        throws WSClientException
    {
        ClassLoader classLoader = clazz.getClassLoader();

        // Get the client config that has been set at WSClient global level
        if (authCredentials == null)
        {
            // Same global fallback as the overload without map URLs.
            authCredentials = WSClient.getClientConfig().getAuthCredentials();
        }
        // The WSDL URL is processed against the interface class exactly as in the other full
        // overload.
        wsdlURL = WSClientUtil.processURL(wsdlURL, clazz);
        WSClientUtil.processURLs(mapURLs, clazz);
        // The handler is built with the same arguments as in the overload without map URLs.
        IWSClientProxy proxy = (IWSClientProxy)Proxy
                .newProxyInstance(classLoader,
                                  new Class[] { clazz, IWSClientProxy.class },
                                  new WSClientDynamicProxy(this,
                                                    clazz,
                                                    wsdlURL,
                                                    endPointURL,
                                                    useCache,
                                                    reuseSession,
                                                    socketTimeout,
                                                    authCredentials));
        // The returned proxy also implements the requested service interface, so callers can cast
        // it.
        return proxy;
    }
    
    /**
     * {@inheritDoc}
     */
    public int getSocketTimeout()
    {
        // The default read timeout, in milliseconds, given to proxies created by the shorter
        // overloads.
        return m_socketTimeout;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setSocketTimeout(int socketTimeout)
    {
        // Affects only proxies created after this call, because each handler keeps its own copy of
        // the timeout.
        m_socketTimeout = socketTimeout;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setCacheTimeout(long ms)
    {
      // Stored in milliseconds; this class only holds the value and does not read it itself.
      m_cacheTimeout = ms;
    }
    
    /**
     * {@inheritDoc}
     */
    public long getCacheTimeout()
    {
      // Returns the value from the config or from the last setCacheTimeout call.
      return m_cacheTimeout;
    }
    
    /**
     * {@inheritDoc}
     */
    public int getCacheCapacity()
    {
        // Initialised from the config's initial cache size; this class only stores it.
        return m_capacity;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setCacheCapacity(int capacity)
    {
        // Replaces the stored capacity; nothing in this class resizes an existing cache.
        m_capacity = capacity;
    }

}
