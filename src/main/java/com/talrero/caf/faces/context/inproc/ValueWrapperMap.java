/*
 * Presents a backing map through a read-time conversion supplied by subclasses in wrap. Reads via
 * get, values, entry getValue and remove return converted values. Writes store the given value
 * untouched in the backing map. Size, key lookup, clear and keySet go straight to the backing map.
 */
package com.talrero.caf.faces.context.inproc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ValueWrapperMap<K> implements Map<K,Object> {

    protected Map<K,Object> m_map = null;

    public ValueWrapperMap(Map<K, ?> map) {
        // The caller's map is kept rather than copied, so changes through this wrapper appear in
        // it and changes to it appear here; the unchecked cast lets any value type be stored.
        m_map = (Map<K, Object>) map;
    }

    public void clear() {
        m_map.clear();
    }

    public boolean containsKey(Object key) {
        return m_map.containsKey(key);
    }

    public boolean containsValue(Object value) {

        // Compares against converted values, so a StringValueWrapperMap holding {"a","b"} under
        // some key reports containsValue("a") as true.
        return values().contains(value);
    }

    public Set<Entry<K, Object>> entrySet() {

        // A new set is built on every call; its entries read and write the backing map live, but
        // adding to or removing from the set itself leaves the map unchanged.
        Set<Entry<K, Object>> entries = new HashSet<Entry<K, Object>>(size());

        for (Iterator<K> i = keySet().iterator(); i.hasNext();) {

            K key = i.next();

            entries.add(new EntryImpl(key));
        }

        return entries;
    }

    public Object get(Object key) {

        Object value = m_map.get(key);

        return wrap(value);
    }

    public boolean isEmpty() {
        return m_map.isEmpty();
    }

    public Set<K> keySet() {
        return m_map.keySet();
    }

    public Object put(K key, Object value) {
        Object newValue = m_map.put(key, value);
        // The new value is stored unconverted, while the returned previous value is converted the
        // same way get converts it.
        return wrap(newValue);
    }

    public void putAll(Map<? extends K, ? extends Object> t) {

        // A null map is ignored; each entry is routed through put so an override of put sees every
        // write.
        if (t != null) {

            for (Iterator<?> i = t.entrySet().iterator(); i.hasNext();) {

                Map.Entry<K, Object> entry = (Map.Entry<K, Object>) i.next();

                K key = entry.getKey();

                Object value = entry.getValue();

                put(key, value);
            }

        }
    }

    public Object remove(Object key) {

        // Reads before removing so the converted old value can be returned.
        Object value = get(key);

        m_map.remove(key);

        return value;
    }

    public int size() {

        return m_map.size();
    }

    public Collection<Object> values() {

        List<Object> values = new ArrayList<Object>(size());

        for (Iterator<K> i = keySet().iterator(); i.hasNext();) {

            K key = i.next();

            // Return values through the wrapped 'get' method
            Object value = get(key);

            values.add(value);
        }

        return values;
    }

    /**
     * Converts a value read from the underlying map
     */
    protected abstract Object wrap(final Object value);

    /**
     * Entry bound to one key with no stored value; getValue and setValue go through the enclosing
     * map's get and put each time.
     */
    protected class EntryImpl implements Entry<K,Object> {

        protected K m_key = null;

        public EntryImpl() {
        }

        public EntryImpl(K key) {
            this();

            m_key = key;
        }

        /**
         * @see java.util.Map.Entry#getKey()
         */
        public K getKey() {
            return m_key;
        }

        /**
         * @see java.util.Map.Entry#getValue()
         */
        public Object getValue() {
            return get(m_key);
        }

        /**
         * @see java.util.Map.Entry#setValue(java.lang.Object)
         */
        public Object setValue(Object value) {
            Object oldValue = get(m_key);

            put(m_key, value);

            return oldValue;
        }
    }
}
