package com.talrero.caf.faces.component;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Attribute map of a component, as the JSF specification describes it for
 * {@link UIComponent#getAttributes()}: a key naming a bean property of the
 * component reads and writes that property; any other key is kept in this
 * map; a key with no entry falls back to the value expression of the
 * component under that name.
 *
 * The entries (not the properties) are what the map iterates over, so a copy
 * of the map holds exactly the attributes that were set.
 */
public class ComponentAttributes extends AbstractMap<String, Object>
{
    /** Property descriptors per component class. */
    private static final Map<Class<?>, Map<String, PropertyDescriptor>> DESCRIPTORS =
        new ConcurrentHashMap<Class<?>, Map<String, PropertyDescriptor>>();

    private final UIComponent component;
    /**
     * Holds only keys that name no bean property. It never holds null values, because put removes
     * the key instead.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * @param component The component whose attributes this map holds.
     */
    public ComponentAttributes( UIComponent component )
    {
        this.component = component;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey( Object key )
    {
        // A key naming a bean property always reports false, even though get returns that
        // property's value.
        return getPropertyDescriptor( key ) == null && attributes.containsKey( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object get( Object key )
    {
        PropertyDescriptor pd = getPropertyDescriptor( key );
        if ( pd != null && pd.getReadMethod() != null )
        {
            // Readable properties are read live from the component. A write-only property falls
            // through to the stored entries, which never hold it.
            return invoke( pd.getReadMethod() );
        }
        Object value = attributes.get( key );
        // A stored entry wins over a value expression. The expression is consulted only when no
        // non-null entry exists.
        if ( value == null && key instanceof String )
        {
            ValueExpression ve = component.getValueExpression( (String) key );
            if ( ve != null )
            {
                // Needs a current FacesContext to evaluate the expression.
                value = ve.getValue( FacesContext.getCurrentInstance().getELContext() );
            }
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object put( String key, Object value )
    {
        if ( key == null )
        {
            throw new NullPointerException();
        }
        PropertyDescriptor pd = getPropertyDescriptor( key );
        if ( pd != null )
        {
            if ( pd.getWriteMethod() == null )
            {
                // A read-only property cannot be set through the map.
                throw new IllegalArgumentException( key );
            }
            // The old value is read before the write, so the return value follows the Map.put
            // contract.
            Object old = ( pd.getReadMethod() != null ) ? invoke( pd.getReadMethod() ) : null;
            invoke( pd.getWriteMethod(), value );
            return old;
        }
        if ( value == null )
        {
            return attributes.remove( key );
        }
        return attributes.put( key, value );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object remove( Object key )
    {
        if ( getPropertyDescriptor( key ) != null )
        {
            // Property keys cannot be removed. Only stored attributes can be.
            throw new IllegalArgumentException( String.valueOf( key ) );
        }
        return attributes.remove( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Map.Entry<String, Object>> entrySet()
    {
        // size, iteration and equals from AbstractMap all go through this set, so they ignore bean
        // properties.
        return attributes.entrySet();
    }

    private Object invoke( Method method, Object... args )
    {
        try
        {
            return method.invoke( component, args );
        }
        catch ( Exception e )
        {
            // Any reflective failure, including one thrown inside the getter or setter, surfaces
            // as FacesException named after the method.
            throw new FacesException( method.getName(), e );
        }
    }

    private PropertyDescriptor getPropertyDescriptor( Object key )
    {
        if ( !( key instanceof String ) )
        {
            return null;
        }
        Class<?> type = component.getClass();
        // The check and the fill are not atomic, so two threads may both introspect one class.
        // Both build the same descriptors, and the last put stays.
        Map<String, PropertyDescriptor> descriptors = DESCRIPTORS.get( type );
        if ( descriptors == null )
        {
            descriptors = new HashMap<String, PropertyDescriptor>();
            try
            {
                BeanInfo info = Introspector.getBeanInfo( type );
                for ( PropertyDescriptor pd : info.getPropertyDescriptors() )
                {
                    // the attribute map itself is no attribute
                    if ( !"attributes".equals( pd.getName() ) )
                    {
                        descriptors.put( pd.getName(), pd );
                    }
                }
            }
            catch ( IntrospectionException e )
            {
                throw new FacesException( e );
            }
            DESCRIPTORS.put( type, descriptors );
        }
        // Keyed by the component's runtime class, so each subclass gets its own descriptor set.
        return descriptors.get( key );
    }
}
