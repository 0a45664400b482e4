/*
 * Builds JDK dynamic proxies that implement both the requested service interface and
 * IWSClientProxy, each backed by a new WSInProcClientDynamicProxy handler. The two getProxy
 * overloads end in the same construction; the one taking mapURLs drops that array.
 */
package com.talrero.caf.portalclient.inproc;

import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.proxy.impl.WSProxyFactory;

import java.lang.reflect.Proxy;

public class WSInProcProxyFactory extends WSProxyFactory {

	public WSInProcProxyFactory(WSClientConfig clientConfig) {
		super(clientConfig);
	}

	public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL,
			String endPointURL, boolean useCache, boolean reuseSession,
			int socketTimeout, AuthCredentials authCredentials)
			throws WSClientException {

		// The proxy is defined in the interface's own class loader so the interface type resolves
		// there.
		ClassLoader classLoader = clazz.getClassLoader();

		// Null credentials fall back to those in the global client configuration.
		if (authCredentials == null)
			authCredentials = WSClient.getClientConfig().getAuthCredentials();

		// Listing IWSClientProxy beside clazz lets callers cast the returned object to either
		// type.
		IWSClientProxy proxy = (IWSClientProxy) Proxy.newProxyInstance(
						classLoader, new Class[] { clazz, IWSClientProxy.class },
						new WSInProcClientDynamicProxy(this, clazz, wsdlURL, endPointURL, useCache, 
										reuseSession, socketTimeout, authCredentials));

		return proxy;
	}

	/**
	 * mapURLs is ignored; every other argument is forwarded unchanged.
	 */
	public IWSClientProxy getProxy(Class<?> clazz, String wsdlURL,
			String[] mapURLs, String endPointURL, boolean useCache,
			boolean reuseSession, int socketTimeout,
			AuthCredentials authCredentials) throws WSClientException {
		return getProxy(clazz, wsdlURL, endPointURL, useCache, reuseSession,
				socketTimeout, authCredentials);
	}

}
