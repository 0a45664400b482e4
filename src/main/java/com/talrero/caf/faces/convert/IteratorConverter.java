/*
 * Converts between a delimited string and an Iterator by reusing the parent's collection
 * conversion. getAsObject has the parent parse the string into a Collection and wraps it in a
 * CollectionIterator. getAsString gathers an incoming Iterator into a collection and renders it
 * through ListTools. In both directions, every failure, including a value that is not an Iterator,
 * is raised through getExceptionWithMsgAndCause with the same pair of message keys.
 */
package com.talrero.caf.faces.convert;

import com.talrero.caf.common.ListTools;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * converts an iterator object to a comma separated string of all of its values
 * and back.
 */

public class IteratorConverter extends CollectionConverter {
	/**
	 * standard id of this converter
	 */
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.Iterator";

    /**
     * returns an iterator from a csv string.
     */
    public Object getAsObject(FacesContext context, UIComponent component,
            String value) {
        // The parent's result is cast to Collection inside the try, so a result that is not a
        // collection gives the same error as a parse failure.
        try {
			return new CollectionIterator((Collection) super.getAsObject(
					context, component, value));
        } catch (Exception ex) {
        	throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR,
					"error.invalid.parameter.short",
					"error.invalid.parameter.long", new Object[] { "value",
							getClass().getName() }, ex);
        }
    }
    
    /**
     * returns a csv string from an iterator
     */
    public String getAsString(FacesContext context, UIComponent component,
            Object value) {
        // Base class validation runs first, so only values that pass it reach the Iterator check
        // below.
        validateFromObject(context,component,value);
        if (value instanceof Iterator) {
            try {
                Collection<?> coll =  ListTools.iteratorToCollection((Iterator) value);
                return ListTools.collectionToString( coll );
            } catch (Exception ex) {
	        	throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR,
						"error.invalid.parameter.short",
						"error.invalid.parameter.long", new Object[] { "value",
								getClass().getName() }, ex);
            }
        }
    	// Reached for any value that is not an Iterator; the cause is null because nothing was
    	// thrown.
    	throw getExceptionWithMsgAndCause(FacesMessage.SEVERITY_ERROR,
				"error.invalid.parameter.short",
				"error.invalid.parameter.long", new Object[] { "value",
						getClass().getName() }, null);
    }
    
    // -------------------------------------------------------------------------
    // COLLECTION ITERATOR
    // -------------------------------------------------------------------------
    
    /**
     * very simple collection iterator JavaBean-type class
     */
    public static class CollectionIterator implements Iterator, Serializable {
        private static final long serialVersionUID = 1L;
        private Collection<?> collection = null;
        /**
         * Transient, so after deserialization this is null and getIt rebuilds it from the
         * collection, starting again at the first element.
         */
        private transient Iterator it = null;
        /**
         * Creates the iterator lazily on first use and caches it; it stays null only when no
         * collection was given.
         */
        private Iterator getIt() {
            if (it==null && collection!=null) {
                it = collection.iterator();
            }
            return it;
        }
        public CollectionIterator(Collection collection) {
            this.collection = collection;
        }
        public CollectionIterator() {
        }
        public boolean hasNext() {
            Iterator it = this.getIt();
            // With no collection (the no-argument constructor), hasNext returns false and next
            // throws NoSuchElementException, so the object acts as an empty iterator.
            if (it==null) {
                return false;
            }
            return it.hasNext();
        }
        public Object next() {
            Iterator it = this.getIt();
            if (it==null) {
               throw new NoSuchElementException(); 
            }
            return it.next();
        }
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
