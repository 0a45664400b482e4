package com.talrero.caf.common.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A Map of which no method is implemented: each throws
 * UnsupportedOperationException. Subclasses implement the methods they need,
 * typically only {@link #get(Object)} to compute a value for a key in EL
 * expressions such as <code>#{bean.map[key]}</code>.
 */
public class NothingImplementedMap implements Map {

    /** @see Map */
    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public boolean containsKey(Object key) {
        // Map's getOrDefault calls containsKey when get returns null, so it throws unless
        // containsKey is overridden as well.
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public Set entrySet() {
        // Map's default forEach and replaceAll iterate over entrySet, so they throw too.
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public Object get(Object key) {
        // A subclass that does not override get fails on the first lookup instead of returning
        // null.
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public boolean isEmpty() {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public Set keySet() {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public void putAll(Map t) {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public Object remove(Object key) {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public int size() {
        throw new UnsupportedOperationException();
    }

    /** @see Map */
    @Override
    public Collection values() {
        throw new UnsupportedOperationException();
    }
}
