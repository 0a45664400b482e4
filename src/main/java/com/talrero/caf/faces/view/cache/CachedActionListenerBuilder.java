/*
 * Produces ActionListener instances from a class name given to setType. getClassToBuild loads the
 * class on first use and caches it. Each build call makes a new instance with the no-argument
 * constructor and passes it to setProperties. Any failure in build is printed and rethrown as a
 * FacesException.
 */
package com.talrero.caf.faces.view.cache;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionListener;

/**
 * Action listener builder.
 */
public class CachedActionListenerBuilder extends BaseCachedBuilder
{
    protected Class<?> m_classToBuild;

    protected String m_type;

    public CachedActionListenerBuilder()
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
        // The loaded class is cached, so a setType call made after the first successful load does
        // not change the class that later builds use.
        if (m_classToBuild == null)
        {
            // Prefer the context class loader, fall back to Class.forName
            try
            {
                ClassLoader classLoader =  Thread.currentThread().getContextClassLoader();
                if (classLoader != null)
                    m_classToBuild = classLoader.loadClass(m_type);
                else
                    m_classToBuild = Class.forName(m_type);
            }
            catch (Exception e)
            {
                // On a failed load nothing is cached and null is returned, so build's newInstance
                // call throws and that exception is wrapped in a FacesException.
                e.printStackTrace();
            }
        }

        return m_classToBuild;
    }

    public ActionListener build(FacesContext ctx) throws FacesException
    {
        ActionListener result = null;

        try
        {
            Class<?> classToBuild = getClassToBuild(ctx);
            result = (ActionListener) classToBuild.newInstance();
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
