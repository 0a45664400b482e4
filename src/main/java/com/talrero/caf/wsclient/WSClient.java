package com.talrero.caf.wsclient;

import com.talrero.caf.wsclient.auth.IFailedAuthCallback;
import com.talrero.caf.wsclient.cache.IWSCacheManager;
import com.talrero.caf.wsclient.cache.impl.WSCacheManager;
import com.talrero.caf.wsclient.logging.ILogListener;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.proxy.impl.WSProxyFactory;
import com.talrero.caf.wsclient.saml.SamlFailedAuthCallback;
import com.talrero.caf.wsclient.session.IWSClientSessionManager;
import com.talrero.caf.wsclient.session.impl.WSClientSessionManager;
import com.talrero.caf.wsclient.util.XSDDateFormatMWS;

import electric.util.time.XSDFormatterFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WSClient Singleton. The Root class for the WSClient. 
 * 
 *  This class handles all the necessary initializations for the WSClient.
 *
 */
public class WSClient
{
    /**
     * This is shared by AuthCredentials for static-initializer logging, so it must be initialized
     * before that class is loaded.
     */
    public static Logger logger = LoggerFactory.getLogger(WSClient.class);

    //The single instance of this class
    private static WSClient s_instance;

    //List used to retrieve and deliver the IWSProxyFactory instance for the given
    //class.  Used if the Consumer of WSClient chooses to specify different type
    //of IWSProxyFactory. 
    private Map<String, IWSProxyFactory> m_factoryMap;

    //The default IWSProxyFactory used to create the proxy
    private IWSProxyFactory m_defaultProxyFactory;

    //The session manager
    private IWSClientSessionManager m_sessionManager;
    //The cache manager
    private IWSCacheManager m_cacheManager;

    //Configuration class for this class
    private WSClientConfig m_clientConfig;

    /**
     * This initial list is replaced in the constructor, so the field initializer has no lasting
     * effect.
     */
    private List<IFailedAuthCallback> m_failedAuthCallbacks = new java.util.ArrayList<IFailedAuthCallback>();

    //Module name for this class
    public static final String WSCLIENT_MOD = WSClient.class.getName();

    /**
     * Initializes the WSClient singleton with the specified configuration.
     * 
     * @param clientConfig - The configuration instance of the WSClient.
     */
    public static void init(WSClientConfig clientConfig)
    {
        // This check-then-create is not synchronized. Concurrent first calls may each build a
        // client, and the last assignment wins.
        if (s_instance == null)
        {
            s_instance = new WSClient(clientConfig);
            LogHandler.logDebug("wsclient", "Initializing WSClient");
            // The date formatter is installed only on first initialization, not on
            // re-initialization with a new config.
            XSDFormatterFactory.INSTANCE.setDateFormatterClass(new XSDDateFormatMWS());

        }
        else
        {
            // A null config on re-init keeps the existing instance. A config equal to the current
            // one also keeps it, so caches, sessions and registered factories survive.
            if ((clientConfig != null) && (!clientConfig.equals(s_instance.m_clientConfig)))
            {
                //Re-initialize only when a different configuration is passed in
                s_instance = new WSClient(clientConfig);
                LogHandler.logDebug("wsclient", "Re-initializing WSClient with new config info");

            }
        }
    }

    /**
     * Shutdown the WSClient. This method will kill the singleton shutting down and removing
     * all the current tasks while attempting to terminate all work.
     */
    public static void shutdown()
    {
        if (s_instance != null)
        {
            // The caches are flushed before fields are cleared, because flushAllCache reaches the
            // cache manager through the live instance.
            flushAllCache();
            // The shared LogHandler is shut down here as well. Logging through it after shutdown
            // depends on LogHandler.
            LogHandler.shutdown();
            s_instance.m_factoryMap = null;
            s_instance.m_defaultProxyFactory = null;
            s_instance.m_sessionManager = null;
            s_instance.m_cacheManager = null;
            s_instance.m_clientConfig = null;
            s_instance.m_failedAuthCallbacks = null;
        }
        // After this, every static accessor that calls instance() throws NullPointerException
        // until init is called again.
        s_instance = null;

    }

    /**
     * @return true if the WSClient singleton has been initialized, false otherwise.
     */
    public static boolean isInit()
    {
        return (s_instance != null);
    }

