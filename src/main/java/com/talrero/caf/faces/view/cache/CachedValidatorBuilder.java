/*
 * Produces Validator instances for the validator id given to setId, creating each one through the
 * application and passing it to setProperties. getClassToBuild creates one throwaway validator
 * only to learn and cache its class; build ignores that cache and creates a fresh validator on
 * every call.
 */
package com.talrero.caf.faces.view.cache;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;

/**
 * Validator builder.
 */
public class CachedValidatorBuilder extends BaseCachedBuilder
{
    protected Class<?> m_classToBuild;
    protected String m_id;

    public CachedValidatorBuilder()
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
            Validator validator = ctx.getApplication().createValidator(m_id);
            m_classToBuild = validator.getClass();
        }

        return m_classToBuild;
    }

    public Validator build(FacesContext ctx) throws FacesException
    {
        Validator result = ctx.getApplication().createValidator(m_id);

        try
        {
            // An exception from setProperties is printed and rethrown as a FacesException.
            // createValidator runs before the try, so its failures are not wrapped here.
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
    public void setId(String value)
    {
        m_id = value;
    }
}
