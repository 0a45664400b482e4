package com.talrero.caf.wsclient.proxy.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.auth.IFailedAuthCallback;
import com.talrero.caf.wsclient.cache.IWSCacheKey;
import com.talrero.caf.wsclient.cache.IWSCacheManager;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.session.IWSClientSession;
import com.talrero.caf.wsclient.session.IWSClientSessionPool;
import com.talrero.caf.wsclient.session.impl.WSClientSession;
import com.talrero.caf.wsclient.util.WSClientUtil;

import electric.glue.context.ProxyContext;
import electric.http.InboundHTTPResponse;
import electric.http.cookies.ClientCookie;
import electric.http.cookies.ClientCookies;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.soap.SOAPException;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.WrappedException;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.wsdl.Port;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Invocation handler behind the proxies managed by WSClient. Invocations of web service
 * methods are delegated down to the bound service, while the internal API methods are
 * handled directly.
 */
public class WSClientDynamicProxy implements IWSClientProxy
{
    /**
     * This set of methods is for internal API methods that are not delegated down the into the
     * JAX-RPC service. They may be intercepted from calling invoke directly from the proxy.
     */
    private static Set<Method> s_internalMethods;

    /**
     * Reference to the factory that can be used to create us
     */
    protected IWSProxyFactory m_proxyFactory;

    /**
     * The web service interface that we are proxying for.
     */
    protected Class<?> m_webServiceClass;

    /**
     * The WSDL for this WS
     */
    protected String m_wsdlURL;
    
    /**
     * The end point URL for the exposed service for this WS
     */
    protected String m_endPointURL;
    /**
     * A host URL is created from the end point and used for host URL based cookie caching.
     */
    protected String m_hostURL;

    /**
     * Determines if the WS method responses will be cached.
     */
    protected boolean m_useCache;
    
    /**
     * Determines if we will reuse the same underlying JAX-RPC Binding.
     */
    protected boolean m_reuseSession;

    /**
     * The time out that the client socket will timeout and give up receiving another chunk.
     */
    protected int m_clientSocketReadTimeout;

    /**
     * The credentials to be used for this proxy. Null unless explicitly specified or if
     * created from a proxy factory that has auth credentials specified.
     */
    protected AuthCredentials m_authCredentials;

    /**
     * The failed authentication callback objects. These will be notified if a retryable
     * invocation fails while sessions are reused.
     */
    protected List<IFailedAuthCallback> m_failedAuthCallbacks = new ArrayList<IFailedAuthCallback>();

    /**
     * System property to control whether the cached in memory wsdl document is 
     * removed from glue caches
     * 
     * In the case where a cached in memory document  is corrupt (perhaps    
     * truncated document) , this can prevent automated recovery    
     * 
     */
    public static final boolean REMOVE_WSDL_FROM_GLUE_CACHE = Boolean.parseBoolean(System.getProperty("clear.glue.wsdl.cache", "false"));
    /**
     * Constructor. Instantiate a dynamic proxy.
     * 
     * @param proxyFactory
     *            The WSClient proxy factory responsible for creating proxies.
     * @param clazz
     *            The java class representing the web service interface.
     * @param wsdlURL
     *            The URL to the web service definition language document that will be used
     *            by glue to dynamically generate metadata for the web service.
     * @param endPoint
     *            The end point URL for the exposed service for this WS
     * @param useCache
     *            Indicates whether the response of web service methods will be cached.
     * @param reuseSession
     *            Indicates true if we are to reuse the same underlying JAX-RPC binding when and
     *            if possible.
     * @param clientSocketReadTimeout
     *            The timeout in milliseconds the client socket should wait during an inactive read.
     * @param authCredentials
     *            Optional parameter that indicates the credentials to be used by this proxy.
     */
    public WSClientDynamicProxy(IWSProxyFactory proxyFactory,
                                Class<?> clazz,
                                String wsdlURL,
                                String endPoint,
                                boolean useCache,
                                boolean reuseSession,
                                int clientSocketReadTimeout,
                                AuthCredentials authCredentials)
    {
        m_proxyFactory = proxyFactory;
        m_webServiceClass = clazz;
        m_wsdlURL = wsdlURL;
        m_endPointURL = endPoint;
        m_useCache = useCache;
        m_reuseSession = reuseSession;
        m_clientSocketReadTimeout = clientSocketReadTimeout;
        m_authCredentials = authCredentials;
        // The host URL is derived once from the end point; invoke() only re-derives it from the
        // WSDL when it is still empty and credentials are set.
        m_hostURL = WSClientUtil.extractHostURL(m_endPointURL);
    }

