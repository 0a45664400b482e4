/*
 * Extends the standard JSF length validator and keeps its own copies of the minimum and maximum
 * lengths that were set. Those copies are saved alongside the base state, and the localized
 * minimum and maximum messages are read from the application message bundle. Each setter updates
 * both the base validator and the copy, but the getters read only the copies, so a bound that was
 * never set reads as 0. The class annotation names the client-side function and script that repeat
 * this check in the browser.
 */
package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.context.FacesContext;

/**
 * Extends the JSF standard validateLength validator.
 */
@ClientSideValidator(function="CAF.Validator.length",base="wm_cafshared",scripts={@ClientSideScript(resource="/dyn/j/ui/js/validators/core/core.js",library="validators/core/core")})
public class LengthValidator extends javax.faces.validator.LengthValidator
{
    // Stays null until setMaximum is called. It is boxed so that an unset bound can be told apart
    // from a set one, both here and after a state restore.
    protected Integer m_maximum;
    protected Integer m_minimum;
    
    @Override
    public void restoreState(FacesContext context, Object state)
    {
        // Reads the array in the order saveState writes it: base state, then maximum, then
        // minimum. Reordering one method without the other puts the wrong values in the wrong
        // fields.
        Object[] values=(Object[])state;
        int index=0;
        super.restoreState(context,values[index++]);
        m_maximum=(Integer)values[index++];
        m_minimum=(Integer)values[index++];
    }

    @Override
    public Object saveState(FacesContext context)
    {
        return new Object[] {
            super.saveState(context),
            m_maximum,
            m_minimum
            };
    }

    public int getMaximum()
    {
        // An unset maximum reports 0 instead of asking the base validator.
        return m_maximum!=null?m_maximum:0;
    }

    @Override
    public void setMaximum(int maximum)
    {
        super.setMaximum(maximum);
        // Keeps the same value the base validator just received, so the getter and the saved state
        // agree with it.
        m_maximum=new Integer(maximum);
    }

    public int getMinimum()
    {
        return m_minimum!=null?m_minimum:0;
    }

    @Override
    public void setMinimum(int minimum)
    {
        super.setMinimum(minimum);
        m_minimum=new Integer(minimum);
    }

    public String getMaximumMessage()
    {
        FacesContext context=ContextUtils.getFacesContext();
        String bundleName=context.getApplication().getMessageBundle();
        // When no message bundle is configured, or when the lookup throws, the message is an empty
        // string instead of an error.
        if (!ConvertUtils.isEmpty(bundleName))
            try
            {
                return ContextUtils.localizeMessage(context,bundleName,"javax.faces.validator.LengthValidator.MAXIMUM",null,false);
            }
            catch (Exception e)
            {}
        return "";
    }

    public String getMinimumMessage()
    {
        FacesContext context=ContextUtils.getFacesContext();
        String bundleName=context.getApplication().getMessageBundle();
        if (!ConvertUtils.isEmpty(bundleName))
            try
            {
                return ContextUtils.localizeMessage(context,bundleName,"javax.faces.validator.LengthValidator.MINIMUM",null,false);
            }
            catch (Exception e)
            {}
        return "";
    }    
}
