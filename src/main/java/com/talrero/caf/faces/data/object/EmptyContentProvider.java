package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.IContentProvider;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * A content provider that returns no property keys or values, used as a simple empty data set 
 * place holder.
 */
public class EmptyContentProvider implements IContentProvider 
{
    /**
     * One shared zero-length array is returned by every instance, so no array is created per call.
     */
    private static final Object EMPTY_OBJECT_ARRAY[] = new Object[0];

    /**
     * Constructor
     */
    public EmptyContentProvider()
    {
        super();
    }

    /**
     * Returns an empty array.
     */
    public Object[] getPropertyKeys() 
    {
        return EMPTY_OBJECT_ARRAY;
    }

    /**
     * Returns false.
     */
    public boolean hasProperty(Object propertyKey) 
    {
        // Every key is reported as missing, in keeping with the empty key array.
        return false;
    }

    /**
     * A value does not exist with the given key, so null is returned.
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException 
    {
        // Returns null rather than throwing, even for keys that are not present.
        return null;
    }

    /**
     * A value does not exist with the given key, so null is returned as its type.
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException 
    {
        return null;
    }
}
