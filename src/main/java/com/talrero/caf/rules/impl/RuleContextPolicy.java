/*
 * Holds two boolean flags, both false by default, each with a plain getter and setter and no other
 * logic. RuleContext creates one of these on first access when no policy has been set.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRuleContextPolicy;
import com.talrero.caf.rules.RuleException;

/**
 * A Rule Context Policy
 * 
 */
public class RuleContextPolicy implements IRuleContextPolicy {

    /**
     * Read through getShouldIgnoreMissingObjects and starts as false.
     */
    private boolean m_shouldIgnore = false;

    /**
     * Read through isCurrentlyValidating and starts as false.
     */
    private boolean currentlyValidating = false;

    /**
     * @see com.talrero.caf.rules.IRuleContextPolicy#getShouldIgnoreMissingObjects()
     */
    public boolean getShouldIgnoreMissingObjects() {
        return m_shouldIgnore;
    }

    /**
     * @see com.talrero.caf.rules.IRuleContextPolicy#setShouldIgnoreMissingObjects(boolean)
     */
    public void setShouldIgnoreMissingObjects(boolean shouldIgnore) throws RuleException {
        m_shouldIgnore = shouldIgnore;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleContextPolicy#isCurrentlyValidating()
     */
    public boolean isCurrentlyValidating() {
        return currentlyValidating;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleContextPolicy#setCurrentlyValidating(boolean)
     */
    public void setCurrentlyValidating(boolean currentlyValidating) {
        this.currentlyValidating = currentlyValidating;
    }

}
