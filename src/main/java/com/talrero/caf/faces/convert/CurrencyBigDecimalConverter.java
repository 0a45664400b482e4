package com.talrero.caf.faces.convert;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Currency converter whose parsed values are BigDecimal, because the formatter it builds has
 * BigDecimal parsing switched on.
 */
public class CurrencyBigDecimalConverter extends CurrencyNumberConverter
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.CurrencyBidDecimal";
    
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
        
        // BigDecimal is in the fractional list, so the input may keep its decimals; the whole
        // string must still be consumed or a bad-input error is thrown.
        Number number = getNumber(value, BigDecimal.class, context);
        return (BigDecimal)number; // Let this error if cast is invalid.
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
        return getAsString(value, BigDecimal.class, context);
    }
    
    protected NumberFormat getNumberFormater(FacesContext context)
    {
        // The cast assumes the locale formatter is a DecimalFormat; without BigDecimal parsing,
        // getNumber would return Long or Double and the cast in getAsObject would fail.
        NumberFormat formater = super.getNumberFormater(context);
        ((DecimalFormat)formater).setParseBigDecimal(true);
        return formater;
    }

}
