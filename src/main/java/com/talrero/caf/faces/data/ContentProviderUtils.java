package com.talrero.caf.faces.data;

import com.talrero.caf.faces.convert.ConvertUtils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.w3c.dom.Node;

/**
 * collection of utility methods that work with classes implementing various
 * *ContentProviders. most of these methods do something different depending
 * on whether the object implements the IContentProvider interface or it does
 * not ... but also provide special handling for Java collections such as Map
 * and Collection as well as for Java arrays.
 * 
 */
public class ContentProviderUtils {
	// -------------------------------------------------------------------------
	// PROPERTIES
	// -------------------------------------------------------------------------

	/**
	 * returns all the property keys of a class, depending on its type.
	 * tries to interact with the object using
	 * <code>IContentProvider</code> interface; if that fails, tries to find 
	 * the object properties using bean introspection, map keys, collection 
	 * size, or array length. if everything fails, returns an empty array.
	 * @param obj the object to interrogate.
     * @return an array of available property keys.
	 */
    @SuppressWarnings("unchecked")
	public static Object[] getPropertyKeys(Object obj) {
        if (obj==null) {
            return new Object[0];
        }

        if (obj instanceof IContentProvider) {
            return ((IContentProvider) obj).getPropertyKeys();
        }

        if (obj instanceof Map) {
        	// Returns the keys in the map's own iteration order.
        	return ((Map) obj).keySet().toArray();
        }

        // Collection properties are the indexes 0 through size-1 as Integers, for example size 3
        // gives {0,1,2}.
        if (obj instanceof Collection) {
        	// create an integer list; not fast, but safe
        	Object[] keys = new Object[((Collection) obj).size()];
	        for (int i=0; i<keys.length; i++) {
	        	keys[i] = new Integer(i);
	        }
	        return keys;
        }
        
        if (obj.getClass().isArray()) {
        	// create an integer list; not fast, but safe
        	Object[] keys = new Object[Array.getLength(obj)];
	        for (int i=0; i<keys.length; i++) {
	        	keys[i] = new Integer(i);
	        }
	        return keys;
        }
        
        // get it via bean introspection
    	try {
    		// The bean introspection includes the "class" property inherited from Object.
    		BeanInfo info = Introspector.getBeanInfo(obj.getClass());
    		PropertyDescriptor[] properties = info.getPropertyDescriptors();
    		if (properties==null) {
    			return new Object[0];
    		}
    		Object[] keys = new Object[properties.length];
    		for (int i=0; i<properties.length; i++) {
    			keys[i] = properties[i].getName();
    		}
    		return keys;
    	}
    	catch (IntrospectionException ex) {
            // A checked introspection failure is rethrown unchecked, so callers need no throws
            // clause.
            throw new FacesException(ex);
    	}
	}
	
	// -------------------------------------------------------------------------
	// TYPES
	// -------------------------------------------------------------------------

	/**
	 * returns a particular property type of an object object, depending on 
	 * its type. tries to interact with the object using
	 * <code>IContentProvider</code> interface; if that fails, resolves
	 * the property through the EL resolver. returns null if the object or
	 * the key is null.
	 * requires the current faces context.
	 * @param obj the object to interrogate.
	 * @param propertyKey the property whose type to retrieve.
     * @return the type of the property.
	 */
	public static Class<?> getType(Object obj, Object propertyKey) 
		throws PropertyNotFoundException {
        if (obj==null || propertyKey==null) {
            return null;
        }
		if (obj instanceof IContentProvider) {
	        // Providers that do not claim the key fall through to the EL resolver instead of
	        // failing.
	        if (((IContentProvider) obj).hasProperty(propertyKey)) {
	            return ((IContentProvider) obj).getType(propertyKey);
	        }
		}
        // Requires an active FacesContext; with none, this throws NullPointerException.
        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();
        ELResolver resolver = context.getApplication().getELResolver();
        if (obj.getClass().isArray() || obj instanceof Collection) {
            // Non-numeric keys give -1 and fall back to resolving the raw key, so a string such as
            // "size" still reaches the resolver.
            int index = ConvertUtils.intValue(propertyKey,-1);
            if (index>=0) {
    	       return resolver.getType(elContext,obj,index);
            }
    	}
    	return resolver.getType(elContext,obj,propertyKey);
	}

