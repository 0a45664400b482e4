package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Currency converter that returns Double; fractional digits are kept when parsing and formatting.
 */
public class CurrencyDoubleConverter extends CurrencyNumberConverter
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.CurrencyDouble";
    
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
        
        // Wrap as Double
        return new Double(getNumber(value, Double.class, context).doubleValue());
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
        // A String value is first turned into a Double through its String constructor, so "1.5" is
        // accepted here.
        return getAsString(value, Double.class, context);
    }
}
