package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IContentProvider;

import java.util.Collections;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.context.FacesContext;

/**
 * Resource bundle content provider.
 */
public class ResourceBundleContentProvider implements IContentProvider {
    
    /**
     * The resource bundle used by this content provider.
     */
    protected ResourceBundle m_bundle;

    /**
     * Construct with no initial resource bundle.
     */
    public ResourceBundleContentProvider() {
    }
    
    /**
     * Constructs the resource bundle content provider using
     * the specified bundle.
     *
     * @param  bundle  the resource bundle to use
     */
    public ResourceBundleContentProvider(ResourceBundle bundle) {
        m_bundle = bundle;
    }
    
    /**
     * Get value for the specified property key.
     *
     * @param  propertyKey the key that binds value
     * @return the value that is currently bound by the key or "???key???" if the key doesn't exist
     */
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        // A missing bundle or key yields a marker string rather than an exception, so pages still
        // render. A key "title" that is absent returns "???title???".
        if(m_bundle == null)
            return "resource bundle not available"; //NON-NLS-1$
        
        if(propertyKey == null)
            return "???null???"; //NON-NLS-1$
        
        String key = propertyKey.toString();
        
        try {
            return m_bundle.getObject(key);
        } catch (MissingResourceException mre) {
            return "???"+key+"???"; //NON-NLS-1$ //NON-NLS-2$
        } catch (Exception e) {
            throw new ELException(e);
        }
    }

    /**
     * Get the value for the specified property key and the associated
     * format parameters.
     * <p>
     * When parameters are given, the value is formatted with
     * ContextUtils.formatMessage.
     *
     * @param  propertyKey  the key that binds the value
     * @param  params      parameters to the formatter
     * @return the formatted value, or the plain value if there are no parameters
     */
    public Object getValue(Object propertyKey, Object[] params)
    throws ELException, PropertyNotFoundException
    {
        Object o = getValue(propertyKey);
        // Formatting applies only with at least one parameter. A null or empty params array
        // returns the raw value, with no formatting, so quote escapes are not processed.
        if (o != null && params != null && params.length >= 1) {
            // get the active context
            FacesContext context = ContextUtils.getFacesContext();
            String format = ConvertUtils.toString(o);
            return ContextUtils.formatMessage(context, format, params);
        } else {
            return o;
        }
    }
    
    /**
     * Return type of the specified property.
     *
     * @param  propertyKey the key to determine the type with
     * @return the type
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        // A missing key or a missing bundle reports String, matching the marker strings that
        // getValue returns in those cases.
        if(propertyKey != null && m_bundle != null) {
            String key = propertyKey.toString();
            try {
                return m_bundle.getObject(key).getClass();
            } catch(MissingResourceException mre) {
                return String.class;
            } catch (Exception e) {
                throw new ELException(e);
            }
        } else {
            return String.class;
        }
    }

    /**
     * Get array of the available property keys.
     *
     * @return the property keys for this bundle
     */
    public Object[] getPropertyKeys() {
        if(m_bundle == null)
            return new Object[0];
        
        // The keys include those inherited from parent bundles.
        return Collections.list(m_bundle.getKeys()).toArray();
    }

    /**
     * Checks if the specified property exists
     *
     * @return always true
     */
    public boolean hasProperty(Object propertyKey) {
        // This is true even for unknown keys, since getValue answers every key with a marker
        // string.
        return true;
    }
    
    /**
     * Sets the resource bundle for this resource bundle content provider.
     *
     * @param  bundle  resource bundle to set
     */
    public void setResourceBundle(ResourceBundle bundle) {
        m_bundle = bundle;
    }
    
    /**
     * Returns the resource bundle for this resource bundle content provider.
     *
     * @return resource bundle
     */
    public ResourceBundle getResourceBundle() {
        return m_bundle;
    }
    
}
