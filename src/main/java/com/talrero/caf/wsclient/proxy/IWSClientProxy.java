package com.talrero.caf.wsclient.proxy;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.auth.IFailedAuthCallback;

import java.lang.reflect.InvocationHandler;
import java.util.List;

/**
 * IWSClientProxy interface extends the java.lang.reflect.InvocationHandler and provides an abstraction of the WS
 * Client's proxy in terms of some common attributes like serviceName/endpoint Information.
 *
 */
public interface IWSClientProxy extends InvocationHandler {

    /**
     * The factory that built this proxy, through which the proxy can reach factory-wide settings.
     */
    IWSProxyFactory getProxyFactory();

    String getEndPointURL();

    String getHostURL();

    String getWsdlURL();

    /**
     * Whether results may be served from the proxy's object cache; flushCache empties that cache.
     */
    boolean getUseCache();

    void setUseCache(boolean cache);

    boolean getReuseSession();

    void setReuseSession(boolean reuseSession);

    AuthCredentials getAuthCredentials();

    /**
     * The webservice class for this proxy
     *
     * @return WebService class
     */
    Class<?> getWebServiceClass();

    /**
     * Read timeout given to the proxy when it was created; see the readTimeout parameter of
     * IWSProxyFactory.getProxy.
     */
    int getClientSocketReadTimeout();

    /**
     * Add a listener for client-wide authentication failures.
     *
     * @param l
     *            FailedAuthCallback listener in the callback method.
     */
    void addFailedAuthCallback(IFailedAuthCallback l);

    /**
     * Removes a listener that was added with addFailedAuthCallback.
     */
    void removeFailedAuthCallback(IFailedAuthCallback l);

    /**
     * The listeners to be told about authentication failures for this client.
     */
    List<IFailedAuthCallback> getFailedAuthListeners();

    /**
     * Clears the proxy's internal object cache.
     */
    void flushCache();
}