	/**
	 * returns a particular property type of a class, depending on 
	 * its type. handles arrays, collections, maps and DOM nodes specially;
	 * otherwise finds the property using bean introspection.
	 * returns null if the class or the key is null.
	 * @param cls the class to interrogate.
	 * @param propertyKey the property whose type to retrieve.
     * @return the type of the property.
     * @throws PropertyNotFoundException if the bean property does not exist.
	 */
	public static Class<?> getType(Class<?> cls, Object propertyKey) 
		throws PropertyNotFoundException
	{
        if (cls==null || propertyKey==null) {
            return null;
        }
        
        if (cls.isArray() && propertyKey instanceof Number) {
            return cls.getComponentType();
        }
        
        // isAssignableFrom is called on cls here, so this is true only when cls is Collection or
        // one of its supertypes, not for implementations such as ArrayList.
        if (cls.isAssignableFrom(Collection.class) && propertyKey instanceof Number) {
            return Object.class;
        }
        
        if (cls.isAssignableFrom(Map.class)) {
            return Object.class;
        }
        
    	// DOM node types report Object because their children have no static bean type.
    	if (cls.isAssignableFrom(org.w3c.dom.Node.class)) {
    		return Object.class;
    	}

        PropertyDescriptor property = getPropertyDescriptor(cls,propertyKey);
        if (property!=null) {
        	return property.getPropertyType();
        }
        // The key is already known to be non-null here, so the message is always its toString.
        throw new PropertyNotFoundException(propertyKey!=null ? propertyKey.toString() : "null");
    }

	// -------------------------------------------------------------------------
	// VALUES
	// -------------------------------------------------------------------------

	/**
	 * returns a particular property of an object, depending on 
	 * its type. tries to interact with the object using
	 * <code>IContentProvider</code> interface; if that fails, resolves
	 * the property through the EL resolver. returns null if the object or
	 * the key is null.
	 * @param obj the object to interrogate.
	 * @param propertyKey the property whose value to retrieve.
     * @return the value of the property.
	 */
	public static Object getValue(Object obj, Object propertyKey) 
		throws ELException, PropertyNotFoundException 
	{
        if (obj==null || propertyKey==null) {
            return null;
        }
        
        if (obj instanceof IContentProvider) {        
	        if (((IContentProvider) obj).hasProperty(propertyKey)) {
	            return ((IContentProvider) obj).getValue(propertyKey);
	        }
        }
        
        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();
        ELResolver resolver = context.getApplication().getELResolver();

        if (obj.getClass().isArray() || obj instanceof Collection) {
        	// Numeric strings such as "2" are treated as indexes into arrays and collections.
        	int index = ConvertUtils.intValue(propertyKey,-1);
            if (index>=0) {
    	        return resolver.getValue(elContext,obj,index);
            }
    	}
    	return resolver.getValue(elContext,obj,propertyKey);
	}

	/**
	 * returns whether an object has a given property, that is, whether
	 * its type can be determined. returns false if the type is null or
	 * cannot be found.
	 * @param obj the object to interrogate.
	 * @param propertyKey the property to test.
     * @return true if the object has the property.
	 */
	public static boolean hasProperty(Object obj, Object propertyKey) {
        if (obj==null || propertyKey==null) {
            return false;
        }
        Class<?> cls = null;
        // Any exception, including PropertyNotFoundException, counts as the property being absent.
        try {
        	cls = ContentProviderUtils.getType(obj,propertyKey);
        }
        catch (Exception ex)
        {
        }
        return cls!=null;
	}

	/**
	 * returns whether a class has a given property, that is, whether
	 * its type can be determined. returns false if the type is null or
	 * cannot be found.
	 * @param cls the class to interrogate.
	 * @param propertyKey the property to test.
     * @return true if the class has the property.
	 */
	public static boolean hasProperty(Class<?> cls, Object propertyKey) {
        if (cls==null || propertyKey==null) {
            return false;
        }
        Class<?> propertyType = null;
        try {
        	propertyType = ContentProviderUtils.getType(cls,propertyKey);
        }
        catch (Exception ex)
        {
        }
        return propertyType!=null;
	}

