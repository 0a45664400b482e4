package com.talrero.caf.faces.convert;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Currency converter for BigInteger values, parsed through BigDecimal so large amounts keep every
 * digit.
 */
public class CurrencyBigIntegerConverter extends CurrencyNumberConverter
{
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.CurrencyBigInteger";
    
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
        
        // BigInteger is not in the fractional list, so the formatter parses integers only and
        // "12.5" fails because the parse stops before the end.
        Number number = getNumber(value, BigInteger.class, context);
        // toBigIntegerExact throws ArithmeticException if a fractional part remains instead of
        // dropping it.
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
        // Without BigDecimal parsing the result would be Long or Double and the cast on line 92
        // would fail.
        NumberFormat formater = super.getNumberFormater(context);
        ((DecimalFormat)formater).setParseBigDecimal(true);
        return formater;
    }

}
