package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * A dynamic content provider, a wrapper around another content provider, that limits the
 * property values retrievable from the wrapped content provider based upon the key set specified at
 * construction time.  This is useful to limit data access methods like iteration.
 */
public class LimitedPropertiesContentProvider implements IContentProvider, IUpdateableContentProvider
{
    /**
     * The content provider on which this content provider operates.
     */
    protected IContentProvider m_provider;

    /**
     * The collection of keys available from this content provider.
     */
    protected Object m_keys[];

    /**
     * A lookup map of the {@link #m_keys}.
     */
    protected Set<Object> m_keySet;

    /**
     * Default constructor; the instance is uninitialized until a provider and keys are set.
     */
    public LimitedPropertiesContentProvider()
    {
        super();
    }

    /**
     * Constructor to initialize this class.
     * @param provider The provider from which to limit properties.
     * @param keys The keys to use to limit the properties from the given provider,
     */
    public LimitedPropertiesContentProvider(IContentProvider provider, Object keys[])
    {
        this();
        setProvider(provider);
        setKeys(keys);
    }

    /**
     * Returns the result of {@link #toString} operated upon the content provider specified using
     * {@link #setProvider(IContentProvider)} or {@link #LimitedPropertiesContentProvider(
     * IContentProvider, Object[])} if one is specified, otherwise "null".
     */
    public String toString()
    {
        return (getProvider() != null ? getProvider().toString() : "null");
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys()
    {
        // Returns the stored array itself, so duplicates in it appear here, and null is returned
        // when no keys are set.
        return getKeys();
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
    {
        if (!hasProperty(propertyKey))
        {
            throw new PropertyNotFoundException((propertyKey != null ? propertyKey.toString() : 
                    "null"));
        }
        return getProvider().getType(propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException
    {
        if (!hasProperty(propertyKey))
        {
            throw new PropertyNotFoundException((propertyKey != null ? propertyKey.toString() : 
                    "null"));
        }
        return getProvider().getValue(propertyKey);
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey)
    {
        // Only keys in the allowed set count as present; whether the wrapped provider actually has
        // them is not checked.
        return ((m_keySet != null) && (m_keySet.contains(propertyKey)));
    }

    /**
     * @see com.talrero.caf.faces.data.IUpdateableContentProvider#isReadOnly(java.lang.Object)
     */
    public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException
    {
        // Allowed keys on a provider that is not updateable are reported as read-only.
        if (!hasProperty(propertyKey))
        {
            throw new PropertyNotFoundException((propertyKey != null ? propertyKey.toString() : 
                    "null"));
        }
        IContentProvider provider = getProvider();
        if (provider instanceof IUpdateableContentProvider)
        {
            return ((IUpdateableContentProvider) provider).isReadOnly(propertyKey);
        }
        // Reports read-only since setValue will ignore writes to this provider.
        return true;
    }

    /**
     * @see com.talrero.caf.faces.data.IUpdateableContentProvider#setValue(java.lang.Object, java.lang.Object)
     */
    public void setValue(Object propertyKey, Object value) throws ELException, 
            PropertyNotFoundException
    {
        if (!hasProperty(propertyKey))
        {
            throw new PropertyNotFoundException((propertyKey != null ? propertyKey.toString() : 
                    "null"));
        }
        // Writes to a provider that is not updateable are silently dropped.
        IContentProvider provider = getProvider();
        if (provider instanceof IUpdateableContentProvider)
        {
            ((IUpdateableContentProvider) provider).setValue(propertyKey, value);
        }
    }

    /**
     * Get the provider from which to limit properties.
     * @return The provider from which to limit properties.
     */
    public IContentProvider getProvider()
    {
        return m_provider;
    }

    /**
     * Set the provider from which to limit properties.
     * @param provider The provider from which to limit properties.
     */
    public void setProvider(IContentProvider provider)
    {
        m_provider = provider;
    }

    /**
     * Get the keys to use to limit the properties from the given provider.
     * @return The keys to use to limit the properties from the given provider.
     */
    public Object[] getKeys()
    {
        return m_keys;
    }

    /**
     * Set the keys to use to limit the properties from the given provider.
     * @param keys The keys to use to limit the properties from the given provider.
     */
    public void setKeys(Object[] keys)
    {
        m_keys = keys;
        if (m_keys != null)
        {
            // The set removes duplicates for lookups, while m_keys keeps the original order and
            // any duplicates.
            m_keySet = new HashSet<Object>(Arrays.asList(keys));
        }
        else
        {
            m_keySet = null;
        }
    }
}