    /**
     * Default constructor.
     */
    public WSClientDynamicProxy()
    {};

    /**
     * Actually invokes the method on the JAX-RPC service under the given session.
     * 
     * @param session
     *            The session to invoke the method under.
     * @param method
     *            The java method (proxied) that was called.
     * @param args
     *            The arguments to the java method (proxied).
     * @return The result object.
     * @throws Throwable
     *             Anything that went wrong invoking the underlying method or proxy.
     */
    public Object invokeMethod(IWSClientSession session, Method method, Object[] args) throws Throwable
    {
        ProxyContext context = session.getProxyContext();
        // An empty end point string counts as absent, so glue keeps the address it read from the
        // WSDL.
        if (m_endPointURL != null && m_endPointURL.length() > 0)
        {
            // Only set this property if it is non-null, otherwise glue will attempt to use the
            // end point address obtained from the WSDL, which may not necessarily be where
            // the actual service is hosted.
            context.setEndpoint(m_endPointURL);
        }
        
        // Set the mapPath for the proxy
        if(!m_wsdlURL.startsWith("http"))
        {  // wsdl is local
            String mapPath = stripPath(m_wsdlURL);
            context.setMapPath(mapPath);
        }
        // The read timeout is applied to the session's context on every call, so a proxy-level
        // value always overrides what the session held before.
        context.setClientSocketReadTimeout(m_clientSocketReadTimeout);

        Object retObj = null;
        try
        {
            Object binding = getBinding(context);
            retObj = method.invoke(binding, args);
        }
        finally
        {
            // Cookie holders are removed from the context even when the bind or the call throws,
            // so they never carry over into the next use of the pooled session.
            ClientCookies.removeCookieHolders(context);
        }
        
        return retObj;
    }

