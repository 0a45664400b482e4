package com.talrero.caf.faces.convert;

import com.zallador.g11n.util.NumberFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Converts the textual representation of a number to the corresponding state object (Number) and vice versa
 *
 */
public class FormattedNumberConverter extends BaseConverter implements StateHolder
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedNumber";
	protected String  m_sPattern   = null;
	protected NumberFormat m_DecFormat = null;


	/**
    	 * Converts the textual representation of a value to the corresponding state object
    	 *
    	 * @param context the faces context {@link javax.faces.context.FacesContext}
    	 * @param component the component associated with this conversion
    	 * @param value textual representation of a value
    	 * @exception javax.faces.convert.ConverterException is thrown in the event that a ConverterException occurs.
    	 * @return the state object representation of the string value or null if the string value is blank
    	 */
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		validateFromString(context, component, value);

		if( isBlankValue(value) )
		{
			return null;
		}
		return getNumber(value, java.lang.Number.class, context);
	}

	/**
	 * The whole string must be consumed; trailing text such as "12abc" is rejected, not cut off at
	 * 12.
	 */
	public Number getNumber(String value, Class<?> classType, FacesContext context)
	{
		if( isStringObj(value))
		{
			NumberFormat numberFormater = getNumberFormater(context);

			// whole-number types parse and format without fraction digits
			if( !BigDecimal.class.equals(classType) && !Number.class.equals(classType) && !Float.class.equals(classType) && !Double.class.equals(classType) )
			{
				numberFormater.setParseIntegerOnly(true);
				numberFormater.setMinimumFractionDigits(0);
				numberFormater.setMaximumFractionDigits(0);
			}

			ParsePosition pos = new ParsePosition(0);
			Number val = numberFormater.parse(value, pos);
			// parse reports failure through ParsePosition, not an exception, so both the error
			// index and the end index are checked.
			if( pos.getErrorIndex() != -1 || pos.getIndex() != value.length() )
			{
				throw getBadInputMsg("value");
			}
			return val;
		}
		else
		{
			throw getBadInputMsg("value");
		}

	}

	/**
	 * Converts the specified object (value) to a string that may then be rendered to the page.
	 * If value is null returns "". If value is a String, it is first converted to the target type.
	 * Otherwise apply the formatting per the instructions of this converter
	 *
	 * @param context the faces context {@link javax.faces.context.FacesContext}
	 * @param component the component associated with this conversion
	 * @param value textual representation of a value
	 * @exception javax.faces.convert.ConverterException is thrown in the event that a ConverterException occurs.
	 * @return the string representation of the object passed in as a value.
	 */
	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		validateFromObject(context, component, value);

		return getAsString(value, Number.class, context);
	}

	/**
	 * A String is first built into classType through its String constructor; a type without one
	 * must already be an instance. Every failure becomes a bad-type ConverterException.
	 */
	public String getAsString(Object value, Class<?> classType, FacesContext context)
	{
		try
		{
			if( value == null )
				return "";

			try
			{
				if( isStringObj(value) )
				{
					// getConstructor throws NoSuchMethodException and never returns null, so the
					// null check never fails.
					Constructor<?> classConstructor = classType.getConstructor( new Class[] { String.class } );
					if( classConstructor != null )
					{
						value = classConstructor.newInstance( new Object[] { ( String )value });
					}
				}
			}
			catch( NoSuchMethodException ex )
			{
				// no constructor, move on
			}

			if( !classType.isInstance(value) )
				throw getBadInputTypeMsg("value", value.getClass().getName(), classType.getName());

			NumberFormat numberFormater = getNumberFormater(context);

			// whole-number types parse and format without fraction digits
			if( !BigDecimal.class.equals(classType) && !Number.class.equals(classType) && !Float.class.equals(classType) && !Double.class.equals(classType) )
			{
				numberFormater.setParseIntegerOnly(true);
				numberFormater.setMinimumFractionDigits(0);
				numberFormater.setMaximumFractionDigits(0);
			}

			return numberFormater.format(value);
		}
		catch( Exception ex )
		{
			if( classType != null )
				throw getBadInputTypeMsg("value", value.getClass().getName(), classType.getName() );
			else
				throw getBadInputTypeMsg("value", value.getClass().getName(), "null" );
		}
	}


	/**
	 * Sets the format pattern according to: A formatting pattern is a string of characters that controls how a value is
	 * formatted. In general, characters are treated literally, with the exception of backspaces (\) and a few special "magic"
	 * characters in single quotes
	 *
	 * @param sPattern Format Pattern
	 */
	public void setPattern(String sPattern)
	{
		m_sPattern = sPattern;
	}

	/**
	 * A formatting pattern is a string of characters that controls how a value is formatted. In general, characters are
	 * treated literally, with the exception of backspaces (\) and a few special "magic" characters in single quotes
	 *
	 * @return Format Pattern
	 */
	public String getPattern()
	{
		return m_sPattern;
	}

	/**
	 * Set the region for the converter values (locale specific details.)  Example en_US, fr_CA, it etc
	 * @param region Region identifier
	 */
	@Override
	public void setRegion(String region)
	{
		super.setRegion(region);
	}

	/**
	 * Get the region for the converter values (locale specific details.)
	 * @return the region identifier
	 */
	@Override
	public String getRegion()
	{
		return super.getRegion();
	}

	/**
	 * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
	 */
	@Override
	public Object saveState(FacesContext context)
	{
		// The slot order must stay in step with restoreState and with the subclass overrides that
		// extend this array.
		Object values[] = new Object[ 3 ];

		values[0] = m_sPattern;
		values[1] = m_DecFormat;
		values[2] = getRegion();

		return values;
	}

	/**
	 * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	@Override
	public void restoreState(FacesContext context, Object state)
	{
		Object values[] = (Object[]) state;

		m_sPattern = (String) values[0];
		m_DecFormat = (NumberFormat) values[1];
		setRegion((String) values[2]);
	}

	private boolean transientFlag = false;

	/**
	 * @see javax.faces.component.StateHolder#setTransient(boolean)
	 */
	@Override
	public void setTransient(boolean bValue)
	{
		this.transientFlag = bValue;
	}

	/**
	 * @see javax.faces.component.StateHolder#isTransient()
	 */
	@Override
	public boolean isTransient()
	{
		return this.transientFlag;
	}

	/**
	 * A new formatter is built on every call, so the fraction-digit changes made by callers never
	 * carry over to later calls.
	 */
	protected NumberFormat getNumberFormater(FacesContext context)
	{
		iContext g11nContext = new iContext(getClientLocale(context));

		NumberFormatContext dFormatContext = g11nContext.getNumberFormatContext();
		
		if( !StringTools.isEmpty(m_sPattern) )
		{
			dFormatContext.setPattern(0, m_sPattern);
			g11nContext.setNumberFormatContext(dFormatContext);
		}

		return g11nContext.getNumberFormatInstance(0);
	}
}
