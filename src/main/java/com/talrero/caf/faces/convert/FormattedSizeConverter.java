package com.talrero.caf.faces.convert;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;

import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Parses and formats sizes with an optional K/M/G abbreviation and units; decimal multiples by
 * default, which subclasses may replace.
 */
public class FormattedSizeConverter extends FormattedNumberConverter
{
	public double GIGA = 1000 * 1000 * 1000;
	public double MEGA = 1000 * 1000;
	public double KILO = 1000;
	
	public String RESOUCRE_ROOT = "converter.size.";

	protected String m_sUnits = null;
	protected Boolean m_bUseAbbreviation = true;

	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedSize";

	/**
	 * @see com.talrero.caf.faces.convert.FormattedNumberConverter#getAsObject(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.String)
	 */
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		validateFromString(context, component, value);

		if( isBlankValue(value) )
		{
			return null;
		}
		else
		{
			return getNumberLocal(value, context);
		}
	}

	/**
	 * @see com.talrero.caf.faces.convert.FormattedNumberConverter#getAsString(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
	 */
	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		validateFromObject(context, component, value);

		return getAsStringLocal(value, context);
	}

	/**
	 * Sets the units (such as bytes).
	 *
	 * @param sValue
	 *            Units to use on output.
	 */
	public void setUnits(String sValue)
	{
		m_sUnits = sValue;
	}

	/**
	 * Gets the units (such as Bytes)
	 *
	 * @return units to use on output.
	 */
	public String getUnits()
	{
		return m_sUnits;
	}

	/**
	 * Sets whether values are divided by KILO, MEGA or GIGA and shown with the matching K, M or G abbreviation.
	 *
	 * @param bUse
	 *            True - use K, M, G in the output
	 */
	public void setUseAbbreviation(Boolean bUse)
	{
		m_bUseAbbreviation = bUse;
	}

	/**
	 * Gets whether values are divided by KILO, MEGA or GIGA and shown with the matching K, M or G abbreviation.
	 *
	 * @return True - uses K, M, G in the output
	 */
	public Boolean getUseAbbreviation()
	{
		return m_bUseAbbreviation;
	}

	/**
	 * @see com.talrero.caf.faces.convert.FormattedNumberConverter#saveState(javax.faces.context.FacesContext)
	 */
	@Override
	public Object saveState(FacesContext context)
	{
		// Extends the parent's layout with two slots; restoreState reads the same five positions.
		Object values[] = new Object[ 5 ];

		values[0] = m_sPattern;
		values[1] = m_DecFormat;
		values[2] = getRegion();
		values[3] = m_sUnits;
		values[4] = m_bUseAbbreviation;

		return values;
	}

	/**
	 * @see com.talrero.caf.faces.convert.FormattedNumberConverter#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	@Override
	public void restoreState(FacesContext context, Object state)
	{
		Object values[] = (Object[]) state;

		m_sPattern = (String) values[0];
		m_DecFormat = (NumberFormat) values[1];
		setRegion((String) values[2]);
		m_sUnits = (String) values[3];
		m_bUseAbbreviation = (Boolean) values[4];
	}

	/**
    	 * Converts the textual representation of a value (Ex - 31kb) to the corresponding state object Number
    	 *
    	 * @param context the faces context {@link javax.faces.context.FacesContext}
    	 * @param value textual representation of a value
    	 * @exception javax.faces.convert.ConverterException is thrown in the event that a ConverterException occurs.
    	 * @return the state object representation of the string value
    	 */
	public Number getNumberLocal(String value, FacesContext context)
	{
		if( isStringObj(value))
		{
			String sValue = value;
			double dMultiplier = 1;

			if( !StringTools.isEmpty(m_sUnits) )
				sValue = value.replace(m_sUnits, "").trim();

			if( m_bUseAbbreviation )
			{
				String sTemp = sValue;
				// Index greater than 0 means an abbreviation at the very start is not recognised.
				// G is checked before M and K, so only the first match is applied.
				if( 0 < sValue.indexOf(ContextUtils.localizeMessage(RESOUCRE_ROOT + "g")))
				{
					sValue = sTemp.replace(ContextUtils.localizeMessage(RESOUCRE_ROOT + "g"), "").trim();
					dMultiplier = GIGA;
				}
				else if( 0 < sValue.indexOf(ContextUtils.localizeMessage(RESOUCRE_ROOT + "m")))
				{
					sValue = sTemp.replace(ContextUtils.localizeMessage(RESOUCRE_ROOT + "m"), "").trim();
					dMultiplier = MEGA;
				}
				else if( 0 < sValue.indexOf(ContextUtils.localizeMessage(RESOUCRE_ROOT + "k")))
				{
					sValue = sTemp.replace(ContextUtils.localizeMessage(RESOUCRE_ROOT + "k"), "").trim();
					dMultiplier = KILO;
				}
			}

			NumberFormat numberFormatter = getNumberFormater(context);
			ParsePosition pos = new ParsePosition(0);

			Number val = numberFormatter.parse(sValue, pos);
			if( pos.getErrorIndex() != -1 || pos.getIndex() != sValue.length() )
			{
				throw getBadInputMsg("value");
			}

			// Always returns a Double, e.g. "1.5 M" gives 1.5 * 1000000 = 1500000.0 with decimal
			// multiples.
			return (val.doubleValue() * dMultiplier);
		}
		else
		{
			throw getBadInputMsg("value");
		}

	}

	/**
    	 * Converts the specified object (33KB) to a string that may then be rendered to the page
    	 * If value is null returns "". If value is not a Number, an exception is thrown
    	 * Otherwise apply the formatting per the instructions of this converter
    	 *
    	 * @param context the faces context {@link javax.faces.context.FacesContext}
    	 * @param value textual representation of a value
    	 * @exception javax.faces.convert.ConverterException is thrown in the event that a ConverterException occurs.
    	 * @return the string representation of the object passed in as a value
    	 */
	public String getAsStringLocal(Object value, FacesContext context)
	{
		try
		{
			if( value == null )
				return "";

	        if (value instanceof Number)
	        {
				String sValue = null;
				String sAdd = null;
				Double dValue = ((Number)value).doubleValue();
	            if( m_bUseAbbreviation )
				{
					// The largest matching step applies, e.g. 2500000 becomes 2.5 with the M
					// identifier; values under KILO and negative values are not scaled.
					if( dValue >= GIGA )
					{
						dValue = dValue / GIGA;
						sAdd = ContextUtils.localizeMessage(RESOUCRE_ROOT + "g");
					}
					else if( dValue >= MEGA )
                    {
						dValue = dValue / MEGA;
						sAdd = ContextUtils.localizeMessage(RESOUCRE_ROOT + "m");
					}
					else if( dValue >= KILO )
                    {
						dValue = dValue / KILO;
						sAdd = ContextUtils.localizeMessage(RESOUCRE_ROOT + "k");
					}
				}

				sValue = getNumberFormater(context).format(dValue);

				return formatStringValue(sValue, sAdd, m_sUnits);
	        }
		}
		catch( Exception ex )
		{
			//ignore
		}

		// Also reached for non-Number values and for any exception inside formatting, which is
		// swallowed above.
		throw getBadInputTypeMsg("value", value.getClass().getName(), "Number");
	}

	/**
	 * A method to override in order to change how size strings are composed.
	 * @param value  The numeric formatted value.
	 * @param add    The Kilo, Mega or Giga identifier.
	 * @param units  The units to apply.
	 * @return       The string formatted output
	 */
	protected String formatStringValue(String value, String add, String units)
	{
	    if( StringTools.isEmpty(add))
	    {
	        if( StringTools.isEmpty(units))
	        {
	            return value;
	        }
	        else
	        {
	             return String.format("%s %s", value, units);
	        }
	    }
	    else
	    {
	        if( StringTools.isEmpty(units))
	        {
	            // No space before the identifier, e.g. "2.5M"; units follow after a space.
	            return String.format("%s%s", value, add);
	        }
	        else
	        {
	            return String.format("%s%s %s", value, add, units);
	        }
	    }
	}
}