    /**
     * This method is invoked when a proxied method is invoked. This allows the call to
     * be delegated down to the actual JAX-RPC service.
     * 
     * @param proxy
     *            The proxy of this interface.
     * @param method
     *            The java method (proxied) that was called.
     * @param args
     *            The arguments to the java method (proxied).
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Methods of IWSClientProxy are invoked on this handler itself, so getters and setters on
        // the proxy never open a session or reach the web service.
        if (getInternalMethods().contains(method))
        {
            // Call internal methods directly, not through invoke. They should not do any ws calls.
            return method.invoke(this, args);
        }

        Object result = null;
        Throwable lastError = null;
        IWSClientSessionPool sessionPool = null;
        IWSClientSession session = null;
        ClassLoader oldContextClassLoader = null;
        
        IWSCacheKey cacheKey = null;
        IWSCacheManager cacheMgr = WSClient.getCacheManager();
        boolean useCache = m_useCache;
        // Methods returning void have no result worth caching, and a null result would never be
        // served from the cache anyway.
        if ((method.getReturnType() == Void.TYPE) || (method.getReturnType() == Void.class))
        {
            useCache = false;
        }

        try
        {
            // If we have auth credentials and just have a WSDL URL, we need to grab the host
            // end point.
            if ((m_authCredentials != null) && !StringTools.isEmpty(m_wsdlURL) && StringTools.isEmpty(m_hostURL))
            {
                String protocol = XURL.getProtocol(m_wsdlURL);
                Context tempCtx = new Context();
                WSDL wsdl = WSDLLoader.getWSDL(m_wsdlURL, tempCtx);
                XURL endpoint = getEndpoint(m_wsdlURL, protocol, wsdl, tempCtx);
                // The loaded WSDL is dropped from the glue loader cache right after the end point
                // is read from it.
                WSDLLoader.clearCache();

                if (endpoint != null)
                {
                    m_hostURL = WSClientUtil.extractHostURL(endpoint.toString());
                }
            }

            sessionPool = WSClient.getSessionManager().getSessionPool(this);
            session = sessionPool.getSession(this);
            // The credentials the session started with are kept so that, after a successful
            // re-authentication, the pool and the global config can be moved from these to the new
            // ones.
            AuthCredentials origAuthCred = session.getAuthCredentials();
                        
            if (useCache)
            {
                cacheKey = cacheMgr.getCacheKey(session, method, args);               
                // A null cached value is indistinguishable from a miss, so a null result is always
                // fetched again.
                result = cacheMgr.getCacheValue(cacheMgr.getCacheKey(session, method, args), m_proxyFactory);
                if (result != null)
                {
                    return result;
                }
            }
            
            // We're getting ready to invoke the call. Put our local context classloader on.
            oldContextClassLoader = ClassLoaders.getContextClassLoader();
            // Binding and invocation run with the web service class's loader as context loader;
            // the previous loader is restored in the finally block.
            ClassLoaders.setContextClassLoader(m_webServiceClass.getClassLoader());
            boolean clearWSDLFromGlueCache = false;
            
            try
            {
                result = invokeMethod(session, method, args);
            }
            catch (Throwable t)
            {
                // The call failed. If the session has expired, retry once with a new session.
                if (checkSessionExpired((WSClientSession)session))
                {
                    // Release the old session first, make the second attempt with a new session.
                    releaseSession(sessionPool, session);
                    session = sessionPool.createSession(this);
                    
                    try
                    {
                        result = invokeMethod(session, method, args);
                    }
                    catch(Exception e2)
                    {
                        Throwable baseException = getBaseException(e2);
                    	lastError = new WSClientException(WSClientException.getDefaultResourceBundle(),
                                                          "WSC.001.0006",
                                                          new Object[] { m_endPointURL, baseException.toString() },
                                                          baseException);
                    }
                }
                else
                {
                    Throwable baseException = getBaseException(t);
                    // ConnectExceptions and HTML error pages become WSClientExceptions here, which
                    // the reuse-session branch below treats as non-retryable.
                    lastError = wrapWsClientException(baseException);
                    
                    // check if we need to reset the Glue cache resources in wsclient
                    if(REMOVE_WSDL_FROM_GLUE_CACHE)
                    {
                        // The flag is local to this call, so the glue resources are reloaded at
                        // most once per invocation.
                        if (!clearWSDLFromGlueCache )
                        {
                            LogHandler.logDebug("wsclient", "reloading corrupt Resources :" + m_wsdlURL);
                            // clear glue resource - we have a single retry
                            WSClientUtil.reloadResource(m_webServiceClass);
                            clearWSDLFromGlueCache  = true;
                        }
                    }
                    if (m_reuseSession)
                    {
                        // A non-retryable failure invalidates every session for the same host, so
                        // later calls start from new sessions.
                        if (isNonRetryableException(lastError))
                        {
                            LogHandler.logException(this.getClass().getName(), lastError.getMessage(), lastError);
                            // Invalidate all session keys for the failed host
                            WSClient.getSessionManager().invalidateSessionsForHost(this.getHostURL());
                        }
                        else
                        {
                            // Work on a copy so the global listeners are not added to this proxy's own list.
                            List<IFailedAuthCallback> failedAuthCallbacks = new ArrayList<IFailedAuthCallback>(this.getFailedAuthListeners());
                            failedAuthCallbacks.addAll(WSClient.getFailedAuthListeners());
                            Iterator<IFailedAuthCallback> callbackIter = failedAuthCallbacks.iterator();
                            // Callbacks are tried in order, this proxy's own first and then the
                            // global ones, until one produces a non-null result.
                            while (result == null && callbackIter != null && callbackIter.hasNext())
                            {
                                IFailedAuthCallback callback = callbackIter.next();                            
                                boolean keepTrying = true;
                                // A callback is asked again only while allowRetries() is true and
                                // the last attempt left result null; a null credential from the
                                // callback moves on to the next one.
                                while (keepTrying && result == null)
                                {
                                    try                                
                                    {
                                        AuthCredentials newAuthCred  = callback.onFailedAuth(session.getAuthCredentials(), m_endPointURL, baseException);
                                        if (newAuthCred != null)
                                        {
                                            // The new credentials are stored on the proxy and the
                                            // session before the retry, so they stay set even when
                                            // the retry fails.
                                            m_authCredentials = newAuthCred ;
                                            session.setAuthCredentials(newAuthCred ); 
                                            keepTrying = callback.allowRetries();
                                            result = invokeMethod(session, method, args);
                                            // A void method or a call that legitimately returns
                                            // null never counts as a success here, so the pool and
                                            // global credentials are not updated for it.
                                            if(result != null)
                                            {
                                                WSClient.getSessionManager().updateSessionPoolCredentials(this,
                                                                                                          origAuthCred,
                                                                                                          newAuthCred);
                                                AuthCredentials systemAuthCred  = WSClient.getClientConfig().getAuthCredentials();
                                                // The global credentials are replaced only when none
                                                // were set or they matched the ones that just
                                                // failed, leaving other configured credentials
                                                // untouched.
                                                if (systemAuthCred == null || systemAuthCred.equals(origAuthCred))
                                                {
                                                    WSClient.getClientConfig().setAuthCredentials(newAuthCred );
                                                }
                                            }
                                            
                                        }
                                        else
                                        {
                                            keepTrying = false;
                                        }
                                    }
                                    catch(Throwable t2)
                                    {
                                        Throwable retryBaseException  = getBaseException(t2);
                                        // Later callbacks see the most recent failure, not the
                                        // original one.
                                        baseException = retryBaseException;
                                        String message = retryBaseException .getMessage();
                                        LogHandler.logException(this.getClass().getName(), message, retryBaseException);
                                        lastError = new WSClientException(WSClientException.getDefaultResourceBundle(),
                                                                          "WSC.001.0006",
                                                                          new Object[] {m_endPointURL, retryBaseException .toString()},
                                                                          retryBaseException);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // Release the session.
            releaseSession(sessionPool, session);

            if (oldContextClassLoader != null)
            {
                // Put the old classloader back on.
                ClassLoaders.setContextClassLoader(oldContextClassLoader);
            }
        }

        // A null result with no recorded error is returned as null, which is also how a void
        // method ends.
        if (result == null)
        {
            // We ran out of options and got a null result. Throw the last exception we got.
            // we can't let an API exception pass as the return value if
        	// the API declares that it will return a certain type.
            if (lastError != null)
            {
                // The error is made to fit the method's throws clause so that the proxy does not
                // raise an undeclared checked exception.
                throw getCompatibleException(method, lastError);
            }
        }
        if (useCache)
        {
            cacheMgr.putCacheValue(cacheKey, result, m_proxyFactory);
        }

        return result;
    }
    private XURL getEndpoint(String path, String protocol, WSDL wsdl, Context context) throws RegistryException,MalformedURLException
    {
        // An explicit "endpoint" property on the context wins over any port in the WSDL.
        String endpointProperty = context.getStringProperty("endpoint");
        if (endpointProperty != null) {
            return new XURL(endpointProperty);
        }

        Port[] ports = wsdl.getPorts( SOAPPort.class );
        if ( ports.length == 0 ) {
            throw new RegistryException( "no soap port found for " + path );
        }
        int index = -1;
        for ( int i = 0; i < ports.length; i++ ) {
            Port port = ports[i];
            String portProtocol = port.getEndpoint().getProtocol();
            if ( protocol.equalsIgnoreCase( portProtocol ) ) {
                return port.getEndpoint();
            }
            if(closeMatch(protocol, portProtocol))
            {
                index = i;
            }
        }
        // Preference order: a port with the same protocol, then the last http/https counterpart,
        // then the first SOAP port.
        return (index != -1) ? ports[index].getEndpoint() : ports[0].getEndpoint();

    }
    private boolean closeMatch(String protocol1, String protocol2)
    {
        // http and https count as a close match of each other; any other pair never does.
        if ( "http".equalsIgnoreCase(protocol1) ) {
            return "https".equalsIgnoreCase(protocol2);
        }
        else if ( "https".equalsIgnoreCase(protocol1) ) {
            return "http".equalsIgnoreCase(protocol2);
        }
        return false;
    }
    /**
     * {@inheritDoc}
     */
    public IWSProxyFactory getProxyFactory()
    {
        return m_proxyFactory;
    }

