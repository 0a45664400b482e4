package com.talrero.caf.common.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A wrapper for List classes, with totally passive methods.
 */
public class ListWrapper implements List {
    /**
     * The underlying List.
     */
    protected List fSourceList = null;

    /**
     * Constructor. Will take the provided List and wrap it in a new object.
     */
    public ListWrapper(List sourceList) {
        // The list is stored as given, not copied, so changes made through this wrapper and
        // through the source list are seen by both. A null source is accepted here, but then every
        // later call throws NullPointerException.
        fSourceList = sourceList;
    }

    /** @see List */
    @Override
    public boolean add(Object o) {
        return fSourceList.add(o);
    }

    /** @see List */
    @Override
    public void add(int index, Object element) {
        fSourceList.add(index, element);
    }

    /** @see List */
    @Override
    public boolean addAll(Collection c) {
        return fSourceList.addAll(c);
    }

    /** @see List */
    @Override
    public boolean addAll(int index, Collection c) {
        return fSourceList.addAll(index, c);
    }

    /** @see List */
    @Override
    public void clear() {
        fSourceList.clear();
    }

    /** @see List */
    @Override
    public boolean contains(Object o) {
        return fSourceList.contains(o);
    }

    /** @see List */
    @Override
    public boolean containsAll(Collection c) {
        return fSourceList.containsAll(c);
    }

    /** @see List */
    @Override
    public Object get(int index) {
        return fSourceList.get(index);
    }

    /** @see List */
    @Override
    public int indexOf(Object o) {
        return fSourceList.indexOf(o);
    }

    /** @see List */
    @Override
    public boolean isEmpty() {
        return fSourceList.isEmpty();
    }

    /** @see List */
    @Override
    public Iterator iterator() {
        // This returns the source's own iterator, so removals made through it skip any override of
        // remove in a subclass of this wrapper.
        return fSourceList.iterator();
    }

    /** @see List */
    @Override
    public int lastIndexOf(Object o) {
        return fSourceList.lastIndexOf(o);
    }

    /** @see List */
    @Override
    public ListIterator listIterator() {
        return fSourceList.listIterator();
    }

    /** @see List */
    @Override
    public ListIterator listIterator(int index) {
        return fSourceList.listIterator(index);
    }

    /** @see List */
    @Override
    public boolean remove(Object o) {
        return fSourceList.remove(o);
    }

    /** @see List */
    @Override
    public Object remove(int index) {
        // This overload takes a primitive index. A call with a boxed Integer goes to
        // remove(Object) and removes by value instead.
        return fSourceList.remove(index);
    }

    /** @see List */
    @Override
    public boolean removeAll(Collection c) {
        return fSourceList.removeAll(c);
    }

    /** @see List */
    @Override
    public boolean retainAll(Collection c) {
        return fSourceList.retainAll(c);
    }

    /** @see List */
    @Override
    public Object set(int index, Object element) {
        return fSourceList.set(index, element);
    }

    /** @see List */
    @Override
    public int size() {
        return fSourceList.size();
    }

    /** @see List */
    @Override
    public List subList(int fromIndex, int toIndex) {
        // The view returned here belongs to the source list, not to this wrapper. Changes made
        // through it bypass every method of this class.
        return fSourceList.subList(fromIndex, toIndex);
    }

    /** @see List */
    @Override
    public Object[] toArray() {
        return fSourceList.toArray();
    }

    /** @see List */
    @Override
    public Object[] toArray(Object a[]) {
        return fSourceList.toArray(a);
    }
}
