package com.talrero.caf.faces.convert;

import com.zallador.g11n.util.DateFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Converts between text and Date using a date pattern, an optional time pattern and a time zone
 * resolved per request; state survives through StateHolder.
 */
public class FormattedDateTimeConverter extends BaseConverter implements StateHolder
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedDateTime";

	public static final String DEFAULT_DATE_PATTERN  = "yyyyy MMMMM dd";
	public static final String DEFAULT_TIME_PATTERN  = "kk:mm:ss z";

	protected String 		m_sPattern 				= null;
	protected String        m_sPatternTime          = null;

	protected String        m_sTimeZone             = null;
	protected ValueExpression m_vTimeZoneBinding	= null;

	/**
	 * -1 means no explicit precision; setTimePrecision clamps every value into the range -1 to 2.
	 */
	protected Integer       m_iTimePrecision        = -1;
	protected Boolean       m_bDisplayTime          = true;

	/**
	 * Shared fallback parser for the Date.toString() layout, so a Date rendered as text can be
	 * reformatted. SimpleDateFormat keeps parse state, so each use parses with a clone of this instance.
	 */
	protected static final DateFormat dateFormatDefault = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

	/*
	 * Converts the textual representation of a value to the corresponding state object
	 *
	 * @param context the faces context {@link javax.faces.context.FacesContext}
	 * @param component the component associated with this conversion
	 * @param value textual representation of a value
	 * @exception javax.faces.convert.ConverterException is thrown in the event that a ConverterException occurs.
	 * @return the state object representation of the string value or null if the string value is null or empty
	 */
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		// Parsing order is the configured format, then the default locale's date-time format, then
		// the Date(String) constructor; the last failure is reported.
		validateFromString(context, component, value);

		if( StringTools.notEmpty(value) )
		{
			DateFormat dateFormat = setupDateTimeFormater(context);

			if( this.isStringObj(value) )
			{
				Exception exFinal = null;
				try
				{
                    Date date = dateFormat.parse(value);
                    if (date != null)
                       return date;
                }
                catch( ParseException ex2 )
                {
                    // A ParseException from the configured format ends the attempt at once with
                    // the pattern message; the later fallbacks run only for other exceptions or a
                    // null result.
                    throw getParseInputMsg();
                }
                catch (Exception ex)
                {
                    exFinal = ex;
                }

				try
				{
		            return DateFormat.getDateTimeInstance().parse(value);
				}
				catch( Exception ex1 )
				{
				    exFinal = ex1;
				}

				try
				{
					return new Date(value);
				}
				catch( Exception ex2 )
				{
				    exFinal = ex2;
				}

				throw getBadInputMsg("value", exFinal);
			}
			// Reached only when isStringObj rejects the value; null and empty input return null
			// before this.
			throw getBadInputTypeMsg("value", value.getClass().getName(), ContextUtils.localizeMessage("converter.formatdate.string.error"));
		}
		return null;
	}

	/*
	 * Converts the specified object (value) to a string that may then be rendered to the page. If value is null returns null. If value is a String, it is parsed and formatted again. Otherwise apply the formatting per the instructions of this converter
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

		// The formatter is built before the null check, so time zone and locale lookups happen
		// even for a null value.
		DateFormat dateFormat = setupDateTimeFormater(context);

		if( value == null )
			return null;

		// A String value is parsed and reformatted, trying the configured format, then the
		// Date.toString() layout, then Date(String).
		if( this.isStringObj(value) )
		{
			Exception exFinal = null;
			try
			{
				return dateFormat.format(dateFormat.parse((String)value));
			}
			catch (Exception ex)
			{
			    exFinal = ex;
			}

			try
			{
				Date date = ((DateFormat) dateFormatDefault.clone()).parse((String)value);
				return dateFormat.format(date);
			}
			catch( Exception ex1 )
            {
                exFinal = ex1;
            }

            try
            {
                return dateFormat.format(new Date((String)value));
            }
            catch( Exception ex2 )
            {
                exFinal = ex2;
            }

			throw getBadInputMsg("value", exFinal);
		}

		if( value instanceof Long )
		{
			// A Long is taken as milliseconds since the epoch.
			return dateFormat.format(new Date(((Long)value).longValue()));
		}

		if( value instanceof Calendar )
		{
			return dateFormat.format(new Date(((Calendar)value).getTimeInMillis()));
		}

		if( value instanceof Date )
		{
			return dateFormat.format((Date)value);
		}

		// Any other type, including Integer, is rejected.
		throw getBadInputTypeMsg(value.toString(), value.getClass().getName(), "String, Long, long, Date, Calander");
	}

	/**
	 * Time zone priority: a non-empty String from the binding, then m_sTimeZone, then the client's
	 * zone, then the JVM default. A binding that yields a non-String is ignored.
	 */
	protected DateFormat setupDateTimeFormater(FacesContext context)
	{
		iContext g11nContext = new iContext(getClientLocale(context));

		String evaluatedTimeZoneID = null;
		if (this.m_vTimeZoneBinding != null)
		{
			Object object = this.m_vTimeZoneBinding.getValue(context.getELContext());
			if (object instanceof String)
				evaluatedTimeZoneID = (String) object;
		}

		if(!(StringTools.isEmpty(evaluatedTimeZoneID)) )
		{
			g11nContext.setTimeZone(evaluatedTimeZoneID);
		}
		else if( StringTools.isEmpty(m_sTimeZone) )
		{
			String timezoneID = getClientTimeZone(context).getID();
			if( StringTools.isEmpty(timezoneID) )
				g11nContext.setTimeZone(TimeZone.getDefault().getID());
			else
				g11nContext.setTimeZone(timezoneID);
		}
		else
		{
			g11nContext.setTimeZone(m_sTimeZone);
		}

		DateFormatContext dFormatContext = g11nContext.getDateFormatContext();

		if( !StringTools.isEmpty(m_sPattern) )
		{
			// Style 3 is used for both the date and time slot; a custom pattern replaces that
			// style's pattern.
			dFormatContext.setDatePattern(3, m_sPattern);
		}

		if( m_bDisplayTime && !StringTools.isEmpty( m_sPatternTime ) )
		{
			dFormatContext.setTimePattern(3, m_sPatternTime );
		}

		g11nContext.setDateFormatContext(dFormatContext);

		// Precision is passed only when time is shown and it is 0 or above; -1 keeps the style's
		// own precision.
		if( m_bDisplayTime && m_iTimePrecision.intValue() > -1 )
		{
			return g11nContext.getDateFormatInstance(3, m_bDisplayTime ? 3 : -1, m_iTimePrecision.intValue() );
		}
		else
		{
			return g11nContext.getDateFormatInstance(3, m_bDisplayTime ? 3 : -1 );
		}
	}

	public ConverterException getParseInputMsg()
	{
		Object[] args = null;

		// Message arguments follow the display mode, so the date-only message receives just the
		// date pattern.
		if (m_bDisplayTime)
			args = new Object[]{ m_sPattern, m_sPatternTime };
		else
			args = new Object[]{ m_sPattern };

		return getExceptionWithMsg( FacesMessage.SEVERITY_ERROR, null, m_bDisplayTime ? "error.parsing.datetime.format" : "error.parsing.date.format", args );
	}

	public String getPattern()
	{
		return m_sPattern;
	}

	public void setPattern(String sPattern)
	{
		m_sPattern = sPattern;
	}

	public String getPatternTime()
	{
		return m_sPatternTime;
	}

	public void setPatternTime(String sPattern)
	{
		m_sPatternTime = sPattern;
	}

	public boolean getDisplayTime()
	{
		return( m_bDisplayTime );
	}

	public void setDisplayTime(boolean bValue)
	{
		m_bDisplayTime = bValue;
	}

	public String getTimeZone()
	{
		return m_sTimeZone;
	}

	public void setTimeZone(String sValue)
	{
		m_sTimeZone = sValue;
	}

	public ValueExpression getTimeZoneBinding()
	{
		return m_vTimeZoneBinding;
	}

	/**
	 * Value expression which evaluates to the time zone
	 */
	public void setTimeZoneBinding(ValueExpression timeZoneBinding)
	{
		this.m_vTimeZoneBinding = timeZoneBinding;
	}

	public Integer getTimePercision()
	{
		return m_iTimePrecision;
	}

	/**
	 * Text that is not an integer resets precision to -1; valid numbers are clamped by the Integer
	 * overload.
	 */
	public void setTimePrecision(String sValue)
	{
		try
		{
			Integer i = new Integer(sValue);
			setTimePrecision(i);
		}
		catch( NumberFormatException ex )
		{
			setTimePrecision(new Integer(-1));
		}
	}

	/**
	 * Clamps to -1..2, e.g. 5 becomes 2 and -4 becomes -1. A null argument throws
	 * NullPointerException.
	 */
	public void setTimePrecision(Integer iValue)
	{
		if( iValue.intValue() > 2 )
			iValue = new Integer(2);

		if( iValue.intValue() < -1 )
			iValue = new Integer(-1);

		m_iTimePrecision = iValue;
	}

	/**
	 * @see javax.faces.component.StateHolder#saveState(javax.faces.context.FacesContext)
	 */
	@Override
	public Object saveState(FacesContext context)
	{
		// Slot order here must match restoreState. The time zone binding and transient flag are
		// not saved.
		Object values[] = new Object[ 6 ];

		values[0] = m_sPattern;
		values[1] = getRegion();
		values[2] = m_sPatternTime;
		values[3] = m_sTimeZone;
		values[4] = m_iTimePrecision;
		values[5] = m_bDisplayTime;

		return values;
	}

	/**
	 * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.FacesContext, java.lang.Object)
	 */
	@Override
	public void restoreState(FacesContext context, Object state)
	{
		Object values[] = (Object[]) state;

		m_sPattern         = (String) values[0];
		setRegion((String) values[1]);
		m_sPatternTime     = (String) values[2];
		m_sTimeZone        = (String) values[3];
		m_iTimePrecision   = (Integer) values[4];
		m_bDisplayTime     = (Boolean) values[5];
	}

   private boolean transientFlag = false;

   /**
    * @see javax.faces.component.StateHolder#isTransient()
    */
   @Override
   public boolean isTransient()
   {
      return this.transientFlag;
   }

   /**
    * @see javax.faces.component.StateHolder#setTransient(boolean)
    */
   @Override
   public void setTransient(boolean transientFlag)
   {
      this.transientFlag = transientFlag;
   }

}
