package com.talrero.caf.faces.component.input;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.faces.FacesException;
import javax.faces.component.UIInput;

/**
 * This component provides a date-picker input field for Date values such as '12/31/2000' and '5:15pm'.
 */
public class DateInput extends UIInput
{
	/**
	 * The Component Type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.input.DateInput";

	/**
	 * An identifier for the default timezone.
	 */
	public static final String DEFAULT_TIMEZONE = "default";
	
	/**
	 * An identifier for the user timezone setting.
	 */
	public static final String USER_SETTING = "user";

	/**
	 * Matches a string of digits.
	 */
	protected static final Pattern RE_INTEGER = Pattern.compile("\\d+");

	/**
	 * The available properties.
	 */
	static enum PropertyKeys {
		pattern,					// a pattern to show on the component as a hint
		showSeconds,				// whether to show the seconds field for time inputs
		showTime,					// whether to show a time component in addition to a date component
		showTimezone,				// whether to show the user's timezone info
		valuePattern,				// the pattern format of values bound to this component
		timezone,					// the timezone setting. The 'default' setting uses the timezone of the time classes; the 'user' setting uses the user timezone.
		showMonthAndYearMenus,		// indicate whether the month and year menus should always be shown.
		yearMenuRange				// the number of years in the past and future to display in the year menu when 'showMonthAndYearMenus' is true.
	};
	
	/**
	 * Create a DateInput component instance.
	 */
	public DateInput() 
	{
		// add the component type as the renderer type.
		setRendererType(TYPE);
	}
	
