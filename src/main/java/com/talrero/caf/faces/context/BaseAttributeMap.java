package com.talrero.caf.faces.context;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base of the maps that show the attributes of an outside object (a request,
 * session, context or its parameters) as a map: a subclass gives
 * {@link #get(Object)}, {@link #keySet()}, {@link #put(Object, Object)} and
 * {@link #remove(Object)}, and everything else is worked out from these.
 */
public abstract class BaseAttributeMap<K, V> extends AbstractMap<K, V>
{
	@Override
	public abstract V get(Object key);

	@Override
	public abstract Set<K> keySet();

	@Override
	public abstract V put(K key, V value);

	@Override
	public abstract V remove(Object key);

	@Override
	public boolean containsKey(Object key)
	{
		// A key mapped to null counts as absent, so containsKey agrees with get rather than with
		// keySet.
		return get(key) != null;
	}

	@Override
	public int size()
	{
		return keySet().size();
	}

	@Override
	public void clear()
	{
		// The keys are copied first, so remove can change the live key set without disturbing this
		// loop.
		for (Object key : keySet().toArray())
		{
			remove(key);
		}
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		return new AbstractSet<Map.Entry<K, V>>()
		{
			@Override
			public Iterator<Map.Entry<K, V>> iterator()
			{
				final Iterator<K> keys = keySet().iterator();
				return new Iterator<Map.Entry<K, V>>()
				{
					private K current;

					public boolean hasNext()
					{
						return keys.hasNext();
					}

					public Map.Entry<K, V> next()
					{
						current = keys.next();
						// Each entry reads and writes through the map on every call, so its value
						// follows later puts and removes.
						return new Entry(current);
					}

					public void remove()
					{
						// Removes through the map by the key that next returned last.
						BaseAttributeMap.this.remove(current);
					}
				};
			}

			@Override
			public int size()
			{
				return BaseAttributeMap.this.size();
			}
		};
	}

	/**
	 * Entry that reads and writes through the map.
	 */
	private class Entry implements Map.Entry<K, V>
	{
		private final K key;

		Entry(K key)
		{
			this.key = key;
		}

		public K getKey()
		{
			return key;
		}

		public V getValue()
		{
			return get(key);
		}

		public V setValue(V value)
		{
			return put(key, value);
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof Map.Entry))
			{
				return false;
			}
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
			Object v = getValue();
			return (key == null ? e.getKey() == null : key.equals(e.getKey()))
				&& (v == null ? e.getValue() == null : v.equals(e.getValue()));
		}

		@Override
		public int hashCode()
		{
			Object v = getValue();
			// Same formula as Map.Entry: key hash 6 and value hash 3 give 6 ^ 3 = 5, and a null
			// part counts as 0.
			return (key == null ? 0 : key.hashCode()) ^ (v == null ? 0 : v.hashCode());
		}
	}
}
