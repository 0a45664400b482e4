package com.talrero.caf.wsclient.cache;

import com.talrero.caf.wsclient.cache.impl.WSLruCache;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.session.IWSClientSession;

import java.lang.reflect.Method;

/**
 * Defines the contract for a class that implements a web service call cache manager.
 */
public interface IWSCacheManager
{

	/**
	 * 세션 ID, 클라이언트 proxy method, 메소드 arguments로 부터 cache 키 객체를 배열한다.
	 * 
	 * @param session The {@link IWSClientSession}. Cannot be null.
	 * @param method The called {@link Method}.
	 * @param arguments The {@link Object[]} of arguments to pass to the method.
	 * 
	 * @return The cache key {@link IWSCacheKey} object
	 */
	IWSCacheKey getCacheKey(IWSClientSession session, Method method, Object[] arguments);


	/**
	 * 제공된 키에 해당하는 캐쉬된 값을 반환한다. 값이 아직 캐쉬에 없는경우 or 해당 값에 열발한 객체가 없는경우 null 을 반환한다.<br>
	 * <p>
	 * The factory is used to get a reference to the correct cache
	 * 
	 * @param key The {@link IWSCacheKey} key. Cannot be null.
	 * @param factory The {@link IWSProxyFactory} of the proxy the call is being made through.
	 * 
	 * @return The cached value or null.
	 */
	Object getCacheValue(IWSCacheKey key, IWSProxyFactory factory);


	/**
	 * Puts a cache entry for the provided key and data.
	 * 주어진 key와 data로 캐쉬 엔트리를 넣는다.<br>
	 * <p>
	 * The factory is used to get a reference to the correct cache
	 * 
	 * @param key The {@link IWSCacheKey}. Cannot be null.
	 * @param value The data to cache.
	 * @param factory The {@link IWSProxyFactory} of the proxy the call is being made through.
	 */
	void putCacheValue(IWSCacheKey key, Object value, IWSProxyFactory factory);


	/**
	 * 현재 유지된 {@link WSLruCache} 를 반환한다.
	 * 
	 * @param factory The {@link IWSProxyFactory} of the factory the cache corresponds to.
	 * 
	 * @return The current {@link WSLruCache}.
	 */
	WSLruCache getCache(IWSProxyFactory factory);


	/**
	 * Enables or disables the cache.
	 * 캐쉬를 활성화 하거나 비활성화 한다.
	 * 
	 * @param enabled Whether the cache is enabled.
	 */
	void enableCache(boolean enabled);


	/**
	 * Returns whether the cache is enabled.
	 * 캐쉬의 활성화 여부를 반환한다.
	 * 
	 * @return Whether the cache is enabled.
	 */
	boolean isEnabled();


	/**
	 * Flushes the cache. 캐쉬를 비운다.
	 * 
	 * @param factory The {@link IWSProxyFactory} of the proxy instance for which the cache should be flushed. Cannot be null.
	 */
	void flushCache(IWSProxyFactory factory);
	
	
	/**
	 * 모든 캐쉬를 비운다.
	 */
	void flushAllCaches();
}
