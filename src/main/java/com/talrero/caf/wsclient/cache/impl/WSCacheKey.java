package com.talrero.caf.wsclient.cache.impl;

import com.talrero.caf.wsclient.cache.IWSCacheKey;
import com.talrero.caf.wsclient.util.HashCodeUtil;

import java.util.Arrays;

/**
 * Stores the cache entry data for WSCacheManager.
 */
public class WSCacheKey
	implements IWSCacheKey
{

	/** Hash value compared in equals; never assigned, so always 0. */
	private int m_hash = 0;
	/** The client session id. */
	private String m_sessionId;
	/** The method name */
	private String m_method;
	/** The class loader */
	private ClassLoader m_classLoader;
	/** The method arguments. */
	private Object[] m_args;


	/**
	 * Constructor
	 * 
	 * @param sessionID The client session id.
	 * @param method The name of the method the cache key is associated to.
	 * @param classLoader The {@link ClassLoader} used for the call.
	 * @param args The arguments to the method the cache key is associated to.
	 */
	public WSCacheKey(String sessionID, String method, ClassLoader classLoader, Object[] args)
	{
		// The args array is stored by reference, so if a caller later changes its elements, equals
		// and hashCode change too.
		m_sessionId = sessionID;
		m_method = method;
		m_args = args;
		m_classLoader = classLoader;
	}


	/**
	 * Returns the method.
	 *
	 * @return The method.
	 */
	public String getMethod()
	{
		return m_method;
	}


	/**
	 * Returns the arguments as an {@link Object[]}.
	 *
	 * @return The arguments as an {@link Object[]}.
	 */
	public Object[] getArgs()
	{
		return m_args;
	}


	public ClassLoader getClassLoader()
	{
		return m_classLoader;
	}


	/**
	 * Returns the session ID.
	 *
	 * @return The session ID.
	 */
	public String getSessionId()
	{
		return m_sessionId;
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof WSCacheKey))
		{
			return false;
		}

		WSCacheKey wsCacheKey = (WSCacheKey) o;

		// m_hash is never assigned and stays 0 on both sides, so this check never rejects a key.
		if (m_hash != wsCacheKey.m_hash)
		{
			return false;
		}
		// Arrays.equals is shallow. Array-valued arguments compare by identity, so equal but
		// distinct nested arrays produce different keys.
		if (!Arrays.equals(m_args, wsCacheKey.m_args))
		{
			return false;
		}
		if (m_method != null ? !m_method.equals(wsCacheKey.m_method) : wsCacheKey.m_method != null)
		{
			return false;
		}
		if (m_sessionId != null ? !m_sessionId.equals(wsCacheKey.m_sessionId) : wsCacheKey.m_sessionId != null)
		{
			return false;
		}

		// When this key has a null loader, any loader on the other key is accepted, so equality is
		// not symmetric. Keys with different non-null loaders never match, which separates the
		// same method name loaded by different class loaders.
		if( this.m_classLoader != null )
		{
			if( this.m_classLoader != wsCacheKey.m_classLoader )
				return false;
		}
		
		return true;
	}


	/**
	 * Hashes the same four fields that equals compares. A null loader here still hashes
	 * differently from a non-null one, so the asymmetric loader match in equals rarely meets
	 * inside a hash lookup.
	 */
	public int hashCode()
	{
		int result = 23;
		result = HashCodeUtil.hash(result, m_sessionId);
		result = HashCodeUtil.hash(result, m_method);
		result = HashCodeUtil.hash(result, m_classLoader);
		result = HashCodeUtil.hash(result, m_args);

		return result;
	}
}
