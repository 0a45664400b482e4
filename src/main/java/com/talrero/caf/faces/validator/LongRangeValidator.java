/*
 * Extends the standard JSF long-range validator and keeps its own boxed copies of the bounds that
 * were set. Those copies travel with the base state through save and restore. The getters report
 * an unset bound as 0, and isMinimumSet and isMaximumSet tell a real 0 apart from a missing bound.
 * The two message getters fetch the localized range texts from the application message bundle and
 * return an empty string when no bundle exists or the lookup fails. The class annotation names the
 * browser function and script that repeat the range check on the client.
 */
package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.context.FacesContext;

/**
 * Extends the JSF standard validateLongRange validator.
 */
@ClientSideValidator( function = "CAF.Validator.longRange", base = "wm_cafshared", scripts = { @ClientSideScript( resource = "/dyn/j/ui/js/validators/core/core.js", library = "validators/core/core" ) } )
public class LongRangeValidator extends javax.faces.validator.LongRangeValidator
{
    // Null means no maximum was ever given. This field, not the base class, is what isMaximumSet
    // and getMaximum consult.
    protected Long m_maximum;
    protected Long m_minimum;

    @Override
    public void restoreState( FacesContext context, Object state )
    {
        // The cast and indexes rely on saveState's three-element layout: base state, then maximum,
        // then minimum.
        Object[] values = ( Object[] )state;
        int index = 0;
        super.restoreState( context, values[ index++ ] );
        m_maximum = ( Long )values[ index++ ];
        m_minimum = ( Long )values[ index++ ];
    }

    @Override
    public Object saveState( FacesContext context )
    {
        return new Object[] { super.saveState( context ), m_maximum, m_minimum };
    }

    public long getMaximum()
    {
        // For example, a validator with only setMinimum(5) called returns 0 here and false from
        // isMaximumSet.
        return m_maximum != null ? m_maximum : 0;
    }

    @Override
    public void setMaximum( long maximum )
    {
        super.setMaximum( maximum );
        // Records the bound after the base validator has it, so both stay in step.
        m_maximum = new Long( maximum );
    }

    public long getMinimum()
    {
        return m_minimum != null ? m_minimum : 0;
    }

    @Override
    public void setMinimum( long minimum )
    {
        super.setMinimum( minimum );
        m_minimum = new Long( minimum );
    }

    /**
     * Indicates whether a maximum has been set.
     */
    public boolean isMaximumSet()
    {
        // Lets callers skip a bound that was never configured, since getMaximum alone cannot tell
        // unset from 0.
        return m_maximum != null;
    }

    /**
     * Indicates whether a minimum has been set.
     */
    public boolean isMinimumSet()
    {
        return m_minimum != null;
    }

    public String getMaximumMessage()
    {
        FacesContext context = ContextUtils.getFacesContext();
        String bundleName = context.getApplication().getMessageBundle();
        // Without a configured bundle name the lookup is skipped entirely and the message is
        // empty.
        if ( !ConvertUtils.isEmpty( bundleName ) )
        {
            try
            {
                // Any exception thrown while localizing is swallowed, and the method falls through
                // to the empty-string return.
                return ContextUtils
                    .localizeMessage( context, bundleName, "javax.faces.validator.LongRangeValidator.MAXIMUM", null, false, false );
            }
            catch ( Exception e )
            {
            }
        }
        return "";
    }

    public String getMinimumMessage()
    {
        FacesContext context = ContextUtils.getFacesContext();
        String bundleName = context.getApplication().getMessageBundle();
        if ( !ConvertUtils.isEmpty( bundleName ) )
        {
            try
            {
                return ContextUtils
                    .localizeMessage( context, bundleName, "javax.faces.validator.LongRangeValidator.MINIMUM", null, false, false );
            }
            catch ( Exception e )
            {
            }
        }
        return "";
    }
}
