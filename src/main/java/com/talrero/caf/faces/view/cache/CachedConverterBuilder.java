/*
 * Produces Converter instances for the converter id given to setId. build creates a fresh
 * converter through the application on every call and passes it to setProperties. If the result is
 * a FormattedDateTimeConverter, build also forwards a timeZone binding to it. getClassToBuild
 * makes one throwaway converter just to learn and cache its class.
 */
package com.talrero.caf.faces.view.cache;

import com.talrero.caf.faces.convert.FormattedDateTimeConverter;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converter builder.
 */
public class CachedConverterBuilder extends BaseCachedBuilder
{
    protected Class<?> m_classToBuild;
    protected String m_id;

    public CachedConverterBuilder()
    {
        super();

        m_classToBuild = null;
        m_id = null;
    }

    /**
     * @see com.talrero.caf.faces.view.cache.BaseCachedBuilder#getClassToBuild(javax.faces.context.FacesContext)
     */
    protected Class<?> getClassToBuild(FacesContext ctx)
    {
        if (m_classToBuild == null)
        {
            Converter converter = ctx.getApplication().createConverter(m_id);
            m_classToBuild = converter.getClass();
        }

        return m_classToBuild;
    }

    public Converter build(FacesContext ctx) throws FacesException
    {
        Converter result = ctx.getApplication().createConverter(m_id);

        try
        {
            setProperties(ctx, result);
            // pass the time zone binding on to date/time converters
            if (result instanceof FormattedDateTimeConverter && m_bindings != null && m_bindings.containsKey("timeZone"))
            {
                ValueExpression valueExpression = m_bindings.get("timeZone");
                if (valueExpression != null)
                    ((FormattedDateTimeConverter) result).setTimeZoneBinding(valueExpression);
            }

            return result;
        }
        catch (Exception e)
        {
            // A failure in setProperties or in the time zone step is printed and rethrown as a
            // FacesException.
            e.printStackTrace();
            throw new FacesException(e);
        }
    }

    /**
     * @param value The value to set.
     */
    public void setId(String value)
    {
        m_id = value;
    }
}
