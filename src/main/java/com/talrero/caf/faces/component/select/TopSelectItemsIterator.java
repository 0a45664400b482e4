package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.component.UISelectMany;
import javax.faces.component.UISelectOne;

/**
 * An <code>Iterator</code> over all the top SelectItem and
 * SelectItemsProvider (via UISelectItems) children from a
 * <code>SelectOne</code> or <code>SelectMany</code> component. This
 * iterator does not traverse into groups; each UISelectItems child is
 * returned as an <code>ISelectItemGroupProvider</code>.
 */
public class TopSelectItemsIterator implements Iterator<ISelectItemProvider> {
    /**
     * Index of the current item.
     */
    protected int m_index = 0;

    /**
     * Set of SelectItem or SelectItemProvider
     */
    protected List<ISelectItemProvider> m_items;

    /**
     * Walk select items.
     * 
     * @param component
     */
    public TopSelectItemsIterator(UIComponent component) {
        // Only UISelectOne and UISelectMany are accepted; null fails immediately and any other
        // type raises ClassCastException naming its class.
        if (component == null) {
            throw new NullPointerException();
        } else if (component instanceof UISelectOne || component instanceof UISelectMany) {
            ; // Proceed
        } else {
            throw new ClassCastException(component.getClass().getName());
        }

        // Now walk the children
        m_items = new ArrayList<ISelectItemProvider>(16);
        List<UIComponent> children = component.getChildren();
        for (int i = 0; i < children.size(); i++) {
            UIComponent child = children.get(i);
            // Children that are not rendered are left out entirely.
            if (!child.isRendered()) {
                continue;
            }

            // Select item or select items?
            if (child instanceof UISelectItem) {
                // Add the select item
                UISelectItem item = (UISelectItem) child;
                Object value = item.getValue();
                // A value that already is a provider is used directly; otherwise the UISelectItem
                // itself is wrapped.
                if (!(value instanceof ISelectItemProvider)) {
                    value = new DefaultSelectItemProvider(item);
                }
                // Children of any other type are ignored.
                m_items.add((ISelectItemProvider) value);
            } else if (child instanceof UISelectItems) {
                // Add the group provider for the select items
                UISelectItems group = (UISelectItems) child;
                Object value = group.getValue();
                // A UISelectItems whose value is not a group provider is wrapped, so each such
                // child appears as one group entry that is not expanded here.
                if (!(value instanceof ISelectItemGroupProvider)) {
                    value = new DefaultSelectItemGroupProvider(group);
                }
                m_items.add((ISelectItemProvider) value);
            }
        }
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
}
