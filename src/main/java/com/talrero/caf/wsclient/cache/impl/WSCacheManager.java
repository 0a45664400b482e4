package com.talrero.caf.wsclient.cache.impl;

import com.talrero.caf.wsclient.WSClientConfig;
import com.talrero.caf.wsclient.cache.IWSCacheKey;
import com.talrero.caf.wsclient.cache.IWSCacheManager;
import com.talrero.caf.wsclient.logging.LogHandler;
import com.talrero.caf.wsclient.proxy.IWSProxyFactory;
import com.talrero.caf.wsclient.session.IWSClientSession;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the cache manager implementation. It caches data per Web Service proxy method call per session.
 * It manages which cache to get the value from, getting the cache entry key and finding if there is a cached entry
 * for that key. The cache is enabled on construction.
 * @see WSLruCache
 */
public class WSCacheManager
	implements IWSCacheManager
{
	/** Whether we use the cache. */
	private boolean m_enabled;
	/** We keep one cache per proxy factory. */
	private Map<IWSProxyFactory, WSLruCache> m_cacheMaps;
	/** The client configuration */
	protected WSClientConfig m_clientConfig = null;


	/**
	 * Constructor.
	 * 
	 * @param clientConfig The {@link WSClientConfig}.
	 */
	public WSCacheManager(WSClientConfig clientConfig)
	{
		// The config is only stored; the cache size and timeout come from each proxy factory in
		// getCache.
		m_clientConfig = clientConfig;
		// A plain HashMap with no synchronization, so concurrent getCache calls for the same new
		// factory may each create a cache, and the last one stored wins.
		m_cacheMaps = new HashMap<>();
		m_enabled = true;
	}


	/**
	 * {@inheritDoc}
	 * By default the cache key is the combination of session ID, fully qualified declaring class name, method name,
	 * classloader and the arguments to the call.
	 */
	@Override
	public IWSCacheKey getCacheKey(IWSClientSession session, Method method, Object[] args)
	{
		// Create the cache key
		WSCacheKey key = new WSCacheKey(session.getID(), method.getDeclaringClass().getName() + "#" + method.getName() //$NON-NLS-1$
				, method.getDeclaringClass().getClassLoader()
				, args);

		return key;
	}


	@Override
	public Object getCacheValue(IWSCacheKey key, IWSProxyFactory factory)
	{
		// While the cache is disabled, lookups always miss and existing entries are kept, so
		// re-enabling the cache can serve entries stored before it was disabled, subject to their
		// timeout.
		if (m_enabled == false)
		{
			return null;
		}

		WSLruCache cache = getCache(factory);
		Object result = cache.get(key);

		return result;
	}


	/**
	 * Adds a cache entry with the provided key and value to the cache of the given factory.
	 */
	@Override
	public void putCacheValue(IWSCacheKey key, Object value, IWSProxyFactory factory)
	{
		if (m_enabled == false)
		{
			return;
		}

		WSLruCache cache = getCache(factory);
		cache.put(key, value);
	}


	/**
	 * 현재 유지된 {@link WSLruCache} 를 반환한다.
	 * 
	 * @param factory The {@link IWSProxyFactory} of the factory the cache corresponds to.
	 * 
	 * @return The {@link WSLruCache}.
	 */
	@Override
	public WSLruCache getCache(IWSProxyFactory factory) // 캐시 리스트 받아옴
	{
		// Factories are map keys by their equals and hashCode, and a cache is created lazily on
		// first use with that factory's capacity and timeout.
		WSLruCache wsLruCache = m_cacheMaps.get(factory);

		if (wsLruCache == null)
		{
			wsLruCache = new WSLruCache(factory.getCacheCapacity(), factory.getCacheTimeout());
			m_cacheMaps.put(factory, wsLruCache);
		}
		return (wsLruCache);
	}


	@Override
	public void enableCache(boolean enable)
	{
		m_enabled = enable;
		LogHandler.logDebug(WSCacheManager.class.getName(), "Enabling cache: " + enable); //$NON-NLS-1$
	}


	@Override
	public boolean isEnabled()
	{
		return m_enabled;
	}


	@Override
	public void flushCache(IWSProxyFactory factory)
	{
		// Drops the whole cache for this factory rather than clearing it, so the next access
		// builds a new cache and picks up the factory's current capacity and timeout.
		m_cacheMaps.remove(factory);
	}

	
	/**
	 * 모든 캐쉬를 비운다.
	 */
	@Override
	public void flushAllCaches()
	{
		m_cacheMaps.clear();
	}

}
