package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * A sorted <code>Iterator</code> over a set of SelectItem children and
 * SelectItemProvider children from a <code>SelectOne</code> or
 * <code>SelectMany</code> component. This does not iterate over the child
 * components but rather over the items returned by the given iterator,
 * sorted by label.
 */
public class SortedSelectItemsIterator implements Iterator<ISelectItemProvider> {
    /**
     * Index of the current item.
     */
    protected int m_index = 0;

    /**
     * Set of SelectItem or SelectItemProvider
     */
    protected List<ISelectItemProvider> m_items;

    /**
     * Sort the items without a component for value conversion.
     * 
     * @param i
     */
    public SortedSelectItemsIterator(Iterator<ISelectItemProvider> i) {
        this(i, null);
    }

    /**
     * @param i
     * @param component
     */
    public SortedSelectItemsIterator(Iterator<ISelectItemProvider> i, UIComponent component) {
        // The source iterator is read to the end up front, so it is consumed once and later
        // changes to it are not seen.
        m_items = new ArrayList<ISelectItemProvider>(16);
        while (i.hasNext()) {
            m_items.add(i.next());
        }
        // The comparator receives the component so labels taken from values are converted as the
        // component would convert them.
        Collections.sort(m_items, new SelectItemComparator(component));
    }

    /**
     * Determine if this iterator has another item
     */
    public boolean hasNext() {
        return m_index < m_items.size();
    }

    /**
     * Advance and return our value.
     */
    public ISelectItemProvider next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        return m_items.get(m_index++);
    }

    /**
     * Unsupported
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Custom compare class
     */
    protected static class SelectItemComparator extends DefaultComparator {
        /**
         * Local component state
         */
        protected UIComponent m_component;

        public SelectItemComparator() {
            super();
        }

        public SelectItemComparator(UIComponent component) {
            this();
            m_component = component;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // Compare
            if (!(o1 instanceof ISelectItemProvider)) {
                // Anything that is not an ISelectItemProvider, including null, is rejected, which
                // stops the sort.
                throw new NullPointerException();
            } else if (!(o2 instanceof ISelectItemProvider)) {
                throw new NullPointerException();
            }

            // Just get the label or the value if the label is empty
            String s1 = getLabel((ISelectItemProvider) o1);
            String s2 = getLabel((ISelectItemProvider) o2);

            return super.compare(s1, s2);
        }

        protected String getLabel(ISelectItemProvider p) {
            String s = p.getLabel();
            // An empty label falls back to the item value as a string, converted through the
            // component when there is one.
            if (ConvertUtils.isEmpty(s)) {
                Object v = p.getValue();
                if (m_component != null) {
                    s = ConvertUtils.toString(FacesContext.getCurrentInstance(), m_component, v);
                } else {
                    s = ConvertUtils.toString(v);
                }
            }
            return s;
        }
    }
}
