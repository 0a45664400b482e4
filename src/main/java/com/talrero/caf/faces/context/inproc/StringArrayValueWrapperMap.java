/*
 * Wraps values by turning each String into a one-element String array, "a" into {"a"}, and leaving
 * other values, including null and arrays, unchanged.
 */
package com.talrero.caf.faces.context.inproc;

import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class StringArrayValueWrapperMap<K> 
extends      ValueWrapperMap<K> {
	public StringArrayValueWrapperMap (Map<K, ?> map) {
		super(map);
	}

	@Override
	protected Object wrap (Object value) {
		if  (value instanceof String) {
			value = new String[]{(String) value};
		}
		return value;
	}
}
