package com.talrero.caf.faces.context;

import javax.faces.context.ExternalContext;

/**
 * A transparent wrapper for the delegation pattern
 */
public class ExternalContextWrapper extends javax.faces.context.ExternalContextWrapper
{

    protected ExternalContext m_wrapped = null;

    /**
     * Default constructor
     */
    public ExternalContextWrapper()
    {
    }

    /**
     * Constructor with wrapped type initialized
     * 
     * @param wrapped
     */
    public ExternalContextWrapper(ExternalContext wrapped)
    {
        // Runs the no-argument constructor first so that any setup there happens before the
        // delegate is set.
        this();

        setWrapped(wrapped);
    }

    /**
     * @see javax.faces.context.ExternalContextWrapper#getWrapped()
     */
    @Override
    public ExternalContext getWrapped()
    {
        // Null until setWrapped is called, so delegating calls fail before then.
        return m_wrapped;
    }

    /**
     * Sets the wrapped object to delegate to.
     * 
     * @param wrapped
     */
    public void setWrapped(ExternalContext wrapped)
    {
        m_wrapped = wrapped;
    }

}
