/*
 * Resolves the read-only top-level EL variable activePageBean to whichever managed bean the
 * current page names. getValue reads that bean name from a request attribute, or else from the
 * view root's pageManagedBean attribute. It then resolves the name through the full resolver chain
 * of the same ELContext. getType, getValue and isReadOnly mark the property resolved only for that
 * variable with a null base, so all other expressions pass on to later resolvers.
 */
package com.talrero.caf.faces.view.el;

import com.talrero.caf.common.StringTools;

import java.beans.FeatureDescriptor;
import java.util.Collections;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * ELResolver that resolves the read-only 'activePageBean' variable.
 */
public class ActivePageBeanVariableResolver extends ELResolver
{
    public static final String ACTIVE_PAGE_BEAN_VAR = "activePageBean";
    public static final String ACTIVE_PAGE_BEAN_REQUEST_ATTR = "ActivePageBeanVariableResolver-activePageBean";

    public ActivePageBeanVariableResolver()
    {
        super();
    }

    /**
     * @see javax.el.ELResolver#getCommonPropertyType(javax.el.ELContext, java.lang.Object)
     */
    public Class<?> getCommonPropertyType(ELContext context, Object base)
    {
        Class<?> result = null;

        // Top-level variable names are strings; for a non-null base no common type is reported.
        if (base == null)
            result = String.class;

        return result;
    }

    /**
     * @see javax.el.ELResolver#getFeatureDescriptors(javax.el.ELContext, java.lang.Object)
     */
    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
    {
        Iterator<FeatureDescriptor> result = null;

        if (base == null)
        {
            FeatureDescriptor descriptor = new FeatureDescriptor();
            descriptor.setName(ACTIVE_PAGE_BEAN_VAR);
            descriptor.setValue("type", Object.class);
            descriptor.setValue("resolvableAtDesignTime", Boolean.FALSE);
            // Only the one activePageBean variable is described, typed as Object because the bean
            // behind it varies by page.
            result = Collections.singleton(descriptor).iterator();
        }

        return result;
    }

    /**
     * @see javax.el.ELResolver#getType(javax.el.ELContext, java.lang.Object, java.lang.Object)
     */
    public Class<?> getType(ELContext context, Object base, Object property)
    {
        Class<?> result = null;

        if (base == null && ACTIVE_PAGE_BEAN_VAR.equals(property))
        {
            context.setPropertyResolved(true);
            result = Object.class;
        }

        return result;
    }

    /**
     * @see javax.el.ELResolver#getValue(javax.el.ELContext, java.lang.Object, java.lang.Object)
     */
    public Object getValue(ELContext elContext, Object base, Object property)
    {
        Object result = null;

        if (base == null && ACTIVE_PAGE_BEAN_VAR.equals(property))
        {
            // The property is marked resolved before the lookup, so when no bean name is found the
            // expression yields null instead of falling through to other resolvers.
            elContext.setPropertyResolved(true);

            // The managed bean name is looked up in the request first.
            FacesContext facesContext = FacesContext.getCurrentInstance();
            String managedBeanName = (String) facesContext.getExternalContext().getRequestMap().get(
                ACTIVE_PAGE_BEAN_REQUEST_ATTR);

            if (managedBeanName == null)
            {
                // If not present in the request, try finding it as an attribute of the viewRoot.
                UIComponent viewRoot = facesContext.getViewRoot();
                if (viewRoot != null)
                {
                    // The view root attribute is consulted only when the request attribute is
                    // absent, so a request-level name takes precedence.
                    managedBeanName = (String) viewRoot.getAttributes().get("pageManagedBean");
                }
            }

            if (!StringTools.isEmpty(managedBeanName))
            {
                // With a null base the name resolves as a top-level variable. For example, a
                // request attribute value of orderPage makes activePageBean evaluate like the
                // expression orderPage.
                result = elContext.getELResolver().getValue(elContext, null, managedBeanName);
            }
        }

        return result;
    }

    /**
     * @see javax.el.ELResolver#isReadOnly(javax.el.ELContext, java.lang.Object, java.lang.Object)
     */
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
        // True is returned for every property, but resolution is marked only for activePageBean.
        boolean result = true;

        if (base == null && ACTIVE_PAGE_BEAN_VAR.equals(property))
        {
            context.setPropertyResolved(true);
            result = true;
        }

        return result;
    }

    /**
     * @see javax.el.ELResolver#setValue(javax.el.ELContext, java.lang.Object, java.lang.Object, java.lang.Object)
     */
    public void setValue(ELContext elContext, Object base, Object property, Object value)
    {
        if (base == null && ACTIVE_PAGE_BEAN_VAR.equals(property))
        {
            // Other properties return without being marked resolved, leaving the write to later
            // resolvers.
            throw new PropertyNotWritableException();
        }
    }
}
