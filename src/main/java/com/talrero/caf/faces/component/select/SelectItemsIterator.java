package com.talrero.caf.faces.component.select;

import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.faces.component.UIComponent;

/**
 * An <code>Iterator</code> which iterates over all SelectItem children and
 * SelectItemProvider children from a <code>SelectOne</code> or
 * <code>SelectMany</code> component. Each call to the <code>next()</code>
 * returns an <code>ISelectItemProvider</code>; when it is an
 * <code>ISelectItemGroupProvider</code>, its items are iterated next.
 */
public class SelectItemsIterator implements Iterator<ISelectItemProvider> {
    /**
     * Stack of iterators; the last one is the current iterator.
     */
    protected List<Iterator<ISelectItemProvider>> m_stack;

    /**
     * Iterate over the select items of the component.
     * @param component
     */
    public SelectItemsIterator(UIComponent component) {
        // Holds one iterator per open group level; the top-level iterator is always at the bottom
        // of the stack.
        m_stack = new ArrayList<Iterator<ISelectItemProvider>>(16);

        // Now walk the select items
        push(new TopSelectItemsIterator(component));
    }

    /**
     * Determine if this iterator has another item
     */
    public boolean hasNext() {
        // Pops exhausted iterators until one has items left, so an ended group falls back to its
        // enclosing level.
        while (!isEmpty()) {
            if (peek().hasNext()) {
                return true;
            }
            pop();
        }
        return false;
    }

    /**
     * Advance and return our value.
     */
    public ISelectItemProvider next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // A group provider is returned itself first, and its items come next because its iterator
        // is pushed on top.
        ISelectItemProvider o = peek().next();
        if (o instanceof ISelectItemGroupProvider) {
            // The pushed iterator is used by the following hasNext, so nested groups are walked
            // depth-first.
            push(((ISelectItemGroupProvider) o).getSelectItemContentProviders().iterator());
        }
        return o;
    }

    /**
     * Unsupported
     */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Stack management
     */
    protected boolean isEmpty() {
        return m_stack.isEmpty();
    }

    /**
     * Push
     */
    protected void push(Iterator<ISelectItemProvider> i) {
        m_stack.add(i);
    }

    /**
     * Pop
     */
    protected Iterator<ISelectItemProvider> pop() {
        // Callers must check isEmpty first; on an empty stack the index is -1 and the remove call
        // fails.
        return m_stack.remove(m_stack.size() - 1);
    }

    /**
     * Peek
     */
    protected Iterator<ISelectItemProvider> peek() {
        return m_stack.get(m_stack.size() - 1);
    }
}
