package com.talrero.caf.wsclient.proxy;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClientException;

/**
 * IWSProxyFactory is a webservice client factory class used to create the webservice proxy of the specified webservice
 * class, host, WSDL and optional session reuse and credentials.
 *
 */
public interface IWSProxyFactory {

    /**
     * Generate a proxy for the provided service class and WSDL URL.
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param endPointURL
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String endPointURL) throws WSClientException;

    /**
     * Generate a proxy for the provided service class, host URL, endpoint URL and WSDL .
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param mapURLs
     * @param endPointURL
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String[] mapURLs,
			String endPointURL) throws WSClientException;

    /**
     * Generate a proxy for the provided service class and WSDL URL.
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param endPointURL
     * @param useCache
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String endPointURL,
			boolean useCache) throws WSClientException;

    /**
     * Generate a proxy for the provided service class, host URL, endpoint URL and WSDL .
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param mapURLs
     * @param endPointURL
     * @param useCache
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String[] mapURLs,
			String endPointURL,
			boolean useCache) throws WSClientException;

    /**
     * Generate a proxy for the provided service class and WSDL URL.
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param endPointURL
     * @param useCache
     * @param reuseSession
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String endPointURL,
			boolean useCache,
			boolean reuseSession) throws WSClientException;

    /**
     * Generate a proxy for the provided service class, host URL, endpoint URL and WSDL .
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param mapURLs
     * @param endPointURL
     * @param useCache
     * @param reuseSession
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String[] mapURLs,
			String endPointURL,
			boolean useCache,
			boolean reuseSession) throws WSClientException;

    /**
     * Generate a proxy for the provided service class and WSDL URL.
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param endPointURL
     * @param useCache
     * @param reuseSession
     * @param credentials
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String endPointURL,
			boolean useCache,
			boolean reuseSession,
			AuthCredentials credentials) throws WSClientException;

    /**
     * Generate a proxy for the provided service class, host URL, endpoint URL and WSDL .
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param mapURLs
     * @param endPointURL
     * @param useCache
     * @param reuseSession
     * @param credentials
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String[] mapURLs,
			String endPointURL,
			boolean useCache,
			boolean reuseSession,
			AuthCredentials credentials) throws WSClientException;

    /**
     * Generate a proxy for the provided service class and WSDL URL.
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param endPointURL
     * @param useCache
     * @param reuseSession
     * @param readTimeout
     * @param credentials
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String endPointURL,
			boolean useCache,
			boolean reuseSession,
			int readTimeout,
			AuthCredentials credentials) throws WSClientException;

    /**
     * Generate a proxy for the provided service class, host URL, endpoint URL and WSDL .
     *
     * @param webServiceClass
     * @param wsdlURL
     * @param mapURLs
     * @param endPointURL
     * @param useCache
     * @param reuseSession
     * @param readTimeout
     * @param credentials
     * @return
     * @throws WSClientException
     */
    IWSClientProxy getProxy(Class<?> webServiceClass,
			String wsdlURL,
			String[] mapURLs,
			String endPointURL,
			boolean useCache,
			boolean reuseSession,
			int readTimeout,
			AuthCredentials credentials) throws WSClientException;

    /**
     * Cache age limit; its unit and what zero or a negative value means depend on the
     * implementation.
     */
    void setCacheTimeout(long timeout);

    long getCacheTimeout();

    int getCacheCapacity();

    /**
     * Most entries the proxy cache may hold.
     */
    void setCacheCapacity(int capacity);

    /**
     * Set the socket connection timeout value.
     *
     * @param timeout
     *            Timeout value.
     */
    void setSocketTimeout(int timeout);

    int getSocketTimeout();

}
