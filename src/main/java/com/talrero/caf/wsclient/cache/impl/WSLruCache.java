package com.talrero.caf.wsclient.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU Cache 정책의 pop, push를 지원한다.
 */
public class WSLruCache
{
	/** The {@link Map} to store the cached entries produced from web service proxy calls. */
	protected Map<Object, CacheItem> m_cacheMap;
	/** The {@link int} max number of cached entries allowed. */
	protected int m_cacheCapacity;
	/** Entry timeout value in ms */
	protected long m_entryTimeout = -1;


	/**
	 * Constructor for the cache.
	 * @param capacity   An {@link int} positive cache capacity, determining the max number of
	 *                              cached entries.
	 * @param entryTimeout An {@link long} Entry timeout in ms
	 */
	public WSLruCache(int capacity, long entryTimeout)
	{
		// Capacity doubles as the LinkedHashMap initial capacity and as the eviction limit. A
		// capacity of 0 or less makes every put evict the entry it just added; a negative value
		// makes the LinkedHashMap constructor throw IllegalArgumentException.
		m_cacheCapacity = capacity;
		m_entryTimeout = entryTimeout;
		// Access-ordered map wrapped for synchronization, so each single map call is atomic, but
		// sequences such as get-then-remove are not.
		m_cacheMap = Collections.synchronizedMap(new CacheMap(capacity, 0.75f));
	}


	/** Removes all mappings from the cache wrapped in <tt>synchronized</tt> block. */
	public synchronized void clear()
	{
		m_cacheMap.clear();
	}


	/**
	 * Returns the number of key-value mappings in this cache.
	 *
	 * @return  the number of key-value mappings in this cache
	 */
	public int size()
	{
		return m_cacheMap.size();
	}


	/**
	 * Returns the maximum number of key value mappings in the cache
	 *
	 * @return the maximum capacity
	 */
	public int getMaxCapacity()
	{
		return m_cacheCapacity;
	}


	/**
	 * 캐쉬된 엔트리가 존재하는지 확인한다.
	 *
	 * @param key The {@link Object} key of the cached entry. Cannot be null.
	 *
	 * @return <code>true</code> if the entry is in the cache. <code>false</code> if the entry is not in the cache.
	 */
	public boolean containsKey(Object key)
	{
		if (key == null)
		{
			return false;
		}

		boolean found = false;
		CacheItem cacheItem = m_cacheMap.get(key);

		if (cacheItem != null)
		{
			// Check expiration
			if (cacheItem.isFresh(m_entryTimeout) == false)
			{
				// Stale entries are removed lazily when they are looked up; entries that are never
				// looked up again stay until LRU eviction pushes them out.
				m_cacheMap.remove(key);
				found = false;
			}
			else
			{
				found = true;
			}
		}

		return found;
	}


	/**
	 * 주어진 key와 매핑된 값을 LRU 캐쉬로 부터 가저온다. 
	 * LRU 캐쉬가 엑세스 순서일 때 이 접근은 해당 엔트리를 LRU 테일로 부터 MU 헤드로 이동시킨다.
	 *
	 * @param key The {@link Object} key of the cached entry. Cannot be null.
	 * 
	 * @return <code>Object</code> The cached data or null if there is no cache entry for the provided key.
	 */
	public Object get(Object key)
	{
		return getFresh(key);
	}


	/**
	 * Looks up the cache for the given key and returns the mapped value, if any.
	 *
	 * @param key The {@link Object} key of the entry, whose value we want to obtain. Cannot be null.
	 * @return <code>Object</code>, the "fresh" value mapped to the given key, or null, if there is no
	 *         non-stale mapping for the given key in the cache.
	 */
	protected Object getFresh(Object key)
	{
		Object retObj = null;
		if (key != null)
		{
			CacheItem cacheItem = m_cacheMap.get(key);
			if (cacheItem != null)
			{
				// Check expiration
				if (cacheItem.isFresh(m_entryTimeout) == false)
				{
					m_cacheMap.remove(key);
					retObj = null;
				}
				else
				{
					// Each hit resets the entry time, so the timeout counts from the last access
					// rather than from insertion. An entry read at least once every 10 minutes
					// never expires under the default timeout.
					retObj = cacheItem.getValue();
					// make entry MRU
					cacheItem.setAccessed();
				}
			}
		}

		return retObj;
	}


	/**
	 * 지정된 key에 캐시 데이터를 연관 시킨다.
	 *
	 * @param key The {@link Object} key to the cache entry. Cannot be null.
	 * @param value  The {@link Object} data to cache.
	 * @return The previously cached value for the key, or null.
	 */
	public Object put(Object key, Object value)
	{
		if (key == null)
		{
			return null;
		}

		Object oldValue = null;
		// A fresh CacheItem always replaces any existing one, restarting its age and making it
		// most recently used.
		CacheItem cacheItem = new CacheItem(value);
		CacheItem oldCacheItem = m_cacheMap.put(key, cacheItem);

		if (oldCacheItem != null)
		{
			oldValue = oldCacheItem.getValue();
		}
		return oldValue;
	}


	/**
	 * Removes the cached entry for the given key, and returns the value mapped previously to that key.
	 * 주어진 키에 해당하는 캐싱 엔트리를 제거하고, 이전에 그 키에 매핑되었던 값을 반환한다.
	 *
	 * @param key
	 */
	public Object remove(Object key)
	{
		if (key == null)
		{
			return null;
		}
		Object oldValue = null;

		CacheItem oldCacheItem = m_cacheMap.remove(key);
		if (oldCacheItem != null)
		{
			// return the value corresponding to the key in the map.
			oldValue = oldCacheItem.getValue();
		}
		return oldValue;
	}