    /**
     * Function gets a proxy with the default caching, session and authentication mechanism.
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null
     * @param endPointURL The URL where the client is pointed to
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred retrieving the proxy. 
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String endPointURL) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        // All getProxy overloads look up the factory with a null client ID, so only factories
        // registered without a client ID are used here. They throw NullPointerException before
        // init.
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, endPointURL);
        return proxy;
    }

    public static Object getProxy(Class<?> intfClass, String wsdlURL, String[] mapURLs, String endPointURL) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, mapURLs, endPointURL);
        return proxy;
    }

    /**
     * Gets the proxy for the specified class, with or without using the cache. 
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null)
     * @param endPointURL The URL where the client is pointed to
     * @param useCache True if the cache should be used, false otherwise
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred calling the service.
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String endPointURL, boolean useCache) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, endPointURL, useCache);
        return proxy;
    }

    /**
     * Get the proxy to a WS. The proxy is created and configured by the registered factory. 
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null)
     * @param endPointURL  The URL where the client is pointed to
     * @param useCache Uses the proxy if not cached
     * @param useSOAPSession Specifies whether to create a new session or reuse a current session. 
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred calling the service.
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String endPointURL, boolean useCache, boolean useSOAPSession) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, endPointURL, useCache, useSOAPSession);
        return proxy;
    }

    public static Object getProxy(Class<?> intfClass, String wsdlURL, String[] mapURLs, String endPointURL, boolean useCache, boolean useSOAPSession)
            throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, mapURLs, endPointURL, useCache, useSOAPSession);
        return proxy;
    }

    /**
     * Get the proxy to a WS. Overloaded from getProxy(Class, String, String, boolean) 
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null)
     * @param endPointURL  The URL where the client is pointed to
     * @param useCache Uses the proxy if not cached
     * @param useSOAPSession Specifies whether to create a new session or reuse a current session. 
     * @param authCredentials This specifies the authentication objecto to send
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred calling the service.
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String endPointURL, boolean useCache, boolean useSOAPSession, AuthCredentials authCredentials)
            throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, endPointURL, useCache, useSOAPSession, authCredentials);
        return proxy;
    }

    /**
     * Get the proxy to a WS. Overloaded from getProxy(Class, String, String, boolean) 
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null)
     * @param endPointURL  The URL where the client is pointed to
     * @param useCache Uses the proxy if not cached
     * @param useSOAPSession Specifies whether to create a new session or reuse a current session. 
     * @param authCredentials This specifies the authentication objecto to send
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred calling the service.
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String[] mapURLs, String endPointURL, boolean useCache, boolean useSOAPSession,
            AuthCredentials authCredentials) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, mapURLs, endPointURL, useCache, useSOAPSession, authCredentials);
        return proxy;
    }

    /**
     * Proxy to a WS. Overloaded from getProxy(Class, String, String, boolean) 
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null)
     * @param endPointURL  The URL where the client is pointed to
     * @param useCache Uses the proxy if not cached
     * @param useSOAPSession Specifies whether to create a new session or reuse a current session. 
     * @param socketTimeout The length of time to wait before aborting the operation on the socket
     * @param authCredentials This specifies the authentication object to send
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred calling the service.
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String endPointURL, boolean useCache, boolean useSOAPSession, int socketTimeout,
            AuthCredentials authCredentials) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, endPointURL, useCache, useSOAPSession, socketTimeout, authCredentials);
        return proxy;
    }

    /**
     * Proxy to a WS. Overloaded from getProxy(Class, String, String, boolean) 
     * 
     * @param intfClass The interface to implement the proxy against
     * @param wsdlURL The Main wsdl document to use for the proxy (only useful if not cached, otherwise specify null)
     * @param endPointURL  The URL where the client is pointed to
     * @param useCache Uses the proxy if not cached
     * @param useSOAPSession Specifies whether to create a new session or reuse a current session. 
     * @param socketTimeout The length of time to wait before aborting the operation on the socket
     * @param authCredentials This specifies the authentication object to send
     * @return The proxy that was retrieved
     * @throws WSClientException If an issue occurred calling the service.
     */
    public static Object getProxy(Class<?> intfClass, String wsdlURL, String[] mapURLs, String endPointURL, boolean useCache, boolean useSOAPSession,
            int socketTimeout, AuthCredentials authCredentials) throws WSClientException
    {
        WSClient wsClient = WSClient.instance();
        IWSProxyFactory proxyFactory = wsClient._getFactory(intfClass, null);

        Object proxy = proxyFactory.getProxy(intfClass, wsdlURL, mapURLs, endPointURL, useCache, useSOAPSession, socketTimeout, authCredentials);
        return proxy;
    }

