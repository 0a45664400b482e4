package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.context.FacesContext;

/**
 * Validator for numeric range above the DoubleRangeValidator from the JSF specification.
 * <p>
 * The triplet of Min/Max/Message of Min/Max messages should be properly set or no changes.
 */
@ClientSideValidator(
                     function = "CAF.Validator.doubleRange",
                     base = "wm_cafshared",
                     scripts = @ClientSideScript(
                         resource = "/dyn/j/ui/js/validators/core/core.js",
                         library = "validators/core/core"))
public class DoubleRangeValidator extends javax.faces.validator.DoubleRangeValidator
{
    /**
     * Maximum.
     */
    protected Double m_maximum;

    /**
     * Minimum.
     */
    protected Double m_minimum;

    /**
     * @see javax.faces.component.StateHolder#restoreState(FacesContext, Object)
     */
    public void restoreState(FacesContext fc, Object state)
    {
        // Slot 0 is the JSF DoubleRangeValidator's own state, then maximum, then minimum. This
        // must mirror saveState().
        Object values[] = (Object[])state;
        int i = 0;
        super.restoreState(fc, values[i++]);
        this.m_maximum = (Double) values[i++];
        this.m_minimum = (Double) values[i++];
    }

    /**
     * @see javax.faces.component.StateHolder#
     *      saveState(FacesContext)
     */
    public Object saveState(FacesContext fc)
    {
        Object values[] = new Object[3];
        values[0] = super.saveState(fc);
        values[1] = this.m_maximum;
        values[2] = this.m_minimum;
        return (values);
    }

    /**
     * Gets the maximum.
     * @return double value
     */
    public double getMaximum()
    {
        // An unset maximum reads as 0.0. Use isMaximumSet() to tell unset from an explicit 0.
        return m_maximum != null ? m_maximum.doubleValue() : 0.0;
    }

    /**
     * Sets the maximum.
     * @param maximum double value
     */
    public void setMaximum(double maximum)
    {
        // The bound is set on the JSF parent, which performs the validation. It is also kept
        // locally so callers can tell whether it was set.
        super.setMaximum(maximum);
        m_maximum = new Double(maximum);
    }

    /**
     * Gets the minimum.
     * @return double value
     */
    public double getMinimum()
    {
        // An unset minimum reads as 0.0. Use isMinimumSet() to tell unset from an explicit 0.
        return m_minimum != null ? m_minimum.doubleValue() : 0.0;
    }

    /**
     * Sets the minimum.
     * @param minimum double value
     */
    public void setMinimum(double minimum)
    {
        // The parent receives the bound for validation. The local copy records that a minimum was
        // given.
        super.setMinimum(minimum);
        m_minimum = new Double(minimum);
    }

    /**
     * Is maximum set.
     * @return boolean
     */
    public boolean isMaximumSet()
    {
        return m_maximum != null;
    }

    /**
     * Is minimum set.
     * @return boolean
     */
    public boolean isMinimumSet()
    {
        return m_minimum != null;
    }

    /**
     * Gets the maximum message.
     * @return String
     */
    public String getMaximumMessage()
    {
        FacesContext context = ContextUtils.getFacesContext();
        String bundleName = context.getApplication().getMessageBundle();
        // Without an application message bundle, or when the lookup throws, the result is an empty
        // string rather than null.
        if (!ConvertUtils.isEmpty(bundleName))
        {
            try
            {
                return ContextUtils.localizeMessage(context, bundleName,
                        "javax.faces.validator.DoubleRangeValidator.MAXIMUM", null, false);
            }
            catch (Exception e)
            {
                return "";
            }
        }
        return "";
    }

    /**
     * Gets the minimum message.
     * @return String
     */
    public String getMinimumMessage()
    {
        FacesContext context = ContextUtils.getFacesContext();
        String bundleName = context.getApplication().getMessageBundle();
        // Same fallback as getMaximumMessage(): an empty string when there is no bundle or the
        // lookup fails.
        if (!ConvertUtils.isEmpty(bundleName))
        {
            try
            {
                return ContextUtils.localizeMessage(context, bundleName,
                        "javax.faces.validator.DoubleRangeValidator.MINIMUM", null, false);
            }
            catch (Exception e)
            {
                return "";
            }
        }
        return "";
    }

}