	/**
	 * Returns an iterator object enabling traversal of the cache keys.
	 *
	 * @return <code>Iterator</code> which enables the traversal of the keys of the cache.
	 */
	public Iterator<Object> getKeys()
	{
		ArrayList<Object> keyList = new ArrayList<>();

		// Go through the cache
		for (Iterator<Object> it = m_cacheMap.keySet().iterator(); it.hasNext();)
		{
			Object key = it.next();
			keyList.add(key);
		}

		return keyList.iterator();
	}


	/**
	 * Returns an iterator object enabling traversal of the valid, not-stale only, cache keys.
	 *
	 * @return <code>Iterator</code> which enables the traversal of the keys of the cache.If cache size is 0
	 *         an empty iterator will be returned
	 */
	public Iterator<Object> getFreshKeys()
	{
		ArrayList<Object> freshKeyList = new ArrayList<>();

		// Iterate over a copy, since getFresh reorders or removes entries
		for (Iterator<?> it = new ArrayList<Object>(m_cacheMap.keySet()).iterator(); it.hasNext();)
		{
			Object key = it.next();
			Object value = getFresh(key);

			// Check expiration
			if (value != null)
			{
				freshKeyList.add(key);
			}
		}

		return freshKeyList.iterator();
	}


	/**
	 * Returns an iterator object enabling traversal of the cache values.
	 *
	 * @return <code>Iterator</code> which enables the traversal of the values of the cache.
	 */
	public Iterator<CacheItem> getValues()
	{
		ArrayList<CacheItem> list = new ArrayList<>();

		// Go through the cache
		for (Iterator<CacheItem> it = m_cacheMap.values().iterator(); it.hasNext();)
		{
			CacheItem item = it.next();
			list.add(item);
		}

		return list.iterator();
	}


	/**
	 * Returns an iterator object enabling traversal of the 'fresh' cache values, i.e. only those
	 * which have not aged.
	 * @return <code>Iterator</code> which enables the traversal of the values of the cache.If not fresh items
	 *         are present an empty iterator will be returned
	 */
	public Iterator<CacheItem> getFreshValues()
	{
		ArrayList<CacheItem> freshValueList = new ArrayList<>();

		// Go through the cache
		for (Iterator<CacheItem> it = m_cacheMap.values().iterator(); it.hasNext();)
		{
			CacheItem item = it.next();

			// Check expiration
			if (item != null && item.isFresh(m_entryTimeout))
			{
				freshValueList.add(item);
			}
		}

		return freshValueList.iterator();
	}


	/** Prints out the cache to the console. */
	protected void printCacheToConsole()
	{
		System.out.println("Cache dump:"); //$NON-NLS-1$

		for (Iterator<Map.Entry<Object, CacheItem>> it = m_cacheMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<Object, CacheItem> entry = it.next();

			System.out.println(entry.getKey() + "\t" + entry.getValue()); //$NON-NLS-1$
		}
	}

	/**
	 * Basic holder for the cache data and some additional information about it.
	 */
	static class CacheItem
	{
		/** The item key; not set. */
		Object m_itemKey;
		/** The actual cached data. */
		Object m_itemValue;
		/** When this entry was last accessed */
		long m_entryTime;


		/** Constructor.
		 * @param value The actual data to be cached
		 */
		CacheItem(Object value)
		{
			m_itemValue = value;
			setAccessed();
		}


		/**
         * Checks if the entry time was within the entryTimeout.
		 * If the supplied timeout value is less than 1, the entry
		 * is never fresh and false will be returned.
		 * @param  entryTimeout The timeout in ms.
		 * @return              boolean <code>true</code> if the item's timeout
		 *                      is greater than 0 and within the timeout value.
		 *                      Returns <code>false</code> otherwise.
		 */
		public boolean isFresh(long entryTimeout)
		{
			// Example: timeout 600000, entry time t. At t+600000 the entry is still fresh; at
			// t+600001 it is stale. A timeout of 0 or less makes every entry stale.
			boolean fresh = (entryTimeout > 0) && (System.currentTimeMillis() - m_entryTime <= entryTimeout);
			return fresh;
		}


		/** Returns the item Value.
		 * @return Object the item value
		 */
		public Object getValue()
		{
			return m_itemValue;
		}


		/** Sets the entry as accessed. */
		public void setAccessed()
		{
			// Wall-clock time, so a system clock change shifts every entry's age.
			m_entryTime = System.currentTimeMillis();
		}


		public String toString()
		{
			return "CacheItem: value=" + m_itemValue + ", modified=" + new Date(m_entryTime); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * 
	 * Used as a wrapping class for the LinkedHashMap to get 
	 * access to the removeEldestEntry method and override it. 
	 */
	class CacheMap
		extends LinkedHashMap<Object, CacheItem>
	{
		private static final long serialVersionUID = 1L;


		public CacheMap(int initialCapacity, float loadFactor)
		{
			// true selects access order, so get calls move entries to the tail and the head is
			// always the least recently used entry.
			super(initialCapacity, loadFactor, true);
		}


		/**
		 * This emulates a LRU - when the size exceeds the
		 * capacity, the eldest entry is removed.
		 */
		protected boolean removeEldestEntry(Map.Entry<Object, CacheItem> eldest)
		{
			// Called after each insert; evicts one eldest entry once the size passes the capacity,
			// so the size never exceeds the capacity by more than one for longer than an insert.
			// Example: capacity 1000, the 1001st key evicts the least recently used one.
			return (this.size() > getMaxCapacity());
		}

	}


	/**
	 * Sleeps for the specified time.
	 *
	 * @param ms The time in milliseconds. Must not be negative.
	 */
	static void sleep(long ms)
	{
		try
		{
			// The interrupt is swallowed without restoring the thread's interrupt flag, so callers
			// cannot see that an interrupt happened.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// do nothing
		}
	}

}