    /**
     * 
     * @return returns singleton instance of this class
     */
    protected static WSClient instance()
    {
        // This may return null before init or after shutdown. Callers in this class other than
        // AuthCredentials do not check for that.
        return s_instance;
    }


    /**
     * The Private constructor does what ever work is required to initialize  
     */
    private WSClient(WSClientConfig clientConfig)
    {

        // A fresh list and map per instance mean registrations do not carry over when init
        // replaces the singleton.
        m_failedAuthCallbacks = new ArrayList<IFailedAuthCallback>();
        m_factoryMap = new HashMap<String, IWSProxyFactory>();

        //Store the configuration class
        m_clientConfig = clientConfig;

        //Instantiate the default WSProxyFactory.
        m_defaultProxyFactory = new WSProxyFactory(m_clientConfig);

        //Instantiate the WSClientSessionManager to handle all the and process sessions. 
        m_sessionManager = new WSClientSessionManager();

        //Instantiate the WSCacheManager to handle all cache procesing. 
        m_cacheManager = new WSCacheManager(m_clientConfig);

        // The SAML failed-auth callback is always registered first on every new instance.
        _addFailedAuthCallback(new SamlFailedAuthCallback());
    }



    /**
     * Allows a new implementation of IWSProxyFactory to be registered. If an IWSProxyFactory is
     * not registered the default will be used.
     * 
     * @param intfClass The interface to implement the proxy against
     * @param proxyFactory The factory instance to register
     * 
     */
    public static void registerFactory(Class<?> intfClass, IWSProxyFactory proxyFactory)
    {
        // This is equivalent to registering with a null client ID, which maps to the plain
        // interface name key.
        WSClient.instance()._registerFactory(intfClass, null, proxyFactory);
    }

    /**
     * Allows a new implementation of IWSProxyFactory to be registered. If an IWSProxyFactory is
     * not registered the default will be used.
     * 
     * @param intfClass The interface to implement the proxy against.
     * @param clientID The client ID to identify the factory object, if this is <code>null</code> then this method behaves 
     *        exactly as registerFactory(Class)
     * @param proxyFactory The factory instance to register
     * 
     */
    public static void registerFactory(Class<?> intfClass, String clientID, IWSProxyFactory proxyFactory)
    {
        WSClient.instance()._registerFactory(intfClass, clientID, proxyFactory);
    }

    /**
     * Allows a new implementation of IWSProxyFactory to be registered. If an IWSProxyFactory is
     * not registered the default will be used.
     * 
     * @param intfClass The interface to implement the proxy against
     * @param proxyFactory The factory instance to register
     * 
     */
    public void _registerFactory(Class<?> intfClass, String clientID, IWSProxyFactory proxyFactory)
    {
        String key = getFactoryMapKey(intfClass, clientID);

        // A later registration for the same key replaces the earlier factory.
        m_factoryMap.put(key, proxyFactory);
    }

    /**
     * Remove a registered implementation of IWSProxyFactory
     * 
     * @param intfClass The interface to implement the proxy against
     * 
     */
    protected void _unRegisterFactory(Class<?> intfClass, String clientID)
    {
        String key = getFactoryMapKey(intfClass, clientID);
        // Removing an absent key is a no-op.
        m_factoryMap.remove(key);
    }

    /**
     * Remove previously registered implementation of IWSProxyFactory (registered with no clientID)
     * 
     * @param intfClass The interface to implement the proxy against
     * 
     */
    public static void unRegisterFactory(Class<?> intfClass)
    {
        WSClient.instance()._unRegisterFactory(intfClass, null);
    }

    /**
     * Remove previously registered implementation of IWSProxyFactory. The clientID allows re-registration
     * as a typical map-style key.
     * 
     * @param intfClass The interface to implement the proxy against
     * 
     */
    public static void unRegisterFactory(Class<?> intfClass, String clientID)
    {
        WSClient.instance()._unRegisterFactory(intfClass, clientID);
    }

    /**
     * Retrieves the implementation of IWSProxyFactory to be used.
     * 
     * @param intfClass The interface to implement the proxy against
     * @param clientID The client identifier, may be null.
     * @return the registered factory, or the default factory if none is registered
     */
    protected IWSProxyFactory _getFactory(Class<?> intfClass, String clientID)
    {
        String key = getFactoryMapKey(intfClass, clientID);
        IWSProxyFactory proxyFactory = m_factoryMap.get(key);

        // An unregistered key silently falls back to the default factory, so a mistyped client ID
        // is not reported.
        if (proxyFactory == null)
        {
            //If a proxyFactory is not found, the default is used
            proxyFactory = m_defaultProxyFactory;
        }

        return proxyFactory;
    }