    /**
     * {@inheritDoc}
     */
    public String getEndPointURL()
    {
        return m_endPointURL;
    }

    /**
     * {@inheritDoc}
     */
    public String getHostURL()
    {
        return m_hostURL;
    }

    /**
     * {@inheritDoc}
     */
    public String getWsdlURL()
    {
        return m_wsdlURL;
    }
   
    /**
     * {@inheritDoc}
     */
    public boolean getUseCache()
    {
        return m_useCache;
    }
	
    /**
     * {@inheritDoc}
     */
    public void setUseCache(boolean useCache)
    {
    	m_useCache = useCache;
    }

    /**
     * {@inheritDoc}
     */
    public boolean getReuseSession()
    {
        return m_reuseSession;
    }

    /**
     * {@inheritDoc}
     */
    public void setReuseSession(boolean reuseSession)
    {
        m_reuseSession = reuseSession;
    }

    /**
     * {@inheritDoc}
     */
    public AuthCredentials getAuthCredentials()
    {
        return m_authCredentials;
    }

    /**
     * {@inheritDoc}
     */
    public Class<?> getWebServiceClass()
    {
        return m_webServiceClass;
    }

    /**
     * {@inheritDoc}
     */
    public int getClientSocketReadTimeout()
    {
        return m_clientSocketReadTimeout;
    }

