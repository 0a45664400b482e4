package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.IUpdateableContentProvider;

import java.io.Serializable;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * Content provider that returns the properties of a given JavaBeans compliant object.
 */
public class ELPropertyContentProvider extends PageFlowScopeAdapter implements Serializable, IUpdateableContentProvider
{
    /**
     * Every property call is delegated to ContentProviderUtils with this object; what happens on
     * null is up to that utility.
     */
    protected Object m_o = null;
    
	private static final long serialVersionUID = 7255302262754148167L;

	/**
     * Default Constructor.
     */
    public ELPropertyContentProvider()
    {
        super();
    }
    
    /**
     * Constructor to initialize the content provider with an object instance.
     * @param o Object instance from which to return the properties of.
     */
    public ELPropertyContentProvider(Object o)
    {
        this();
        m_o = o;
    }
    
    /**
     * Returns the toString() value of the contained reference set by {@link #setObject(Object)} or
     * {@link #ELPropertyContentProvider(Object)}.
     */
    @Override
    public String toString()
    {
        // A null object gives an empty string instead of "null".
        return (m_o != null ? m_o.toString() : "");
    }
    
    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys()
    {
        // Keys are computed again on every call, so they follow changes to the wrapped object.
        return ContentProviderUtils.getPropertyKeys(m_o);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
    {
        return ContentProviderUtils.getType(m_o, propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException
    {
        return ContentProviderUtils.getValue(m_o, propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey)
    {
        return ContentProviderUtils.hasProperty(m_o, propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IUpdateableContentProvider#isReadOnly(java.lang.Object)
     */
    public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException
    {
        return ContentProviderUtils.isReadOnly(m_o, propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IUpdateableContentProvider#setValue(java.lang.Object, 
     *      java.lang.Object)
     */
    public void setValue(Object propertyKey, Object value) throws ELException, 
            PropertyNotFoundException
    {
        // Writes straight into the wrapped object; no copy is held.
        ContentProviderUtils.setValue(m_o, propertyKey, value);
    }
    
    /**
     * Set the object instance from which to return the properties of.
     * @param o Object instance from which to return the properties of.
     */
    public void setObject(Object o)
    {
        // Replacing the object changes all later lookups at once; nothing is cached.
        m_o = o;
    }
    
    /**
     * Get the object instance from which to return the properties of.
     * @return Object instance from which to return the properties of.
     */
    public Object getObject()
    {
        return m_o;
    }
}
