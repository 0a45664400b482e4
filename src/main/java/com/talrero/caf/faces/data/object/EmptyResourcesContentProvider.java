package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.IContentProvider;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * A content provider that returns no property keys, used as a simple empty data set place holder 
 * but with values evaluating to the key name (similar to the default behavior of a missing 
 * resource to allow visualization of resource keys to make their use apparent).
 */
public class EmptyResourcesContentProvider implements IContentProvider
{
    /**
     * The key list is empty even though hasProperty accepts every key, so iteration yields nothing
     * while lookups still succeed.
     */
    private static final Object EMPTY_OBJECT_ARRAY[] = new Object[0];

    /**
     * Constructor
     */
    public EmptyResourcesContentProvider()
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
     * Returns true.
     */
    public boolean hasProperty(Object propertyKey) 
    {
        // Any key, including null, is accepted so that lookups never fail.
        return true;
    }

    /**
     * Returns the given property key, which is the default resource value as a resource is missing.
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException 
    {
        // Returns the key unchanged and does not convert it to a String, despite what getType
        // reports.
        return propertyKey;
    }

    /**
     * A value is always of type {@link String}.
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException 
    {
        return String.class;
    }
}
