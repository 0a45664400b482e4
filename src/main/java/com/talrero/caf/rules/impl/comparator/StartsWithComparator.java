package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

/**
* Compares 2 strings and returns true if the left operand starts with right operand
* Both the operands will be converted to strings before the comparison
*/
public class StartsWithComparator extends StringComparator {
    //---------------------------------------------------------------------
    public StartsWithComparator(ITermDef termDef) {
        super(termDef);
    }

    //---------------------------------------------------------------------
    protected IEvaluator getEvaluator() {
        return new IEvaluator() {
            public boolean doCompare(Object left, Object right) {
                // Convert to string first
                final String[] converted = convertToStrings(left, right);
                // A null operand is compared as the text "null", so null starts with null is true.
                // An empty right operand always matches.
                return converted[0].startsWith(converted[1]);
            }
        };
    }

    //-------------------------------------------------------------------
    public static class StartsWithComparatorDef extends BaseComparatorDef {
        public StartsWithComparatorDef() {
            // No resource bundle class is given; "startsWith" is the term id.
            super(null,
                  "startsWith.description",
                  "startsWith",
                  new BaseTermFactory(StartsWithComparator.class));
        }
    }
}
