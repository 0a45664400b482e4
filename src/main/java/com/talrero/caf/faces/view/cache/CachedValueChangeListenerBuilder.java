/*
 * Produces ValueChangeListener instances from a class name given to setType. On first use the
 * class is loaded through the thread's context class loader, or Class.forName when there is none,
 * and then cached. Each build call instantiates it with the no-argument constructor and passes the
 * instance to setProperties, turning any failure into a FacesException.
 */
package com.talrero.caf.faces.view.cache;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeListener;

/**
 * ValueChange listener builder.
 */
public class CachedValueChangeListenerBuilder extends BaseCachedBuilder
{
    protected Class<?> m_classToBuild;

    protected String m_type;

    public CachedValueChangeListenerBuilder()
    {
        super();

        m_classToBuild = null;
        m_type = null;
    }

    /**
     * @see com.talrero.caf.faces.view.cache.BaseCachedBuilder#getClassToBuild(javax.faces.context.FacesContext)
     */
    protected Class<?> getClassToBuild(FacesContext ctx)
    {
        // Once a class has been loaded, later setType calls no longer affect which class is built.
        if (m_classToBuild == null)
        {
            // Prefer the context class loader, fall back to Class.forName
            try
            {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader != null)
                    m_classToBuild = classLoader.loadClass(m_type);
                else
                    m_classToBuild = Class.forName(m_type);
            }
            catch (Exception e)
            {
                // The error is only printed and null is returned, so the following build fails in
                // newInstance and reports that failure as a FacesException.
                e.printStackTrace();
            }
        }

        return m_classToBuild;
    }

    public ValueChangeListener build(FacesContext ctx) throws FacesException
    {
        ValueChangeListener result = null;

        try
        {
            Class<?> classToBuild = getClassToBuild(ctx);
            result = (ValueChangeListener) classToBuild.newInstance();
            setProperties(ctx, result);
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new FacesException(e);
        }
    }

    /**
     * @param value The value to set.
     */
    public void setType(String value)
    {
        m_type = value;
    }
}
