package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Currency converter that returns Float; the parse result is narrowed with floatValue, so
 * precision beyond float is lost.
 */
public class CurrencyFloatConverter extends CurrencyNumberConverter
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.CurrencyFloat";
    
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
        // A blank value gives null rather than an error, after the base validation has run.
        validateFromString(context, component, value);
        
        // Check if empty...
        if(isBlankValue(value)) return null;
        
        // Wrap as Float
        return new Float(getNumber(value, Float.class, context).floatValue());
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
        // A String value is first turned into a Float through its String constructor before the
        // type check.
        return getAsString(value, Float.class, context);
    }
}
