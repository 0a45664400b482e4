/*
 * Wraps a request so the "Faces-Request" header appears absent. Single-header lookups and
 * getHeaders return null for that exact name, and the header-name enumeration skips it through
 * FilteringEnumeration. The match is case-sensitive, so other spellings pass through.
 */
package com.talrero.caf.faces.servlet;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper that hides the "Faces-Request" header.
 */
public final class NoPartialAjaxRequestWrapper extends HttpServletRequestWrapper
{

    public NoPartialAjaxRequestWrapper(HttpServletRequest request)
    {
        super(request);
    }

    public String getHeader(String name)
    {
        if ("Faces-Request".equals(name))
            return null;
        return super.getHeader(name);
    }

    public Enumeration<String> getHeaderNames()
    {
        return new FilteringEnumeration<String>(super.getHeaderNames())
        {
            protected boolean accept(String element)
            {
                if ("Faces-Request".equals(element))
                    return false;
                return true;
            }
        };
    }

    public Enumeration<String> getHeaders(String name)
    {
        if ("Faces-Request".equals(name))
            return null;
        return super.getHeaders(name);
    }

    /**
     * Reads the wrapped enumeration lazily and buffers at most one accepted element in next. A
     * null element ends the iteration, because null also means that nothing is buffered.
     */
    abstract class FilteringEnumeration<T> implements Enumeration<T>
    {

        private Enumeration<T> original = null;
        private T next = null;

        public FilteringEnumeration(Enumeration<T> original)
        {
            this.original = original;
        }

        public boolean hasMoreElements()
        {
            findNext();
            return next != null;
        }

        public T nextElement()
        {
            findNext();
            if (next == null)
                throw new NoSuchElementException();
            T result = next;
            next = null;
            return result;
        }

        /**
         * Keeps an element that is already buffered, so repeated hasMoreElements calls don't skip
         * entries. Otherwise reads until accept returns true or the source runs out.
         */
        private void findNext()
        {
            if (next != null)
                return;
            while (original.hasMoreElements())
            {
                T element = original.nextElement();
                if (accept(element))
                {
                    next = element;
                    break;
                }
            }
        }

        protected abstract boolean accept(T element);
    };

}
