/*
 * Exposes the JavaBean properties of one bean as map entries, with an ordinary HashMap store
 * behind them for keys that name no property. Every lookup turns the key into a string and checks
 * it against the bean class's property descriptors: a match is read or written through its getter
 * or setter by reflection, anything else falls through to HashMap. Descriptors come from a
 * class-keyed cache shared by all instances. keySet, values and entrySet return fresh snapshots
 * that refuse additions but pass removals back to the map, where removing a property sets it to
 * null.
 */
package com.talrero.caf.faces.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.faces.FacesException;

/**
 * BeanPropertyMap implements a Map exposing bean properties. Bean properties can be accessed with
 * a key in the form <propertyname>.
 * An instance of BeanPropertyMap must be created with a bean instance. If the
 * bean instance is replaced, it must be set with the setBean method. If the type of the 
 * bean is different, previous cached property descriptors will be dropped.
 */
public class BeanPropertyMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;
    /**
     * Argument list for invoking no-argument getters.
     */
    protected static final Object[] EMPTY_ARGS = new Object[] {};
    /**
     * Shared by all instances and read or filled only while holding its own lock; each map it
     * holds is the same object as m_descriptors of every instance whose bean has that class.
     */
    protected static WeakHashMap<Class<?>, Map<String, PropertyDescriptor>> s_descriptorsCache = new WeakHashMap<>();
    /**
     * Descriptors for the current bean's class, or null when they must be looked up again on next
     * use.
     */
    protected Map<String, PropertyDescriptor> m_descriptors;
    protected Object m_bean;

    public BeanPropertyMap(Object bean) {
        setBean(bean);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#size()
     */
    @Override
    public int size() {
        // Counts the union of stored keys and property names: a bean with properties class and
        // name plus one stored key x gives 3.
        return keySet().size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        // Goes through keySet, so a bean with any property, such as class, is never empty even
        // with nothing stored.
        return size() < 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#containsKey(java.lang.Object)
     */
    @Override
    public boolean containsKey(Object key) {
        // Keys are compared by their text, so any key whose toString names a property means that
        // property; a null key never matches one and goes to the stored entries.
        String name = (key != null) ? key.toString() : null;
        try {
            PropertyDescriptor descriptor = getPropertyDescriptors().get(name);
            if (descriptor != null) {
                return true;
            }
        } catch (RuntimeException re) {
            // Unchecked exceptions pass through as they are; checked ones from introspection or
            // reflection are wrapped in FacesException, and the other map methods follow the same
            // pattern.
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        return super.containsKey(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#containsValue(java.lang.Object)
     */
    @Override
    public boolean containsValue(Object value){
        // Builds values(), so every readable getter of the bean is called.
        return values().contains(value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#get(java.lang.Object)
     */
    @Override
    public V get(Object key) {
        String name = (key != null) ? key.toString() : null;
        try {
            PropertyDescriptor descriptor = getPropertyDescriptors().get(name);
            if (descriptor != null) {
                Method getter = descriptor.getReadMethod();
                if (getter == null) {
                    // A property with a setter but no getter cannot be read; its name becomes the
                    // exception message.
                    throw new IllegalArgumentException(name);
                }
                return getBeanValue(getter);
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        // Keys naming no property come from the stored entries.
        return super.get(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#put(K, V)
     */
    @Override
    public V put(K key, V value) {
        String name = (key != null) ? key.toString() : null;
        try {
            PropertyDescriptor descriptor = getPropertyDescriptors().get(name);
            if (descriptor != null) {
                // The previous value comes from the getter; a write-only property reports null.
                V prev = null;
                Method getter = descriptor.getReadMethod();
                if (getter != null) {
                    prev = getBeanValue(getter);
                }
                Method setter = descriptor.getWriteMethod();
                if (setter == null) {
                    // A read-only property is refused before anything is written.
                    throw new IllegalArgumentException(name);
                }
                // A value of the wrong type makes Method.invoke throw IllegalArgumentException,
                // which passes through unchanged.
                setBeanValue(setter, value);
                return prev;
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        // Only keys naming no property ever reach the HashMap store itself.
        return super.put(key, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#remove(java.lang.Object)
     */
    @Override
    public V remove(Object key) {
        // Removing a property does not delete the key: the setter is called with null and the
        // property stays among the keys.
        String name = (key != null) ? key.toString() : null;
        try {
            PropertyDescriptor descriptor = getPropertyDescriptors().get(name);
            if (descriptor != null) {
                V prev = null;
                Method getter = descriptor.getReadMethod();
                if (getter != null) {
                    prev = getBeanValue(getter);
                }
                Method setter = descriptor.getWriteMethod();
                if (setter == null) {
                    throw new IllegalArgumentException(name);
                }
                // For a setter taking a primitive, invoking with null throws
                // IllegalArgumentException and the property keeps its value.
                setBeanValue(setter, null);
                return prev;
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        return super.remove(key);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#clear()
     */
    @Override
    public void clear() {
        try {
            // Every writable property is nulled through remove; a read-only property, such as the
            // class property most beans have, is left as it is.
            for (PropertyDescriptor descriptor : getPropertyDescriptors().values()) {
                if (descriptor.getWriteMethod() != null) {
                    remove(descriptor.getName());
                }
            }
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        // The stored entries are dropped only after every writable property has been nulled; a
        // remove that throws leaves them in place.
        super.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#keySet()
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set<K> keySet() {
        Set<K> mapKeys = super.keySet();
        Set<K> propertyKeys = null;
        try {
            propertyKeys = (Set<K>) getPropertyDescriptors().keySet();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        // Sized for both sets together; a stored key equal to a property name appears once.
        BPMKeySet keys = new BPMKeySet(super.size() + propertyKeys.size());
        keys.addAll(mapKeys);
        keys.addAll(propertyKeys);
        // Sealed after filling: the snapshot does not follow later puts, refuses additions, and
        // forwards removals to the map.
        keys.setInitialized(true);
        return keys;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#values()
     */
    @Override
    public Collection<V> values() {
        Map<String, PropertyDescriptor> descriptors = null;
        try {
            descriptors = getPropertyDescriptors();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        Set<K> keys = keySet();
        BPMValues values = new BPMValues(keys.size());
        for (K key : keys) {
            // Looked up by the key object itself, unlike get, which uses its text.
            PropertyDescriptor descriptor = descriptors.get(key);
            // Write-only properties contribute no value, so values can be shorter than keySet:
            // properties class and name, write-only secret and stored x give 4 keys but 3 values.
            if ((descriptor != null) && (descriptor.getReadMethod() == null)) {
                continue;
            }
            // Calls the getter again through get; the order follows the HashSet key order, not any
            // order on the bean.
            values.add(get(key));
        }
        values.setInitialized(true);
        return values;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.HashMap#entrySet()
     */
    @Override
    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        Map<String, PropertyDescriptor> descriptors = null;
        try {
            descriptors = getPropertyDescriptors();
        } catch (RuntimeException re) {
            throw re;
        } catch (Exception e) {
            throw new FacesException(e);
        }
        Set<Map.Entry<K, V>> mapEntries = super.entrySet();
        BPMEntrySet entries = new BPMEntrySet(descriptors.size() + mapEntries.size());
        // Stored entries are HashMap's own entry objects; property entries are BPMEntry copies
        // holding the value read now.
        entries.addAll(mapEntries);
        // A write-only property still gets an entry, with value null.
        for (PropertyDescriptor descriptor : descriptors.values()) {
            entries.add(new BPMEntry((K) descriptor.getName(),
                        ((descriptor.getReadMethod() != null) ? get(descriptor.getName()) : null)));
        }
        entries.setInitialized(true);
        return entries;
    }

    /**
     * Retrieve the property descriptors for bean. If they were already retrieved,
     * the property descriptors are loaded from cache.
     */
    protected Map<String, PropertyDescriptor> getPropertyDescriptors() throws IntrospectionException {
        // The null check runs outside the lock; only the cache lookup and fill are locked, since
        // WeakHashMap does no locking of its own.
        if (m_descriptors == null) {
            synchronized (s_descriptorsCache) {
                // A null bean makes getClass throw NullPointerException here.
                Class<?> beanClass = getBean().getClass();
                m_descriptors = s_descriptorsCache.get(beanClass);
                if (m_descriptors == null) {
                    // Introspection includes inherited properties and the class property from
                    // getClass.
                    PropertyDescriptor[] descriptors = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
                    m_descriptors = new HashMap<>((descriptors != null) ? descriptors.length : 0);
                    if (descriptors != null) {
                        for (PropertyDescriptor descriptor : descriptors) {
                            Method getter = descriptor.getReadMethod();
                            if (getter != null) {
                                // Made accessible so public accessors declared in a non-public
                                // class can still be invoked.
                                getter.setAccessible(true);
                            }
                            Method setter = descriptor.getWriteMethod();
                            if (setter != null) {
                                setter.setAccessible(true);
                            }
                            m_descriptors.put(descriptor.getName(), descriptor);
                        }
                    }
                    // Cached before the lock is released, so other instances with a bean of the
                    // same class reuse this map.
                    s_descriptorsCache.put(beanClass, m_descriptors);
                }
            }
        }
        return m_descriptors;
    }

    /**
     * Retrieve the value from the bean with getter
     */
    @SuppressWarnings("unchecked")
    protected V getBeanValue(Method getter) throws Exception {
        // A throwing getter surfaces as InvocationTargetException, which the callers wrap in
        // FacesException.
        return (V) getter.invoke(getBean(), EMPTY_ARGS);
    }

    /**
     * Set a value to the bean with setter
     */
    protected void setBeanValue(Method setter, Object value) throws Exception {
        setter.invoke(getBean(), value);
    }

    public Object getBean() {
        return m_bean;
    }

    public void setBean(Object bean) {
        // Descriptors are kept only when the old and new beans are both non-null and of the same
        // class; stored entries are kept in every case.
        if ((bean == null) || (m_bean == null) || (!bean.getClass().equals(m_bean.getClass()))) {
            m_descriptors = null;
        }
        m_bean = bean;
    }

    protected class BPMKeySet extends HashSet<K> {
        private static final long serialVersionUID = 1L;

        /**
         * Once set, the key set rejects further additions
         */
        protected boolean m_initialized;

        public BPMKeySet(int initialSize) {
            super(initialSize);
        }

        @Override
        public Iterator<K> iterator() {
            return new Iterator<K>() {
                // Iterates the snapshot itself; remove deletes from the snapshot and then from the
                // map, which for a property only sets it to null.
                Iterator<K> it = BPMKeySet.super.iterator();
                K cur;

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public K next() {
                    cur = it.next();
                    return cur;
                }

                @Override
                public void remove() {
                    it.remove();
                    BeanPropertyMap.this.remove(cur);
                }
            };
        }

        @Override
        public boolean add(K key) {
            if (!m_initialized) {
                return super.add(key);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object key) {
            // Forwarded to the map only when the key was in this snapshot.
            boolean removed = super.remove(key);
            if (removed) {
                BeanPropertyMap.this.remove(key);
            }
            return removed;
        }

        @Override
        public boolean addAll(Collection<? extends K> c) {
            if (!m_initialized) {
                return super.addAll(c);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            // Clears the whole map, properties included, not just this snapshot.
            BeanPropertyMap.this.clear();
            super.clear();
        }

        public boolean isInitialized() {
            return m_initialized;
        }

        public void setInitialized(boolean initialized) {
            m_initialized = initialized;
        }
    }

    protected class BPMValues extends ArrayList<V> {
        private static final long serialVersionUID = 1L;

        /**
         * Once set, the value list rejects further additions
         */
        protected boolean m_initialized;

        public BPMValues(int initialSize) {
            super(initialSize);
        }

        @Override
        public boolean add(V value) {
            if (!m_initialized) {
                return super.add(value);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            boolean modified = false;
            // Works element by element through the iterator rather than ArrayList's bulk removal.
            for (Iterator<?> e = iterator(); e.hasNext(); ) {
                if (c.contains(e.next())) {
                    e.remove();
                    modified = true;
                }
            }
            return modified;
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            boolean modified = false;
            for (Iterator<?> e = iterator(); e.hasNext(); ) {
                if (!c.contains(e.next())) {
                    e.remove();
                    modified = true;
                }
            }
            return modified;
        }

        @Override
        public boolean remove(Object value) {
            // Only the first equal element is removed, and remove(int) carries the removal to the
            // map.
            int i = super.indexOf(value);
            if (i >= 0) {
                remove(i);
                return true;
            }
            return false;
        }

        @Override
        public boolean addAll(Collection<? extends V> c) {
            if (!m_initialized) {
                return super.addAll(c);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            BeanPropertyMap.this.clear();
            super.clear();
        }

        @Override
        public V remove(int index) {
            V value = super.remove(index);
            // Rebuilds entrySet, calling every getter, and removes the first key whose value
            // equals the removed one; when two keys hold equal values, which one is hit depends on
            // the set's hash order.
            for (Map.Entry<K, V> entry : BeanPropertyMap.this.entrySet()) {
                if (((value == null) && (entry.getValue() == null)) || ((value != null) && value.equals(entry
                            .getValue()))) {
                    BeanPropertyMap.this.remove(entry.getKey());
                    break;
                }
            }
            return value;
        }

        public boolean isInitialized() {
            return m_initialized;
        }

        public void setInitialized(boolean initialized) {
            m_initialized = initialized;
        }
    }

    protected class BPMEntrySet extends HashSet<Map.Entry<K, V>> {
        private static final long serialVersionUID = 1L;

        /**
         * Once set, the entry set rejects further additions
         */
        protected boolean m_initialized;

        public BPMEntrySet(int initialSize) {
            super(initialSize);
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new Iterator<Map.Entry<K, V>>() {
                // Like the key set iterator: removal drops the entry from the snapshot and then
                // removes its key from the map.
                Iterator<Map.Entry<K, V>> it = BPMEntrySet.super.iterator();
                Map.Entry<K, V> cur;

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public Map.Entry<K, V> next() {
                    cur = it.next();
                    return cur;
                }

                @Override
                public void remove() {
                    it.remove();
                    BeanPropertyMap.this.remove(cur.getKey());
                }
            };
        }

        @Override
        public boolean add(Map.Entry<K, V> entry) {
            if (!m_initialized) {
                return super.add(entry);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object o) {
            boolean removed = super.remove(o);
            if (removed) {
                // Only an object equal to an element can be removed, and both entry types here
                // equal only Map.Entry objects, so the cast holds.
                BeanPropertyMap.this.remove(((Map.Entry<?, ?>) o).getKey());
            }
            return removed;
        }

        @Override
        public boolean addAll(Collection<? extends Map.Entry<K, V>> c) {
            if (!m_initialized) {
                return super.addAll(c);
            }
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            BeanPropertyMap.this.clear();
            super.clear();
        }

        public boolean isInitialized() {
            return m_initialized;
        }

        public void setInitialized(boolean initialized) {
            m_initialized = initialized;
        }
    }

    /**
     * Entry in the bean property map
     */
    public class BPMEntry implements Map.Entry<K, V> {
        /**
         * Key and value as read when the snapshot was built; the value is not refreshed by later
         * changes to the bean.
         */
        protected K m_key;
        protected V m_value;

        public BPMEntry(K key, V value) {
            m_key = key;
            m_value = value;
        }

        public K getKey() {
            return m_key;
        }

        public V getValue() {
            return m_value;
        }

        public V setValue(V value) {
            // The local value changes before put runs, so for a read-only property this entry
            // stays changed even though put throws.
            m_value = value;
            // Returns the property's previous value from its getter, or null for a write-only
            // property.
            return BeanPropertyMap.this.put(getKey(), value);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return false;
            }
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            Object k0 = getKey();
            Object k1 = e.getKey();
            if (((k0 == k1) || ((k0 != null) && k0.equals(k1)))) {
                Object v0 = getValue();
                Object v1 = e.getValue();
                if (((v0 == v1) || ((v0 != null) && v0.equals(v1)))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            Object key = getKey();
            Object value = getValue();
            // Key hash XOR value hash, the Map.Entry rule, so a BPMEntry equals and hashes like a
            // HashMap entry with the same key and value.
            return ((key != null) ? key.hashCode() : 0) ^((value != null) ? value.hashCode() : 0);
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }
}
