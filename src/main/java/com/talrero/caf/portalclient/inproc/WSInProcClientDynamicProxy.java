/*
 * Backs a dynamic proxy whose interface calls run in the same process instead of over the network:
 * each call is sent to InProcHelper.invokeCommand by its Java method name. invoke first lets the
 * handler's own internal methods run on itself, then fetches a session and cache key, calls
 * invokeMethod, and either rethrows a converted error or stores the result in the cache.
 */
package com.talrero.caf.portalclient.inproc;

import com.talrero.caf.portalclient.util.InProcHelper;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.cache.IWSCacheKey;
import com.talrero.caf.wsclient.cache.IWSCacheManager;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSClientProxy;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.proxy.impl.WSClientDynamicProxy;
import com.talrero.caf.wsclient.session.IWSClientSession;

import java.lang.reflect.Method;

public class WSInProcClientDynamicProxy extends WSClientDynamicProxy
		implements IWSClientProxy {

	public WSInProcClientDynamicProxy(IWSProxyFactory proxyFactory,
			Class<?> clazz, String wsdlURL, String endPoint, boolean useCache,
			boolean reuseSession, int clientSocketReadTimeout,
			AuthCredentials authCredentials) {

		// The endPoint argument is not passed on; null goes to the superclass in its place, and
		// extractHostURL below never parses a host.
		super(proxyFactory, clazz, wsdlURL, null, useCache, reuseSession,
				clientSocketReadTimeout, authCredentials);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object returnVal = null;

		// Methods listed by getInternalMethods run by reflection on this handler itself, skipping
		// the session, the cache and the in-process command dispatch.
		if (getInternalMethods().contains(method))
			return method.invoke(this, args);

		IWSClientSession session = WSClient.getSessionManager().getSession(this);

		IWSCacheManager cacheMgr = WSClient.getCacheManager();
		// The key is built from session, method and arguments before the call runs; this method
		// writes to the cache but does not read from it.
		IWSCacheKey cacheKey = cacheMgr.getCacheKey(session, method, args);
		boolean useCache = getUseCache();

		// A void method has no result to store, so caching is turned off for it whatever
		// getUseCache says.
		if (method.getReturnType() == Void.TYPE || method.getReturnType() == Void.class)
			useCache = false;

		Throwable lastError = null;
		try {
			returnVal = invokeMethod(session, method, args);
		} catch (Throwable t) {
			// The root cause is unwrapped and logged here rather than thrown at once.
			Throwable baseException = getBaseException(t);
			lastError = baseException;
			LogHandler.logException(this.getClass().getName(), baseException
					.getMessage(), baseException);
		}

		// returnVal is only assigned when invokeMethod returns normally, so every caught error
		// reaches this throw, converted by getCompatibleException for the called method.
		if (returnVal == null && lastError != null) {
			throw getCompatibleException(method, lastError);
		}

		// A successful call that returned null is cached as well.
		if (useCache)
			cacheMgr.putCacheValue(cacheKey, returnVal, getProxyFactory());

		return returnVal;
	}

	public Object invokeMethod(IWSClientSession session, Method method,
			Object[] args) throws Throwable {
		Object retObj = null;

		String commandName = method.getName();

		// The session is not used; the command name is the bare method name, so overloads with the
		// same name map to one command.
		retObj = InProcHelper.invokeCommand(commandName, args);

		return retObj;
	}

	/**
	 * Returns an empty string whatever endpoint is given.
	 */
	protected String extractHostURL(String endpoinURL) throws WSClientException {
		//ignore the parameter
		return "";
	}
}
