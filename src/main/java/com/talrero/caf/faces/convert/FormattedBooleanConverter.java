package com.talrero.caf.faces.convert;

import com.talrero.caf.faces.context.ContextUtils;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Converts booleans in one of three reply styles; parsing accepts every style whatever style is
 * set.
 */
public class FormattedBooleanConverter extends BaseConverter implements StateHolder
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedBoolean";
    
    /**
     * These values are stored as the saved state, so renumbering them breaks state that was
     * already saved.
     */
    public static final int STYLE_JAVA = 0;
    public static final int STYLE_FORMAL = 1;
    public static final int STYLE_INFORMAL = 2;

    /**
     * Converts the specified String representation of an object value into
     * a locale sensitive Java object instance.
     * 
     * @param context The FacesContext for the current request.
     * @param component The associated UIComponent object.
     * @param value The String representation of the encoded object.
     * 
     * @return The object instance.
     */
    public Object getAsObject(FacesContext context, UIComponent component, String value)
    {
        validateFromString(context, component, value);
        
        // Check if empty...
        if(isBlankValue(value)) return null;
        
        if(isStringObj(value))
        {
            String sValue = value;
            // The literal "true" and "false" are always accepted, along with the localized words
            // for the current locale, ignoring case.
            if (sValue.equalsIgnoreCase("true") ||
                sValue.equalsIgnoreCase(ContextUtils.localizeMessage("converter.boolean.true")) ||
                sValue.equalsIgnoreCase(ContextUtils.localizeMessage("converter.boolean.yes")))
                return Boolean.TRUE;
            else if (sValue.equalsIgnoreCase("false") ||
                     sValue.equalsIgnoreCase(ContextUtils.localizeMessage("converter.boolean.false")) ||
                     sValue.equalsIgnoreCase(ContextUtils.localizeMessage("converter.boolean.no")))
                return Boolean.FALSE;
        }
        
        // Otherwise ... it is an error...
        throw getBadInputMsg("value");
    }
    
    /**
     * Method to convert an object reference into a formatted string.
     * 
     * @param context The FacesContext for the current request.
     * @param component The component who's value is to be formatted.
     * @param value The object value.
     * 
     * @return A string representation. Can return "" if value is null.
     */
    public String getAsString(FacesContext context, UIComponent component, Object value)
    {
        validateFromObject(context, component, value);
        // Only a Boolean or null is accepted; any other type is rejected with a bad-type error.
        if(value instanceof Boolean)
        {
            if(((Boolean)value).booleanValue())
            {
                switch (nReplyStyle)
                {
                case STYLE_FORMAL  : return ContextUtils.localizeMessage("converter.boolean.true");
                    case STYLE_INFORMAL: return ContextUtils.localizeMessage("converter.boolean.yes");
                    case STYLE_JAVA:
                    default            : return "true";
                }
            }
            else
            {
                switch (nReplyStyle)
                {
                case STYLE_FORMAL  : return ContextUtils.localizeMessage("converter.boolean.false");
                    case STYLE_INFORMAL: return ContextUtils.localizeMessage("converter.boolean.no");
                    case STYLE_JAVA:
                    default            : return "false";
                }
            }
        }
        else if(value == null) return ""; // Return empty string...
        else throw getBadInputTypeMsg("value", value.getClass().getName(), "Long, long");
    }
    
    protected int nReplyStyle = STYLE_JAVA;
    /**
     * Returns the localized style name, which is the same form setReplyStyle expects, so the two
     * can round-trip.
     */
    public String getReplyStyle()
    {
        switch (nReplyStyle)
        {
        case STYLE_FORMAL  : return ContextUtils.localizeMessage("converter.boolean.reply.style.formal");
            case STYLE_INFORMAL: return ContextUtils.localizeMessage("converter.boolean.reply.style.informal");
            case STYLE_JAVA:
            default            : return ContextUtils.localizeMessage("converter.boolean.reply.style.java");
        }
    }
    
    public void setReplyStyle(String sReplyStyle)
    {
        // A blank value leaves the current style unchanged; any unknown name falls back to
        // STYLE_JAVA.
        if(isValue(sReplyStyle))
        { 
            if (sReplyStyle.equalsIgnoreCase(ContextUtils.localizeMessage("converter.boolean.reply.style.formal")))
                nReplyStyle = STYLE_FORMAL;
            else if (sReplyStyle.equalsIgnoreCase(ContextUtils.localizeMessage("converter.boolean.reply.style.informal")))
                nReplyStyle = STYLE_INFORMAL;
            else nReplyStyle = STYLE_JAVA;
        }
    }
    
    /**
     * Returns the saved state of this object
     */
    public Object saveState(FacesContext context)
    {
        // Slot 0 is the style number and slot 1 is the region; restoreState reads them in this
        // same order.
        Object values[] = new Object[2];
        values[0] = new Integer(nReplyStyle);
        values[1] = getRegion();
        return (values);
    }
    
    /**
     * Restore the state from the stored object
     * 
     * @param context The FacesContext for the current request. 
     * @param state The saved state object.
     */
    public void restoreState(FacesContext context, Object state)
    {
        Object values[] = (Object[])state;
        nReplyStyle = ((Integer)values[0]).intValue();
        setRegion((String)values[1]);
    }

    /**
     * Property for handling transient state (used for StateHolder)
     */
    private boolean transientFlag = false;
    
    /**
     * Method to set the transient state.
     */
    public void setTransient(boolean bValue)
    {
        transientFlag = bValue;
    }
    
    /**
     * Method  to  determine if  the implementation is transient.
     * 
     * @return The transient state.
     */
    public boolean isTransient()
    {
        return transientFlag;
  }
}
