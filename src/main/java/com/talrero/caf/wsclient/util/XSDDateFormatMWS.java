package com.talrero.caf.wsclient.util;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.util.time.XSDDateFormat;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * This class implements <em>Date</em> and XML Schema dateTime handling.
 * <p>
 * It converts between Date instances and the dateTime values of the XML Schema Datatype specification (XSD).
 * <p>
 * Not all of the data that a Date instance represents (day, month, year, hour, minute, second, millisecond, time zone) is able to be expressed in the XSD Schema. For this reason,
 * an instance of Date will not round trip with this helper. Dates are formatted in GMT, and parsed offsets are resolved to GMT.
 * 
 * @see java.util.Date
 * @see electric.util.time.XSDDateFormat
 */
@SuppressWarnings("deprecation")
public final class XSDDateFormatMWS extends XSDDateFormat implements ILoggingConstants
{
	private static final String GMT = "GMT";
	private static final ZoneId GMT_ZONE = ZoneId.of(GMT);
	/**
	 * All four formatters render and default to GMT; patterns 2 and 4 also print or read a zone
	 * name.
	 */
	private static final DateTimeFormatter FORMAT_1 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(GMT_ZONE);
	private static final DateTimeFormatter FORMAT_2 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSz").withZone(GMT_ZONE);
	private static final DateTimeFormatter FORMAT_3 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(GMT_ZONE);
	private static final DateTimeFormatter FORMAT_4 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssz").withZone(GMT_ZONE);

	/**
	 * This operation takes a Date instance and returns a String containing an XML Schema Datatype.
	 * <p>
	 * Example value; "2003-10-07T21:05:00.456Z"
	 * 
	 * @param date
	 *           the date to take the value from
	 * @return the XML Schema formatted String value for the given date
	 */
	public String format(Date date)
	{
		String dateTime = FORMAT_2.format(date.toInstant());
		// Formatting gives e.g. "2003-10-07T21:05:00.456GMT", which becomes "...456Z".
		return Strings.replace(dateTime, GMT, (dateTime.endsWith(GMT)) ? "Z" : "");
	}

	/**
	 * This operation takes a String containing an XML Schema Datatype and converts it into a Date instance.
	 * <p>
	 * Example value; "2003-10-07T21:05:00.456Z"
	 * 
	 * @param string
	 *           the string to take the value from
	 * @return the date that came from the string or null if it could not be derived
	 * @see electric.util.time.XSDDateFormat
	 */
	public Date parse(String string)
	{
		try
		{
			//Remove any whitespace
			string = string.trim();

			//The position in the string to start looking for time stamp data
			int pos = string.indexOf(':');
			// The second colon is the one between minutes and seconds; its absence means no
			// seconds and gives null.
			int colon = string.indexOf(':', pos + 1);

			// Invalid Date String if there is no second colon
			if (colon == -1)
			{
				return null;
			}

			//The position of the end of the date/time (usually before the timezone)
			//we must start after the second colon, but also deal with negative tz values where the '-' appears
			int end = colon + 1;
			// Scans the seconds digits but stops before the last character so charAt(end) below
			// stays in range.
			for (; end < string.length() - 1 && Character.isDigit(string.charAt(end)); end++)
				// loop
				;
			boolean hasPrecision = string.charAt(end) == '.';
			if (hasPrecision)
			{
				//an XSD dateTime supports 0 to n characters of precision (nanosecond precision is allowed)
				//Fields like Microseconds and nanoseconds are not handled by the Date class, they can't be preserved
				//so we will just truncate those values

				//Only keep 3 characters of precision for milliseconds
				//A minimum of 3 digits must follow the .
				int digits = end + 1;
				while (digits < string.length() && Character.isDigit(string.charAt(digits)))
				{
					digits++;
				}
				if (digits < end + 4)
				{
					// Fewer than three fraction digits are dropped entirely, so ".45" parses as
					// whole seconds; any zone that follows is kept.
					string = string.substring(0, end) + string.substring(digits);
					hasPrecision = false;
				}
				else
				{
					end += 4;
					int start = end;
					while (end < string.length() && Character.isDigit(string.charAt(end)))
					{
						end++;
					}
					if (end > start)
					{
						if (Log.isLogging(COMMENT_EVENT))
						{
							Log.log(COMMENT_EVENT, "Formatting date resulted in a loss of precision.  Date was " + string + ".  Precision lost was " + string.substring(start, end) + ".");
						}
						// Digits beyond milliseconds are cut out, e.g. ".456789Z" becomes ".456Z",
						// and end is moved back to just after the "456".
						string = string.substring(0, start) + string.substring(end);
						int diff = end - start;
						end -= diff;
					}
				}
			}
			else if (Character.isDigit(string.charAt(end)))
			{
				 //the loop stops before the last character; include it if it is a digit
               end++;
			}
			
			// Convert the space to exactly one 'T' character as a delimiter
			// between date and time values.
			if (string.indexOf('T') == -1 && string.indexOf(' ') != -1)
			{
				string = string.replace(' ', 'T');
			}
			
			if (end == string.length())
			{
				// No text after the time means no zone; the formatter's GMT zone applies.
				return Date.from(ZonedDateTime.parse(string, (hasPrecision) ? FORMAT_1 : FORMAT_3).toInstant());
			}

			// Determine if a time zone is present.

			if (string.charAt(end) == '-' || string.charAt(end) == '+')
			{
				colon = string.indexOf(':', end);

				//if we find an offset timezone
				if (colon != -1)
				{
					//starting with GMT add the offset.
					ZoneId zone = GMT_ZONE;
					try
					{
						// Takes the sign plus hh:mm, e.g. "-05:00" gives zone "GMT-05:00"; an
						// unusable offset falls back to GMT.
						zone = ZoneId.of(GMT + string.substring(end, colon + 3));
					}
					catch (Exception e){}

					// Local date-time is read without the offset and then placed in the offset
					// zone, so "10:00-05:00" becomes 15:00 GMT.
					return Date.from(ZonedDateTime.parse(string.substring(0, end), (hasPrecision) ? FORMAT_1 : FORMAT_3).withZoneSameLocal(zone).toInstant());
				}
			}

			//if we found a timezone
			return Date.from(ZonedDateTime.parse(string, (hasPrecision) ? FORMAT_2 : FORMAT_4).toInstant());
		}
		catch (Exception e)
		{
			// Any parse failure, including a null argument, gives null rather than an exception.
			return null;
		}
	}	
	
}
