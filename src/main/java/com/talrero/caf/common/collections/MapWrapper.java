package com.talrero.caf.common.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper for Map classes, with totally passive methods.
 */
public class MapWrapper<K, V> implements Map<K, V> {
    /**
     * The underlying Map.
     */
    protected Map<K, V> fSourceMap = null;

    /**
     * Constructor. Will take the provided Map and wrap it in a new object.
     */
    public MapWrapper(Map<K, V> sourceMap) {
        // The map is kept by reference, so changes made through the wrapper or through the
        // original are seen by both. With a null map, every later call throws
        // NullPointerException.
        fSourceMap = sourceMap;
    }

    /** @see Map */
    @Override
    public void clear() {
        fSourceMap.clear();
    }

    /** @see Map */
    @Override
    public boolean containsKey(Object key) {
        return fSourceMap.containsKey(key);
    }

    /** @see Map */
    @Override
    public boolean containsValue(Object value) {
        return fSourceMap.containsValue(value);
    }

    /** @see Map */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        // The views come straight from the wrapped map, so changes made through them bypass any
        // override of put or remove in a subclass.
        return fSourceMap.entrySet();
    }

    /** @see Map */
    @Override
    public V get(Object key) {
        return fSourceMap.get(key);
    }

    /** @see Map */
    @Override
    public boolean isEmpty() {
        return fSourceMap.isEmpty();
    }

    /** @see Map */
    @Override
    public Set<K> keySet() {
        return fSourceMap.keySet();
    }

    /** @see Map */
    @Override
    public V put(K key, V value) {
        return fSourceMap.put(key, value);
    }

    /** @see Map */
    @Override
    public V putIfAbsent(K key, V value) {
        // The wrapped map's own putIfAbsent runs. Map default methods that are not overridden,
        // such as compute or merge, go through this wrapper's get and put.
        return fSourceMap.putIfAbsent(key, value);
    }

    /** @see Map */
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        fSourceMap.putAll(map);
    }

    /** @see Map */
    @Override
    public V remove(Object key) {
        return fSourceMap.remove(key);
    }

    /** @see Map */
    @Override
    public int size() {
        return fSourceMap.size();
    }

    /** @see Map */
    @Override
    public Collection<V> values() {
        return fSourceMap.values();
    }

    /** @see Object */
    @Override
    public boolean equals(Object o) {
        // Delegating keeps the Map contract: the wrapper equals any map with the same entries, and
        // hashCode stays consistent with equals.
        return fSourceMap.equals(o);
    }

    /** @see Object */
    @Override
    public int hashCode() {
        return fSourceMap.hashCode();
    }

    /** @see Object */
    @Override
    public String toString() {
        return fSourceMap.toString();
    }
}
