/*
 * Enumerates bean kinds with distinct integer codes; a map filled once at class load lets
 * fromValue turn a stored code back into its constant.
 */
package com.talrero.caf.faces.annotations;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * BeanType enumeration
 * 
 */
public enum BeanType {
    DEFAULT(0), PORTLET(1), PAGE(2), APPLICATION(3), APPNAV(4);
    private int value;

    private BeanType(int val) {
        value = val;
    }

    public int getValue() {
        return this.value;
    }

    private static final Map<Integer, BeanType> lookup = new HashMap<Integer, BeanType>();

    static {
        for (BeanType s : EnumSet.allOf(BeanType.class)) {
            lookup.put(s.getValue(), s);
        }
    }

    /**
     * Yields null for a code with no constant, such as 5 or -1.
     */
    public static BeanType fromValue(int value) {
        return lookup.get(value);
    }
}
