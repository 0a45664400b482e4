/*
 * Marker type for the keys used by the web service call cache.
 */
package com.talrero.caf.wsclient.cache;

public interface IWSCacheKey
{
}
