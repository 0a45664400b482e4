package com.talrero.caf.script.servlet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Script servlet caching class.
 */
public class ScriptServletCache 
{
    // statics

    /** Script servlet data map by version key. */
    protected static Map<String, Data> s_data = new HashMap<String, Data>( 32 );

    // public

    /**
     * Initialize the cache for the given servlet.
     * @param versionKey version system property key
     * @param version version value
     * @param debug debug flag
     */
    public static void init( String versionKey, String version, boolean debug ) {

        // nothing to initialize without a version key
        if( versionKey == null || versionKey.length() < 1 ) {

            // A servlet without a version key shares no cache, and all later lookups for a null
            // key find nothing.
            return;
        }

        // data
        Data data = null;
        // Servlets configured with the same version key share one Data entry, so a re-init clears
        // the cache for all of them.
        synchronized( s_data ) {

            data = s_data.get( versionKey );
            if( data == null ) {

                data = new Data();
                s_data.put( versionKey, data );
            }
        }

        // finish init
        data.cache.clear();
        data.debug = debug;
        // The version is kept in a JVM-wide system property named by the key, so it is visible to
        // anything that reads that property.
        System.setProperty( versionKey, version );
    }

    /**
     * Return the version for the given servlet.
     * @param versionKey version system property key
     * @return version
     */
    public static String getVersion( String versionKey ) {

        return System.getProperty( versionKey );
    }

    /**
     * Return the version timestamp format used by this servlet cache.
     * @return version timestamp format
     */
    public static DateFormat getVersionDateFormat() {

        // A new instance is made on every call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat( "yyMMddHHmmss" );
    }

    /**
     * Return <code>true</code> if global debug output is allowed in this
     * servlet cache.
     * @param versionKey version system property key
     * @return <code>true</code> if debug output is allowed
     */
    public static boolean isDebug( String versionKey ) {

        Data data = null;
        synchronized( s_data ) {

            data = s_data.get( versionKey );
        }

        // An unknown or null key means debug is off.
        return (data != null && data.debug);
    }

    /**
     * Set debug mode for the given servlet.
     * @param versionKey version system property key
     * @param debug debug flag
     */
    public static void setDebug( String versionKey, boolean debug ) {

        Data data = null;
        synchronized( s_data ) {

            data = s_data.get( versionKey );
        }

        if( data != null ) {

            data.debug = debug;
        }
    }

    /**
     * Return the cached buffer for the given versionKey and key combination.
     * @param versionKey version system property key
     * @param key key
     * @return cache buffer
     */
    public static byte[] get( String versionKey, String key ) {

        Data data = null;
        synchronized( s_data ) {

            data = s_data.get( versionKey );
        }

        if( data == null ) {

            return null;
        }

        // WeakHashMap is not synchronized, so every access locks the map. Entries can disappear
        // when their key string is no longer strongly referenced, which makes a miss here normal.
        synchronized( data.cache ) {

            return data.cache.get( key );
        }
    }

    /**
     * Put the buffer in the cache for the given versionKey and key
     * combination.
     * @param versionKey version system property key
     * @param key key
     * @param buffer buffer to cache
     */
    public static void put( String versionKey, String key, byte[] buffer ) {

        Data data = null;
        synchronized( s_data ) {

            data = s_data.get( versionKey );
        }

        if( data == null ) {

            return;
        }

        synchronized( data.cache ) {

            data.cache.put( key, buffer );
        }
    }

    /**
     * Touch a servlet cache version.
     * @param versionKey version system property key
     */
    public static void touch( String versionKey ) {

        String versionValue = getVersionDateFormat().format( new Date() );

        // clear cache and update timestamp
        Data data = null;
        synchronized( s_data ) {

            // The property is set under the map lock before the cache is cleared, so the new
            // version is visible before old buffers are dropped. A new version is set even when
            // there is no Data entry.
            System.setProperty( versionKey, versionValue );

            data = s_data.get( versionKey );
        }

        if( data == null ) {

            return;
        }

        synchronized( data.cache ) {

            data.cache.clear();
        }
    }

    // data

    /**
     * Per-servlet data.
     */
    protected static class Data {

        /** Cached output buffers, weakly keyed so that they may be purged by the GC. */
        protected Map<String, byte[]> cache = new WeakHashMap<String, byte[]>( 32 );

        /** Debug flag. */
        protected boolean debug;

        /**
         * Default ctor.
         */
        public Data() {
            // no-op
        }
    }
}
