package com.talrero.caf.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Utility that manages thread specific data.
 *
 */
public class ThreadLocalUtil
{
    
    /*
     * Initial map size hint.
     */
    protected static final int INITIAL_SIZE = 50;

    /*
     * Hint for the total number of threads.
     */
    protected static final int TOTAL_THREAD_HINT = 12;    
    
    
    /**
     * Each thread gets its own map on first use, so a plain HashMap needs no locking. Entries stay
     * for the thread's life unless removed, which means pooled threads carry them into later work.
     */
    private static ThreadLocal<Map<Object, Object>> currentThreadMap = new ThreadLocal<Map<Object, Object>>() {

        @Override
        protected Map<Object, Object> initialValue() {
            return new HashMap<Object, Object>();
        }
    };

    /**
     * Stores the specified value indexed by the specified key in thread local storage.
     * @param key The key in the thread local storage
     * @param value The new value
     */
    public static void putThreadLocalStorage(Object key, Object value) {
        getThreadLocalMap().put(key, value); 
    }
 
    /**
     * Removes the value indexed by the specified key from the thread local storage.
     * @param key The key for which to remove the value.
     */
    public static void removeThreadLocalStorage(Object key) {
        getThreadLocalMap().remove(key);
    }

    /**
     * Retrieves the thread local value identified by the specified key.
     * @param key The key in the thread local storage
     * @return The stored value shared by the specified key
     */
    public static Object getThreadLocalStorage(Object key) {
        return getThreadLocalMap().get(key);
    }
    

    /**
     * Shorthand for {@link #putThreadLocalStorage(Object, Object)}.
     */    
    public static void putTLS(Object key, Object value) {
        // Same as putThreadLocalStorage.
        getThreadLocalMap().put(key, value); 
    }
    

    /**
     * Shorthand for {@link #getThreadLocalStorage(Object)}.
     */    
    public static Object getTLS(Object key) {
        return getThreadLocalMap().get(key);
    }
    

    /**
     * Shorthand for {@link #removeThreadLocalStorage(Object)}.
     */
    public static void removeTLS(Object key) {
        getThreadLocalMap().remove(key);
    }

    
    /**
     * Retrieves the thread local map associated with the current thread
     * @return The thread local map
     */
    private static Map<Object, Object> getThreadLocalMap() {
        Map<Object, Object> map = getLocalMap().get();
        // A ThreadLocal without an initial value, such as the one getLocalMap creates, yields null
        // on first access; this branch installs a map for it.
        if (map == null) {
            map = new HashMap<Object, Object>();
            getLocalMap().set(map);
        }
        return map;
    }    
    
    private static ThreadLocal<Map<Object, Object>> getLocalMap() {
        if (currentThreadMap == null) {
            currentThreadMap = new ThreadLocal<Map<Object, Object>>();
        }
        return currentThreadMap;
    }    

}