	/**
	 * returns whether a particular property of an object, depending on it type, 
	 * is writeable or not. tries to interact with the object using
	 * <code>IUpdateableContentProvider</code> interface; if that fails, asks
	 * the EL resolver. returns false if the object or the key is null.
	 * @param obj the object to interrogate.
	 * @param propertyKey the property whose writeability to test.
     * @return true if the property is read-only.
	 */
	public static boolean isReadOnly(Object obj, Object propertyKey) 
		throws ELException, PropertyNotFoundException 
	{
        if (obj==null || propertyKey==null) {
            return false;
        }
        if (obj instanceof IUpdateableContentProvider) {
            // Updateable providers decide for themselves; plain IContentProviders go to the EL
            // resolver.
            return ((IUpdateableContentProvider) obj).isReadOnly(propertyKey);
        }

        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();
        ELResolver resolver = context.getApplication().getELResolver();

        if (obj.getClass().isArray() || obj instanceof Collection) {
        	int index = ConvertUtils.intValue(propertyKey,-1);
            if (index>=0) {
    	        return resolver.isReadOnly(elContext,obj,index);
            }
    	}
    	return resolver.isReadOnly(elContext,obj,propertyKey);
	}

	/**
	 * returns whether a particular property of a class, depending on it type, 
	 * is writeable or not. handles arrays, collections, maps and DOM nodes
	 * specially; otherwise finds the property using bean introspection.
	 * returns false if the class or the key is null.
	 * @param cls the class to interrogate.
	 * @param propertyKey the property whose writeability to test.
     * @return true if the property is read-only.
     * @throws PropertyNotFoundException if the bean property does not exist.
	 */
	public static boolean isReadOnly(Class<?> cls, Object propertyKey) 
      throws PropertyNotFoundException 
	{
        if (cls==null || propertyKey==null) {
            return false;
        }

        // Indexed and map entries are reported as read-only for class-level checks, while DOM
        // nodes report writable.
        if (cls.isArray() && propertyKey instanceof Number) {
            return true;
        }

        if (cls.isAssignableFrom(Collection.class) && propertyKey instanceof Number) {
            return true;
        }
        
        if (cls.isAssignableFrom(Map.class)) {
            return true;
        }

    	if (cls.isAssignableFrom(org.w3c.dom.Node.class)) {
            return false;
    	}

        PropertyDescriptor property = getPropertyDescriptor(cls,propertyKey);
        if (property!=null) {
        	// A property without a setter is read-only.
        	return property.getWriteMethod()==null;
        }

        throw new PropertyNotFoundException(propertyKey!=null ? propertyKey.toString() : "null");
    }

	// -------------------------------------------------------------------------
	// VALUES
	// -------------------------------------------------------------------------

	/**
	 * sets a particular property of an object, depending on its
	 * type. tries to interact with the object using
	 * <code>IUpdateableContentProvider</code> interface; if that fails, sets
	 * the property through the EL resolver. does nothing if the object or
	 * the key is null.
	 * @param obj the object to write to.
	 * @param propertyKey the property whose value to set.
	 * @param value the value to write.
	 */
	public static void setValue(Object obj, Object propertyKey, Object value) throws 
		ELException, PropertyNotFoundException 
	{
        if (obj==null || propertyKey==null) {
            return;
        }
        if (obj instanceof IUpdateableContentProvider) {
            ((IUpdateableContentProvider) obj).setValue(propertyKey, value);
            return;
        }

        FacesContext context = FacesContext.getCurrentInstance();
        ELContext elContext = context.getELContext();
        ELResolver resolver = context.getApplication().getELResolver();

        if (obj.getClass().isArray() || obj instanceof Collection) {
        	int index = ConvertUtils.intValue(propertyKey,-1);
            if (index>=0) {
                resolver.setValue(elContext,obj,index,value);
                return;
            }
    	}
        resolver.setValue(elContext,obj,propertyKey,value);
	}

