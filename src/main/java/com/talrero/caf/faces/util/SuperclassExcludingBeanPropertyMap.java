package com.talrero.caf.faces.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Map of a Java Bean's properties that only includes declared properties, excluding inherited properties.
 * For instance, using the SuperclassExcludingBeanPropertyMap in the expression
 * <code>#{cafMap['bean1'].propertyName}</code> where <code>propertyName</code> is a property
 * declared in <code>bean1</code>'s superclass will return <code>null</code>.
 * This class is helpful for JavaBeans embedded in inheritance hierarchies.
 *
 */
public class SuperclassExcludingBeanPropertyMap<K, V> extends BeanPropertyMap<K, V>
{
    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Map of excluded PropertyDescriptors.
     */
    protected Map<String, PropertyDescriptor> m_excludedDescriptors;

    /**
     * Constructor.
     *
     * @param object
     *            Object to be wrapped.
     */
    public SuperclassExcludingBeanPropertyMap(Object object)
    {
        super(object);
    }

    /**
     * search for Methods for this Bean class or one of its super classes <br>
     * Only return PropertyDescriptors that are declared in this Bean class, <br>
     * excluding inherited properties
     *
     * @see BeanPropertyMap#getPropertyDescriptors()
     */
    protected Map<String, PropertyDescriptor> getPropertyDescriptors() throws IntrospectionException
    {
        // The descriptor map is built once and cached until setBean() clears it. The filter uses
        // the bean's runtime class. For an instance of a subclass, properties declared in the
        // class it extends are dropped too.
        if (m_excludedDescriptors == null) {
            Class<?> beanClass = this.getBean().getClass();
            Map<String, PropertyDescriptor> propDeskriptors = super.getPropertyDescriptors();
            m_excludedDescriptors = new HashMap<String, PropertyDescriptor>(propDeskriptors.size());
            for (PropertyDescriptor desc : propDeskriptors.values()) {
                Method readMethod = desc.getReadMethod();
                // A property is kept only if every accessor it has is declared in the bean's exact
                // class. A getter overridden here with an inherited setter is still dropped. A
                // descriptor with neither accessor passes both checks and is kept.
                if (readMethod != null && !beanClass.equals(readMethod.getDeclaringClass()))
                {
                    // the bean does not declare this property
                    continue;
                }

                Method writeMethod = desc.getWriteMethod();
                if (writeMethod != null && !beanClass.equals(writeMethod.getDeclaringClass()))
                {
                    // the bean does not declare this property
                    continue;
                }
                // Keyed by property name, so lookups match the names the parent map exposes.
                m_excludedDescriptors.put(desc.getName(), desc);
            }
        }
        return m_excludedDescriptors;
    }

    /**
     * @see BeanPropertyMap#setBean(Object)
     */
    public void setBean(Object bean)
    {
        // The descriptors depend only on the bean's class. So the cache survives a swap to another
        // bean of the same class, and is cleared when the old bean, the new bean or the class
        // differs.
        if (bean == null || this.getBean() == null || !bean.getClass().equals(this.getBean().getClass()))
        {
            // reset Descriptors
            m_excludedDescriptors = null;
        }
        // The reset must come before super.setBean(), because the comparison above reads the old
        // bean through getBean().
        super.setBean(bean);
    }

}
