package com.talrero.caf.faces.context;

import javax.faces.context.FacesContext;

/**
 * A transparent wrapper for the delegation pattern
 */
public class FacesContextWrapper extends javax.faces.context.FacesContextWrapper
{

    protected FacesContext m_wrapped = null;

    /**
     * Default constructor
     */
    public FacesContextWrapper()
    {
    }

    /**
     * Constructor with wrapped type initialized
     * 
     * @param wrapped
     */
    public FacesContextWrapper(FacesContext wrapped)
    {
        // Runs the no-argument constructor first so that any setup there happens before the
        // delegate is set.
        this();

        setWrapped(wrapped);
    }

    /**
     * @see javax.faces.context.FacesContextWrapper#getWrapped()
     */
    @Override
    public FacesContext getWrapped()
    {
        return m_wrapped;
    }

    /**
     * Sets the wrapped object to delegate to, and registers this wrapper as the current instance.
     * 
     * @param wrapped
     */
    public void setWrapped(FacesContext wrapped)
    {
        m_wrapped = wrapped;

        // Each call, including from the constructor, makes this wrapper the current FacesContext
        // for the running thread, replacing the wrapped one.
        FacesContext.setCurrentInstance(this);
    }

}