	/* (non-Javadoc)
	 * @see javax.faces.component.UIOutput#setValue(java.lang.Object)
	 */
	@Override
	public void setValue(Object value)
	{
		// if the pattern is defined, convert the value to a string.
		if (value instanceof Date)
		{
			// get the value's pattern.
			String vp = getValuePattern();
			
			// if there's an explicit pattern, format the value.
			if (!ConvertUtils.isEmpty(vp))
			{
				// Locale.US keeps month and day names in the value string fixed whatever the
				// user's locale, so a value written here parses back in getDate with the same
				// pattern.
				SimpleDateFormat format = new SimpleDateFormat(vp, Locale.US);
				// The time zone choice must match the one in getDate; if the two drifted apart, a
				// stored value would read back shifted by the zone offset.
				if(isShowTime())
				{
					// With a time part, values are stored in UTC so the same instant reads back
					// unchanged whatever the user's zone.
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				else
				{
					// A date-only value is formatted in the component's zone so the calendar day
					// the user picked is the one stored; in UTC it could shift a day.
					format.setTimeZone(DateUtils.getTimeZone(getFacesContext(),this));
				}				
				// From here on the component holds a String, not a Date, whenever a value pattern
				// is set.
				value = format.format((Date)value);
			}
		}
		
		// set the property on the component.
		super.setValue(value);
	}
	
	/**
	 * Get the date, converting from a pattern if necessary.
	 * @return The date represented by this input. A null date indicates no input.
	 */
	public Date getDate()
	{
		// get the date value.
		Object value = getValue();
		// A null value means no input and is not an error.
		if (value == null)
		{
			return null;
		}
		
		// A Date is returned as is, which happens when no value pattern was set when the value was
		// stored.
		if(value instanceof Date)
		{
			return (Date)value;
		}
		else if (value instanceof String)
		{
			// get the value pattern.
			String vp = getValuePattern();
			// A String with no value pattern cannot be parsed and falls through to the exception
			// at the end.
			if (!ConvertUtils.isEmpty(vp))
			{
				// if the value is empty then just return null.
				if (ConvertUtils.isEmpty((String)value))
				{
					// An empty string counts as no input, like null.
					return null;
				}
			
				// convert the date from an input having a pattern.
				SimpleDateFormat format = new SimpleDateFormat(vp,Locale.US);
				// Same zone choice as setValue so formatting and parsing round-trip.
				if(isShowTime())
				{
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				else
				{
					format.setTimeZone(DateUtils.getTimeZone(getFacesContext(),this));
				}				

				
				// Any parse failure, including a string that does not fit the pattern, is rethrown
				// as a FacesException carrying the value and the pattern.
				try
				{
					return format.parse((String)value);
				}
				catch (Exception e)
				{
					// indicate an invalid pattern.
					throw new FacesException(ContextUtils.localizeMessage("POP.016.0027",new Object[]{value,vp},true),e);
				}
			}
		}
		// Reached for any value that is neither Date nor String, or a String when no value pattern
		// is set.
		throw new FacesException(ContextUtils.localizeMessage("POP.016.0011",null,true));		
	}


	/**
	 * Get the value: default: null.
	 * @return A pattern of the date format to display to the user, e.g. 'MM-dd-yyyy'.
	 */
	public String getPattern()
	{
		return (String)getStateHelper().eval(PropertyKeys.pattern, null);
	}

	/**
	 * Set the pattern for display.
	 * @param pattern A pattern of the date format to display to the user, e.g. 'MM-dd-yyyy'.
	 */
	public void setPattern(String pattern)
	{
		getStateHelper().put(PropertyKeys.pattern, pattern);
	}

	/**
	 * Get the value: default: false.
	 * @return Whether to show the seconds field.
	 */
	public boolean isShowSeconds()
	{
		return (Boolean)getStateHelper().eval(PropertyKeys.showSeconds, Boolean.FALSE);
	}

	/**
	 * Whether to show the seconds field.
	 * @param showSeconds True to show the seconds field; false to hide it.
	 */
	public void setShowSeconds(boolean showSeconds)
	{
		getStateHelper().put(PropertyKeys.showSeconds, showSeconds);
	}

	/**
	 * Get the value: default: true.
	 * @return Whether to show the time entry.
	 */
	public boolean isShowTime()
	{
		// Time entry is on unless turned off, so by default values are stored in UTC.
		return (Boolean)getStateHelper().eval(PropertyKeys.showTime, Boolean.TRUE);
	}

	/**
	 * Whether to show the time entry.
	 * @param showTime True to show the time entry; false to hide it.
	 */
	public void setShowTime(boolean showTime)
	{
		getStateHelper().put(PropertyKeys.showTime, showTime);
	}

	/**
	 * Get the value: default: true.
	 * @return Whether to show the timezone entry.
	 */
	public boolean isShowTimezone()
	{
		return (Boolean)getStateHelper().eval(PropertyKeys.showTimezone, Boolean.TRUE);
	}

	/**
	 * Whether to show the timezone entry.
	 * @param showTimezone True to show the timezone entry; false to hide it.
	 */
	public void setShowTimezone(boolean showTimezone)
	{
		getStateHelper().put(PropertyKeys.showTimezone, showTimezone);
	}

	/**
	 * Get the value: default: null.
	 * @return A pattern of the date format for values, e.g. 'yyyy-MM-dd'
	 */
	public String getValuePattern()
	{
		return (String)getStateHelper().eval(PropertyKeys.valuePattern, null);
	}

	/**
	 * Set pattern of the date format for values, e.g. 'yyyy-MM-dd'
	 * @param valuePattern A pattern of the date format for values, e.g. 'yyyy-MM-dd'
	 */
	public void setValuePattern(String valuePattern)
	{
		getStateHelper().put(PropertyKeys.valuePattern, valuePattern);
	}

	/**
	 * Get the value: default: default.
	 * @return The timezone setting. The 'default' setting uses the timezone set in the date/time objects; the 'user' setting uses the user timezone.
	 */
	public String getTimezone()
	{
		// Falls back to DEFAULT_TIMEZONE when no setting is stored.
		return (String)getStateHelper().eval(PropertyKeys.timezone, DEFAULT_TIMEZONE);
	}

	/**
	 * Specify the timezone setting. The 'default' setting uses the timezone set in the date/time objects; the 'user' setting uses the user timezone.
	 * @param timezone The timezone setting. The 'default' setting uses the timezone set in the date/time objects; the 'user' setting uses the user timezone.
	 */
	public void setTimezone(String timezone)
	{
		getStateHelper().put(PropertyKeys.timezone, timezone);
	}

	/**
	 * Get the value: default: false.
	 * @return a value indicating whether the month and year menus should always be shown.
	 */
	public boolean isShowMonthAndYearMenus()
	{
		return (Boolean)getStateHelper().eval(PropertyKeys.showMonthAndYearMenus, Boolean.FALSE);
	}

	/**
	 * Set a value indicating whether the month and year menus should always be shown.
	 * @param showMonthAndYearMenus The value indicating whether the month and year menus should always be shown.
	 */
	public void setShowMonthAndYearMenus(boolean showMonthAndYearMenus)
	{
		getStateHelper().put(PropertyKeys.showMonthAndYearMenus, showMonthAndYearMenus);
	}

	/**
	 * Get the value: default: null.
	 * @return The range of years displayed in the year menu when 'showMonthAndYearMenus' is true, specified as [years in the past]:[years in the future].
	 */
	public String getYearMenuRange()
	{
		// Null leaves the year menu range to the renderer; the format is past:future, for example
		// "10:5" for ten years back and five ahead.
		return (String)getStateHelper().eval(PropertyKeys.yearMenuRange, null);
	}

	/**
	 * Specify range of years displayed in the year menu when 'showMonthAndYearMenus' is true, specified as [years in the past]:[years in the future].
	 * @param yearMenuRange The range of years displayed in the year menu when 'showMonthAndYearMenus' is true, specified as [years in the past]:[years in the future].
	 */
	public void setYearMenuRange(String yearMenuRange)
	{
		getStateHelper().put(PropertyKeys.yearMenuRange, yearMenuRange);
	}
}
