/*
 * Validation failure that keeps the term which failed next to the localized RuleException message,
 * so callers can locate the offending node through getTerm.
 */
package com.talrero.caf.rules;

import java.util.ResourceBundle;

public class RuleValidationException extends RuleException 
{
    private static final long serialVersionUID = 3029379753352943910L;
    
    /**
     * Stored as passed, with no null check.
     */
    private ITerm m_term;    
    
    
    /**
     * With no bundle class given, the key resolves against the default rules bundle.
     */
    public RuleValidationException(ITerm term, String key)
    {
        super(key);
        m_term = term;
    }

        
    public RuleValidationException(ITerm term, String key, Object[] args)
    {
        super(key, args);
        m_term = term;
    }

    
    public RuleValidationException(ITerm term, Class<? extends ResourceBundle> clazz, String key)
    {
        super(clazz, key);
        m_term = term;
    }

        
    public RuleValidationException(ITerm term, Class<? extends ResourceBundle> clazz, String key, Object[] args)
    {
        super(clazz, key, args);
        m_term = term;
    }
    
    
    public ITerm getTerm()
    {
        return m_term;
    }
}
