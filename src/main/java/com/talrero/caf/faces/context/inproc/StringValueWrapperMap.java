package com.talrero.caf.faces.context.inproc;

import java.util.Map;

/**
*	Wrapper for 'ContextMaps' which will convert String arrays to a single String value when accessed.
 */
public class StringValueWrapperMap<K> extends ValueWrapperMap<K> {

    public StringValueWrapperMap(Map<K, ?> map) {
        super(map);
    }

    /**
     * Keeps only the first element of a String array, so a multi-valued entry reads as its first
     * value and an empty array reads as null. Other values pass through unchanged.
     */
    protected Object wrap(Object value) {

        if (value instanceof String[]) {
            String[] array = (String[]) value;
            value = array.length > 0 ? array[0] : null;
        }
        return value;
    }
}