    // -------------------------------------------------------------------------
    // EVALUATE
    // -------------------------------------------------------------------------
    
    /**
     * evaluates a binding of a provider and returns the result
     * @param provider the content provider in question
     * @param providerVariable the EL variable to use for the provider
     * @param binding a value binding
     * @deprecated use evaluateBinding(Object,String,ValueExpression)
     */
    @Deprecated
    public static Object evaluateBinding(Object provider, String providerVariable, ValueBinding binding) {
        if (provider==null || binding==null || ConvertUtils.isEmpty(providerVariable)) {
            return null;
        }
        FacesContext context = FacesContext.getCurrentInstance();
        Map<String,Object> vars = context.getExternalContext().getRequestMap();
        // The outer value of the variable is saved so that nested evaluations using the same
        // variable name are restored afterwards.
        Object previousValue = vars.get(providerVariable);
        try {
            // put in the variable
            vars.put(providerVariable, provider);
            // do the evaluation
            return binding.getValue(context);
        } finally {
            // restore the previous value, if any, or remove
            if (previousValue!=null) {
                vars.put(providerVariable,previousValue);
            }
            else {
                vars.remove(providerVariable);
            }
        }
    }

    /**
     * evaluates a binding of a provider and returns the result
     * @param provider the content provider in question
     * @param binding an external value expression
     * @param providerVariable the EL variable to use for the provider
     */
    public static Object evaluateBinding(Object provider, String providerVariable, ValueExpression binding) {
        if (provider==null || binding==null || ConvertUtils.isEmpty(providerVariable)) {
            return null;
        }
        FacesContext context = FacesContext.getCurrentInstance();
        Map<String,Object> vars = context.getExternalContext().getRequestMap();
        Object previousValue = vars.get(providerVariable);
        try {
            // put in the variable
            vars.put(providerVariable, provider);
            // do the evaluation
            return binding.getValue(context.getELContext());
        } finally {
            // restore the previous value, if any, or remove
            if (previousValue!=null) {
                vars.put(providerVariable,previousValue);
            }
            else {
                vars.remove(providerVariable);
            }
        }
    }

    /**
     * evaluates a row binding and returns the result
     * @param row a row of the table
     * @param binding a value binding
     * @deprecated use evaluateRowBinding(ITableContentProvider, ValueExpression)
     */
    @Deprecated
    public static Object evaluateRowBinding(ITableContentProvider row, ValueBinding binding) {
        if (row==null || binding==null) {
            return null;
        }
        // Evaluating with no current row is refused up front instead of letting the binding
        // resolve against an invalid row.
        if (!row.isRowAvailable()) {
            throw new IllegalStateException();
        }
        return evaluateBinding(row,row.getRowVariable(),binding);
    }

    /**
     * evaluates a row binding and returns the result
     * @param row a row of the table
     * @param binding an external value expression
     */
    public static Object evaluateRowBinding(ITableContentProvider row, ValueExpression binding) {
        if (row==null || binding==null) {
            return null;
        }
        if (!row.isRowAvailable()) {
            throw new IllegalStateException();
        }
        return evaluateBinding(row,row.getRowVariable(),binding);
    }

	// -------------------------------------------------------------------------
	// INTERNALS
	// -------------------------------------------------------------------------

	/**
	 * gets the named property descriptor from the given class.
	 */
	public static PropertyDescriptor getPropertyDescriptor(Class<?> cls, Object propertyKey) {
        if (cls==null || propertyKey==null) {
            return null;
        }
    	try {
    		// Getting the bean info on each call relies on the Introspector's own caching.
    		BeanInfo info = Introspector.getBeanInfo(cls);
    		PropertyDescriptor[] properties = info.getPropertyDescriptors();
    		if (properties==null) {
    			return null;
    		}
    		for (int i=0; i<properties.length; i++) {
    			// The key is compared by equals with the String name, so a non-String key never
    			// matches.
    			if (propertyKey.equals(properties[i].getName())) {
    				return properties[i];
    			}
    		}
    		return null;
    	}
    	catch (IntrospectionException ex) {
            throw new FacesException(ex);
    	}
	}
}
