package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;

/**
 * Base class for all Comparators that deal with Strings.
 */
public abstract class StringComparator extends BaseComparator {
    //-----------------------------------------------------------------------
    protected StringComparator(ITermDef termDef) {
        super(termDef);
    }

    //-----------------------------------------------------------------------
    public boolean isFunctionComparator() {
        // Every string comparator reports itself as a function comparator.
        return true;
    }

    //-----------------------------------------------------------------------
    /**
     * convert a pair of Objects into String
     *
     * @param left  Left object
     * @param right Right object
     * @return Array where 0 = left, and 1 = right
     */
    protected String[] convertToStrings(Object left, Object right) {
        if (!(left instanceof String)) {
            // String.valueOf turns null into the text "null", so the returned array never holds
            // null.
            left = String.valueOf(left);
        }
        if (!(right instanceof String)) {
            right = String.valueOf(right);
        }
        return new String[] {(String) left, (String) right};
    }
}