    /**
     * Retrieves the implementation of IWSProxyFactory to be used.
     * 
     * @param intfClass The interface to implement the proxy against
     * @return the registered factory, or the default factory if none is registered
     */
    public static IWSProxyFactory getFactory(Class<?> intfClass)
    {
        return getFactory(intfClass, null);
    }

    /**
     * Retrieves the implementation of IWSProxyFactory to be used.
     * 
     * @param intfClass The interface to implement the proxy against
     * @param clientID The client identifier, may be null.
     * @return the registered factory, or the default factory if none is registered
     */
    public static IWSProxyFactory getFactory(Class<?> intfClass, String clientID)
    {
        return WSClient.instance()._getFactory(intfClass, clientID);
    }

    /**
     * 
     * @return The IWSClientSessionManager. This interface represents how the session information
     *    will be generated and handled.
     */
    protected IWSClientSessionManager _getSessionManager()
    {
        return m_sessionManager;
    }

    /**
     * 
     * @return The IWSClientSessionManager. This interface represents how the session information
     *    will be generated and handled.
     */
    public static IWSClientSessionManager getSessionManager()
    {
        return WSClient.instance()._getSessionManager();
    }

    /**
     * 
     * @return The IWSCacheManager. This interface represents how the cache information
     *    will be generated and handled.
     */
    protected IWSCacheManager _getCacheManager()
    {
        return m_cacheManager;
    }

    /**
     * 
     * @return The IWSCacheManager. This interface represents how the cache information
     *    will be generated and handled.
     */
    public static IWSCacheManager getCacheManager()
    {
        return WSClient.instance()._getCacheManager();
    }

    /**
     * Add a new Listener to the LogHandler. This will allow others to consume the logs as well 
     * 
     * @param logListener A new listener to add
     */
    public static void addLogListener(ILogListener logListener)
    {
        LogHandler.getInstance().addListener(logListener);
    }

    /**
     * Remove a new Listener to the LogHandler
     * 
     * @param logListener A listener to be removed
     */
    public static void removeLogListener(ILogListener logListener)
    {
        // This delegates to LogHandler.removeListener.
        LogHandler.getInstance().removeListener(logListener);
    }


    /**
     * Returns the client configuration for this class. 
     * @return the client configuration for this class.
     */
    protected WSClientConfig _getClientConfig()
    {
        return m_clientConfig;
    }

    /**
     * Returns the client configuration for this class. 
     * @return the client configuration for this class.
     */
    public static WSClientConfig getClientConfig()
    {
        return WSClient.instance()._getClientConfig();
    }

    public static void addFailedAuthCallback(IFailedAuthCallback callbackObj)
    {
        WSClient.instance()._addFailedAuthCallback(callbackObj);
    }

    public void _addFailedAuthCallback(IFailedAuthCallback callbackObj)
    {
        // Duplicates are skipped based on the callback's equals.
        if (!m_failedAuthCallbacks.contains(callbackObj))
        {
            m_failedAuthCallbacks.add(callbackObj);
        }
    }

    public static void removeFailedAuthCallback(IFailedAuthCallback callbackObj)
    {
        WSClient.instance()._removeFailedAuthCallback(callbackObj);
    }

    public void _removeFailedAuthCallback(IFailedAuthCallback callbackObj)
    {
        // List.remove(Object) removes only the first equal element. The add path prevents
        // duplicates, so that is the only one.
        if (m_failedAuthCallbacks.contains(callbackObj))
        {
            m_failedAuthCallbacks.remove(callbackObj);
        }
    }

    public static List<IFailedAuthCallback> getFailedAuthListeners()
    {
        // The live internal list is returned, not a copy. Callers that modify it change the
        // registered callbacks directly, and it is null after shutdown.
        return WSClient.instance().m_failedAuthCallbacks;
    }

    public static void flushAllCache()
    {
        // This throws NullPointerException when called before init.
        WSClient.instance().m_cacheManager.flushAllCaches();
    }

    protected static String getFactoryMapKey(Class<?> intfClass, String clientID)
    {
        if (clientID == null)
        {
            // The key is the class name plus the client ID concatenated with no separator. For
            // example, class "a.B" with ID "C" and class "a.BC" with no ID both give "a.BC" and
            // collide.
            return intfClass.getName();
        }
        return intfClass.getName() + clientID;
    }
}
