package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Currency converter that returns Integer; the input is parsed with integer-only settings, so a
 * fractional part is rejected.
 */
public class CurrencyIntegerConverter extends CurrencyNumberConverter
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.CurrencyInteger";
    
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
        
        // Wrap as Integer
        Number number = getNumber(value, Integer.class, context);
        if(number.longValue() != number.intValue()) throw getBadInputMsg("value");
        return new Integer(number.intValue());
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
        // Formatting uses zero fraction digits, so an Integer amount is shown without decimals.
        return getAsString(value, Integer.class, context);
    }
}
