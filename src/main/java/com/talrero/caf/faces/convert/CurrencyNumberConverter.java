package com.talrero.caf.faces.convert;

import com.zallador.g11n.util.NumberFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Converter class  that uses a general decimal format
 * adaptable pattern based on java.text.DecimalFormat.
 * 
 * @see java.text.DecimalFormat
 */
public class CurrencyNumberConverter extends BaseConverter implements StateHolder
{
    /**
     * Base converter: parses and formats numbers with a locale formatter, an optional pattern and
     * an optional currency code.
     */
    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.CurrencyNumber";

    /**
     * Property for handling DecFormat pattern.
     */
    protected String m_sPattern = null;
    
    protected NumberFormat m_DecFormat = null;
    
    /**
     * Property for handling currency code.
     */
    protected String m_sCurrencyCode = null;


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
        
        // Get the number
        return getNumber(value, Number.class, context);
    }
    
    /**
     * Returns a java object representation of the value specified as
     * a string with optional currency drivers (symbols, etc)
     * 
     * @param context The FacesContext for the current request.
     * @param value The String representation of the object value.
     * 
     * @return The object instance.
     */
    @Deprecated
    public Number getNumber(String value, FacesContext context)
    {
    	return getNumber(value, Number.class, context);
    }
    
    /**
     * classType only chooses integer-only or fractional parsing; the returned Number's runtime
     * type comes from the formatter.
     */
    public Number getNumber(String value, Class<?> classType, FacesContext context)
    {
		// Any value that is not a string ends in a bad-input error instead of a null result.
		if(isStringObj(value))
        {
            // A new formatter is built for every call, so the integer-only settings below never
            // carry over to later calls.
            NumberFormat formater = getNumberFormater(context);

        	// All types except BigDecimal, Number, Float and Double are parsed as integers
            if(!BigDecimal.class.equals(classType) && 
            	!Number.class.equals(classType) && 
            	!Float.class.equals(classType) && 
            	!Double.class.equals(classType))
            {
            	// Parsing stops at the decimal separator, so "12.5" leaves ".5" unread and the
            	// check after the parse rejects it.
            	formater.setParseIntegerOnly(true);
            	formater.setMinimumFractionDigits(0);
            	formater.setMaximumFractionDigits(0);
            }

            // The whole input must be consumed by the parse
            ParsePosition pos = new ParsePosition(0);
            // The ParsePosition form is used because it does not throw; it records where parsing
            // stopped, so trailing text can be detected.
            Number val = formater.parse(value, pos);
            // Example: "12abc" stops at index 2 while the length is 5, so it is rejected instead
            // of becoming 12.
            if(pos.getErrorIndex() != -1 || pos.getIndex() != value.length())throw getBadInputMsg("value");
            return val;
        }
		else throw getBadInputMsg("value");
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
        return getAsString(value, Number.class, context);
    }
    
    /**
     * Null gives ""; a String is first converted through classType's String constructor; other
     * values must already be classType instances.
     */
    public String getAsString(Object value, Class<?> classType, FacesContext context)
    {
        try
        {
        	// Check for null...
        	if(value == null) return "";
        	
        	try
        	{
	        	// Try converting if string
	        	if(isStringObj(value))
	        	{
		        	// Types without a String constructor, such as Number, throw
		        	// NoSuchMethodException; it is ignored and the type check below decides.
		        	Constructor<?> classConstructor = classType.getConstructor(new Class[] { String.class });
		        	if(classConstructor != null)
		        	{
		        		// A malformed string makes the constructor throw
		        		// InvocationTargetException, which the outer catch turns into a bad-type
		        		// error.
		        		value = classConstructor.newInstance(new Object[] { value });
		        	}
	        	}
        	}
        	catch(NoSuchMethodException initFault) { }
        	
        	// Check for type
        	if(!classType.isInstance(value))
            {
                // This ConverterException is rethrown unchanged by the catch below.
                throw getBadInputTypeMsg("value", value.getClass().getName(), classType.getName());
            }

            // Create the default instance
            NumberFormat formater = getNumberFormater(context);
            
        	// All types except BigDecimal, Number, Float and Double are formatted as integers
            if(!BigDecimal.class.equals(classType) && 
            	!Number.class.equals(classType) && 
            	!Float.class.equals(classType) && 
            	!Double.class.equals(classType))
            {
            	// Only the fraction-digit limits matter when formatting; example: 12.7 with zero
            	// fraction digits is rounded before it is shown.
            	formater.setParseIntegerOnly(true);
            	formater.setMinimumFractionDigits(0);
            	formater.setMaximumFractionDigits(0);
            }
        	
            return formater.format(value);
        }
        catch(IllegalArgumentException badPtrn) {
            // IllegalArgumentException comes from the format call, for example when the value is
            // not a type the formatter accepts.
            throw getExceptionWithMsg(FacesMessage.SEVERITY_ERROR, "converter.value.format.invalid_arg", new Object[] { value, m_sPattern});
        }
        catch(ConverterException ex) { throw ex; }
        catch(Exception undefinedState) { 
            // A null classType reaches this catch as a NullPointerException from getConstructor.
            if (classType == null){
                throw getBadInputTypeMsg("value", value.getClass().getName(), "null");
            } else {
                throw getBadInputTypeMsg("value", value.getClass().getName(), classType.getName());
            }
        }
    }
    
    /**
     * Set the Pattern for conversion parsing.
     * @param sPattern The String containing the transformation info
     */
    public void setPattern(String sPattern)
    {
        String stemp = sPattern.replace("\\u00a4", String.valueOf('\u00A4'));
        m_sPattern = stemp.replace("\\u00A4", String.valueOf('\u00A4'));
    }
    
    /**
     * Returns the Pattern.
     * @return The String containing the pattern
     */
    public String getPattern()
    {
        return m_sPattern;
    }
    
    public void setRegion(String region)
    {
        super.setRegion(region);
    }
    
    public String getRegion()
    {
        return super.getRegion();
    }
    
    public void setCurrencyCode(String sValue)
    {
        m_sCurrencyCode = sValue;
    }
    
    public String getCurrencyCode()
    {
        return m_sCurrencyCode;
    }
    
    /**
     * Only null counts as no currency; an empty code returns true here, but getNumberFormater
     * ignores it.
     */
    protected boolean isCurrency()
    {
        if(m_sCurrencyCode == null)return false;
        else return true;
    }
    
    /**
     * Returns the saved state of this object
     */
    public Object saveState(FacesContext context)
    {
        // The slot order is shared with restoreState; a change to one must also be made in the
        // other.
        Object values[] = new Object[4];
        values[0]  = m_sPattern;
        // m_DecFormat is stored but no method shown reads it; getNumberFormater always builds a
        // new formatter.
        values[1]  = m_DecFormat;
        values[2]  = m_sCurrencyCode;
        values[3] = getRegion();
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
        m_sPattern        = (String)values[0];
        m_DecFormat       = (NumberFormat)values[1];
        m_sCurrencyCode   = (String)values[2];
        // The region is restored through the setter, so any work the superclass does in it is
        // repeated.
        setRegion ((String)values[3]);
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
    
    /**
     * Subclasses override this to switch on BigDecimal parsing; callers change the returned
     * instance, so it must not be shared.
     */
    protected NumberFormat getNumberFormater(FacesContext context)
    {
        // Create a default and set the pattern
        iContext mContext = new iContext(getClientLocale(context));
        NumberFormatContext formatContext = mContext.getNumberFormatContext();
        if(!StringTools.isEmpty(m_sCurrencyCode))
        {
            // The currency is set before the formatter is created, so the currency sign and its
            // fraction digits follow this code.
            mContext.setCurrency(m_sCurrencyCode);
        }
        if(!StringTools.isEmpty(m_sPattern))
        {
            // Slot 1 must match the argument given to getNumberFormatInstance below, or the
            // pattern would not be used.
            formatContext.setPattern(1, m_sPattern);
            mContext.setNumberFormatContext(formatContext);
        }
        
        // Create the default instance
        return mContext.getNumberFormatInstance(1);
    }
}