    /**
     * Binds to an instance of the service using the WSDL URL, the web service class
     * and the given context.
     */
    protected Object getBinding(ProxyContext context)
    {
        Object binding = null;
        try
        {
            binding = Registry.bind(m_wsdlURL, m_webServiceClass, context);
        }
        catch (RegistryException e)
        {
            // The RegistryException doesn't help us much here. Create and throw our own,
            // indicating the url and web service class we were attempting to bind to.
            throw new WSClientException(WSClientException.getDefaultResourceBundle(),
                                        "WSC.001.0002",
                                        new Object[] { m_wsdlURL, m_webServiceClass },
                                        e);
        }

        return binding;
    }

    /**
     * {@inheritDoc}
     */
    public void addFailedAuthCallback(IFailedAuthCallback callbackObj)
    {
        if (!m_failedAuthCallbacks.contains(callbackObj))
        {
            m_failedAuthCallbacks.add(callbackObj);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeFailedAuthCallback(IFailedAuthCallback callbackObj)
    {
        if (m_failedAuthCallbacks.contains(callbackObj))
        {
            m_failedAuthCallbacks.remove(callbackObj);
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<IFailedAuthCallback> getFailedAuthListeners()
    {
        return m_failedAuthCallbacks;
    }

    /**
     * Get the methods of this class that are supposed to exist as internal to the client,
     * and should not be invoked as a WS method.
     * 
     * @return A set containing the methods that are supposed to exist as internal
     *         API methods for the WSClient. No web service calls may be made in these methods.
     */
    protected Set<Method> getInternalMethods()
    {
        // The set is built lazily in a static field shared by all proxies; it holds only the
        // IWSClientProxy methods.
        if (s_internalMethods == null)
        {
            s_internalMethods = new HashSet<Method>();

            // Collect the methods of the IWSClientProxy interface.
            populateInternalMethods(IWSClientProxy.class);
        }

        return s_internalMethods;
    }

    /**
     * Add the methods of the class to the internal API set of methods.
     * 
     * @param clazz
     *            The java class that represents the internal API methods.
     */
    private void populateInternalMethods(Class<?> clazz)
    {
        Method[] methods = clazz.getMethods();
        for (int index = 0; index < methods.length; index++)
        {
            Method method = methods[index];
            s_internalMethods.add(method);
        }
    }

    /**
     * Gets the path (last directory) from the given Map file URL, without any protocol
     * prefix. This "symbolic" path is passed to Glue as the map path.
     * 
     * @param path
     *            The url to use for mapping.
     */
    private String stripPath(String path)
    {
        if (path == null || path.length() < 1)
        {
            return null;
        }

        // A trailing slash is skipped so that "a/b/c/" yields "a/b", the same as "a/b/c".
        boolean endsWithSlash = path.charAt(path.length() - 1) == '/';

        int index = endsWithSlash ? path.lastIndexOf('/', path.length() - 2) : path.lastIndexOf('/');
        // A path without any slash gives null, which is then passed on as the map path.
        path = index != -1 ? path.substring(0, index) : null;

        return ensureNoProtocolInPath(path);
    }

    /**
     * This is a check of an assumption and a safeguard.
     * 
     * @param path
     *            The URL that we want to ensure does not have a protocol as part of its "symbolic"
     *            path.
     */
    private String ensureNoProtocolInPath(String path)
    {
        if (path != null)
        {
            int i = path.indexOf(":/");
            // Only a scheme of at least three characters is stripped, so a drive letter such as
            // "C:/x" is kept: "file:/maps/x" becomes "maps/x".
            if (i > 2)
            {
                return path.substring(i + ":/".length());
            }
        }
        return path;
    }

    /**
     * Glue has tons of exceptions that are masking the users real exception.
     * This method attempts to pick out and return the "real" exception.
     * 
     * @param t The original Throwable object.
     * @return Throwable The thrown exception.
     */
    protected Throwable getBaseException(Throwable t)
    {

        // check for single level
        Throwable rootCause = null;
        // Each unwrapping step handles one wrapper type; the recursion stops at a throwable with
        // no cause or one that is its own cause.
        if (t instanceof InvocationTargetException)
        {
            rootCause = ((InvocationTargetException)t).getCause();
        }
        else if (t instanceof WrappedException)
        {
            rootCause = ((WrappedException)t).getException();
        }
        else if (t instanceof SOAPException)
        {
            rootCause = ((SOAPException)t).getCause();
        }
        else if (t instanceof RemoteException)
        {
            rootCause = ((RemoteException)t).getCause();
        }

        // If we found a single level nesting, continue dig
        if (rootCause != null && rootCause != t)
        {
            return getBaseException(rootCause);
        }
        
        // return match if no cause was defined or if the outermost isn't our exception
        return t;
    }
    
    /**
     * Logic to determine exactly which exception to throw.
     * At WS invocation time, lots of exceptions can occur.
     * Here we determine which to throw based on validity
     * against the java method definition.
     * 
     * @param method        the java method that was called.
     * @param t             the throwable from the actual exception that occurred.
     * @return the exception to actually throw to the client.
     */
    protected Throwable getCompatibleException(Method method, Throwable t)
    {
        // runtime exceptions are always okay
        if (t instanceof RuntimeException)
        {
            return t;
        }
        
        Class<?>[] exceptions = method.getExceptionTypes();
        
        for (int i=0; i<exceptions.length; i++)
        {
            if (exceptions[i].isInstance(t))
            {
                return t;
            }
        }
        
        // wrap in a non runtime exception to
        // maintain java classification of throwables
        Throwable ex = t;
        if (!(t instanceof Exception))
        {
            ex = new Exception(t);
        }
        
        // Anything not declared and not a RuntimeException is wrapped in a WrappedException; an
        // Error is first wrapped in an Exception because that constructor takes an Exception.
        return new WrappedException((Exception)ex);
    }
    
    /**
     * {@inheritDoc}
     */
    public void flushCache()
    {
        IWSCacheManager cacheMgr = WSClient.getCacheManager();
        cacheMgr.flushCache(m_proxyFactory);
    }
    
    /**
     * Wraps connection failures and HTML error responses into a WSClientException.
     */
    protected Throwable wrapWsClientException(Throwable throwable)
    {
        Throwable returnEx = throwable;
        
        if (throwable instanceof ConnectException) 
        {
            // With an end point known the message names it; otherwise the generic failure message
            // is used with the cause's text.
            if ((m_endPointURL != null) && (!"".equals(m_endPointURL)) ) {
                returnEx = new WSClientException(
                    WSClientException.getDefaultResourceBundle(),
                    "WSC.001.0007",
                    new Object[] { m_endPointURL},
                    throwable);
            } else {
                returnEx = new WSClientException(
                    WSClientException.getDefaultResourceBundle(),
                    "WSC.001.0006",
                    new Object[] { m_endPointURL, throwable.toString()},
                    throwable);
            }
        } 
        else if (throwable instanceof java.rmi.RemoteException)
        {
            String remoteMsg = throwable.getMessage();
            if (remoteMsg != null)
            {
                // An HTML error page returned instead of a SOAP document makes glue fail.
                // Look for an HTTP error code in the title of the returned message.
                Pattern httpErrorPattern = Pattern.compile(".*<title>.*\\b[5^1][0-9][0-9]\\b.*</title>");
                Matcher patternMatcher = httpErrorPattern.matcher(remoteMsg);
                if (patternMatcher.find())
                {  
                    returnEx = new WSClientException(
                        WSClientException.getDefaultResourceBundle(),
                        "WSC.001.0008",
                        new Object[] {},
                        throwable);
                }   
            }
        }
        
        return returnEx;
    }

    /**
     * Determines whether a failed call should not be retried. A WSClientException
     * is treated as not retryable.
     * @param throwable the wrapper throwable.
     * 
     * @return true if we do not want to retry the call, false otherwise.
     */
    protected boolean isNonRetryableException(Throwable throwable)
    {
        boolean fatal = false;
        // Every WSClientException is non-retryable, including the wrapped connection and HTML
        // errors from wrapWsClientException.
        if (throwable instanceof WSClientException)
        {
            fatal = true;
        }
        return fatal;
    }
    
    /**
     * Update the host URL for this proxy.
     * @param hostURL the host URL.
     */
    public void setHostURL(String hostURL)
    {
        m_hostURL = hostURL;
    }
    
    /**
     * Update auth credentials for this proxy.
     * @param authCredentials the auth credentials.
     */
    public void setAuthCredentials(AuthCredentials authCredentials)
    {
        m_authCredentials = authCredentials;
    }

    /**
     * Detects an expired session based on HTTP response.
     * 
     * @param session underlying transport session.
     * @return true if the session is deemed expired, false otherwise.
     */
    private static boolean checkSessionExpired(WSClientSession session)
    {
        Context context = session.getContext();
        if (context != null)
        {
            // Get the HTTP response of the last call made with this session
            InboundHTTPResponse response = 
                (InboundHTTPResponse)context.getProperty("httpResponse");
            if (response != null)
            {
                ClientCookie[] reqCookies = session.getSessionCookies();
                // The session is marked expired only on a 401 when it had already sent session
                // cookies; a 401 on a cookieless first call is treated as a plain auth failure.
                if ((reqCookies != null) && (reqCookies.length > 0) && (response.getStatus() == 401))
                {
                    session.setExpired(true);
                }
            }
        }
        
        // A session already marked expired stays expired even when no response is available.
        return session.isExpired();
    }

    /**
     * Returns to the session pool or otherwise releases the session.
     */
    private static void releaseSession(IWSClientSessionPool sessionPool, IWSClientSession session)
    {
        // The pool is null when the failure came before a session was obtained, and then there is
        // nothing to release.
        if (sessionPool != null)
        {
            sessionPool.releaseSession(session);
        }
    }
}
