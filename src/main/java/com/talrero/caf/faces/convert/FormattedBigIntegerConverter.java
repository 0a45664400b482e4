package com.talrero.caf.faces.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Formatted converter for BigInteger values, parsed through BigDecimal so large values keep every
 * digit.
 */
public class FormattedBigIntegerConverter extends FormattedNumberConverter
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedBigInteger";
    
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
        
        // BigInteger is parsed integer-only, so a fractional input does not reach the end of the
        // string and is rejected.
        Number number = getNumber(value, BigInteger.class, context);
        // toBigIntegerExact throws ArithmeticException if any fraction remains instead of
        // truncating.
        return ((BigDecimal)number).toBigIntegerExact();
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
        return getAsString(value, BigInteger.class, context);
    }
    
    protected NumberFormat getNumberFormater(FacesContext context)
    {
        // Without BigDecimal parsing the result would be Long or Double and the cast on line 731
        // would fail.
        NumberFormat formater = super.getNumberFormater(context);
        
        // Set the formater to parse BigDecimal back...
        ((DecimalFormat)formater).setParseBigDecimal(true);
        return formater;
    }
}
