package com.talrero.caf.faces.data;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * represents a generic provider of content. this class is used to abstract 
 * the various providers of data that is to be rendered by the components.
 * no functionality can be assumed about the underlying value, so all this
 * class does is give access to various properties of the underlying data.
 */
public interface IContentProvider {
    /**
     * returns all the property keys of the content provider, if such exist.
     * to get the values of the properties, use
     * the <code>getValue(Object)</code> call.
     * @return an array of available property keys.
     */
    public Object[] getPropertyKeys();

    /**
     * returns whether a particular property in this content provider exists.
     * @param propertyKey the property whose existence to test.
     * @return true if the property exists.
     */
    public boolean hasProperty(Object propertyKey);

    /**
     * returns a particular property type of this content provider instance,
     * if such a property exists. this function works in the same
     * manner as the <code>getValue(Object)</code> call, except that instead
     * of value, it returns a class of the corresponding entry.
     * @param propertyKey the property whose type to retrieve.
     * @return a class of the known value stored at the given property.
     * @throws PropertyNotFoundException if the property does not exist.
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException;

    /**
     * returns a particular property value of this content provider instance,
     * if such a property exists.
     * @param propertyKey the property whose value to retrieve.
     * @return the value of the property.
     * @throws PropertyNotFoundException if the property does not exist.
     * @throws ELException if an unexpected error occurs
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException;

    /**
     * returns a string representation of the provider.
     */
    public String toString();
}
