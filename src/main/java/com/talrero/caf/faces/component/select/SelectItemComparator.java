package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.data.object.DefaultComparator;

import javax.faces.model.SelectItem;

/**
 * Compares <code>SelectItem</code> objects by their labels.
 */
public class SelectItemComparator extends DefaultComparator {
    public static final String DEFAULT_SORT_VAL = "ZZZZZZZ";

    @Override
    public int compare(Object o1, Object o2) {

        // Use the label, or the default sort value for anything else
        String s1 = DEFAULT_SORT_VAL;
        String s2 = DEFAULT_SORT_VAL;
        if (o1 instanceof SelectItem) {
            s1 = ((SelectItem) o1).getLabel();
        }
        if (o2 instanceof SelectItem) {
            s2 = ((SelectItem) o2).getLabel();
        }

        // A SelectItem with a null label passes null to the base comparator.
        return super.compare(s1, s2);
    }
}
