package com.talrero.rtl.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/** 
 * The DateFields class represents an easy way to add and subtract time fields to/from a <code>java.util.Date</code> object.
 */
public class DateFields implements Comparable, Serializable {
	
	/**
	 * One slot per Calendar field index; -1 marks a field as unset, so a stored value of -1 cannot
	 * be told apart from an unset field.
	 */
	int[] fields = new int[Calendar.FIELD_COUNT];

	/**
	 * Creates an empty DateFields.
	 */
	public DateFields() {
		clear();		
	}

	/**
	 * Clears all fields of the DateFields.
	 */
	public void clear() {
		for (int i=0;i<Calendar.FIELD_COUNT; i++) 
			fields[i] = -1;
	}


	/**
	 * Checks whether a given field has been set - that is, it contains a value other than -1.
	 */
	public boolean isSet(int field) {
		if (fields[field] != -1) 
			return true;
		return false;
	}


	/**
	 * Checks whether any given field has been set - that is, it contains a value other than -1.
	 */
	public boolean isSet() {
		for (int i=0; i< fields.length; i++) {			
			if (fields[i] != -1) 
				return true;
		}
		return false;
	}



	/**
	 * Checks whether a given field is zero.
	 */
	public boolean isZero(int field) {
		// MONTH holds the month as 0-based, so a set month of 0 is counted as non-zero; for every
		// other field only values above 0 count.
		if (field == Calendar.MONTH) {			
			if (fields[field] >= 0) return false;
		}
		else if (fields[field] > 0) return false;		
		return true;
	}

	/**
	 * Checks whether all given fields are zero.
	 */
	public boolean isZero() {
		for (int i=0; i< fields.length; i++) {
			if (i == Calendar.MONTH) {			
				if (fields[i] >= 0) 
					return false;
			}
			else if (fields[i] > 0) return false;		
		}
		return true;
	}

	
	/**
	 * Sets a value for a specified field.
	 */
	public void set(int field, int value) {
		fields[field] = value;
	}
	
	/**
	 * Retrieves the value of a specified field.
	 */
	public int get(int field) {
		return fields[field];
	}

	/**
	 * Returns a String representation of the contents of this DateFields object.
	 */
	public String format() {
		StringBuffer  buffer = new StringBuffer(24);
		if (isSet(Calendar.YEAR)) {
			buffer.append(get(Calendar.YEAR));
			buffer.append("Y");
		}
		if (isSet(Calendar.MONTH)) {
			// MONTH is stored 0-based, so 1 is added back here; a stored 0 prints as "1M".
			buffer.append(get(Calendar.MONTH) + 1);
			buffer.append("M");
			// The week-of-month form takes precedence, so DAY_OF_MONTH is not printed when
			// WEEK_OF_MONTH is also set.
			if (isSet(Calendar.WEEK_OF_MONTH)) {
				buffer.append(get(Calendar.WEEK_OF_MONTH));
				buffer.append("W");
				if (isSet(Calendar.DAY_OF_WEEK)) {					
					buffer.append(get(Calendar.DAY_OF_WEEK));
					buffer.append("F");
				}
			}
			else if (isSet(Calendar.DAY_OF_MONTH)) {
				buffer.append(get(Calendar.DAY_OF_MONTH));
				buffer.append("d");			
			}		
		}
		else if (isSet(Calendar.WEEK_OF_YEAR)) {
			buffer.append(get(Calendar.WEEK_OF_YEAR));
			buffer.append("w");
			if (isSet(Calendar.DAY_OF_WEEK)) {					
				buffer.append(get(Calendar.DAY_OF_WEEK));
				buffer.append("F");
			}		
		}
		else if (isSet(Calendar.DAY_OF_YEAR)) {
			buffer.append(get(Calendar.DAY_OF_YEAR));
			buffer.append("D");			
		}

		// time
		if (isSet(Calendar.HOUR_OF_DAY) 
			|| isSet(Calendar.MINUTE) 
			|| isSet(Calendar.SECOND)) {
			if (buffer.length() > 0)
				buffer.append("T");
			if (isSet(Calendar.HOUR_OF_DAY)) {
				buffer.append(get(Calendar.HOUR_OF_DAY));
				if (isSet(Calendar.MINUTE)) {
					buffer.append(":");
					buffer.append(get(Calendar.MINUTE));
					if (isSet(Calendar.SECOND)) {
						buffer.append(":");
						buffer.append(get(Calendar.SECOND));
					}
				}			
			}
			else if (isSet(Calendar.MINUTE)) {
				// With no hour set, the time is written with a leading "00:", e.g. minute 5 and
				// second 30 give "T00:5:30".
				buffer.append("00:");
				buffer.append(get(Calendar.MINUTE));
				if (isSet(Calendar.SECOND)) {
					buffer.append(":");
					buffer.append(get(Calendar.SECOND));
				}
			}
		}		
		return buffer.toString();
	}


	/**
	 * Parses the specified String and constructs a DateFields object.
	 */
	public static DateFields parse(String interval) {
		DateFields date = new DateFields();
		// The delimiters are returned as tokens, so each number token is followed by its unit
		// token; "*" in place of a number leaves that field unset.
		StringTokenizer toker = new StringTokenizer( interval, "YMWwDdFT:", true);
		// A number with no unit after it keeps the previous unit, starting with ":" and reset to
		// ":" after "T", so a bare "10" is read as the hour.
		String units = ":";

		boolean dontCare = false;
		int value = 0;
		while ( toker.hasMoreTokens()) {		
			String token = toker.nextToken();
			if ( token.equals( "T" )) {
				units = ":";
				continue;
			}

			dontCare = token.equals( "*" );
			if (!dontCare)
				value = Integer.parseInt( token );
			if (toker.hasMoreTokens())
				units = toker.nextToken();
			if (units.equals("Y")) {
				if (!dontCare)
					date.set(Calendar.YEAR, value);
			}
			else if (units.equals("M")) {
				if (!dontCare)
					date.set(Calendar.MONTH, value - 1);
			}
			else if (units.equals("W")) {
				if (!dontCare)
					date.set(Calendar.WEEK_OF_MONTH, value);
			}
			else if (units.equals("w")) {
				if (!dontCare)
					date.set(Calendar.WEEK_OF_YEAR, value);
			}
			else if (units.equals("D")) {
				if (!dontCare)
					date.set(Calendar.DAY_OF_YEAR, value);
			}
			else if (units.equals("d")) {
				if (!dontCare)
					date.set(Calendar.DAY_OF_MONTH, value);
			}
			else if (units.equals("F")) {
				if (!dontCare)
					date.set(Calendar.DAY_OF_WEEK, value);
			}
			else if (units.equals(":")) {
				// temp records which time parts have been consumed, including "*" ones, so "*:30"
				// sets only the minute while still moving past the hour.
				DateFields temp = new DateFields();
				do {
					
					if (!temp.isSet(Calendar.HOUR_OF_DAY)) {
						temp.set(Calendar.HOUR_OF_DAY, value);
						if (!dontCare)
							date.set(Calendar.HOUR_OF_DAY, value);
					}
					else if (!temp.isSet(Calendar.MINUTE)) {
						temp.set(Calendar.MINUTE, value);
						if (!dontCare)
							date.set(Calendar.MINUTE, value);
					}
					else if (!temp.isSet(Calendar.SECOND)) {
						temp.set(Calendar.SECOND, value);
						if (!dontCare)
							date.set(Calendar.SECOND, value);
					}
					else
						break;
						
					if (toker.hasMoreTokens()) {
						token = toker.nextToken();
						if (":".equals(token))
							token = toker.nextToken();
						if (token == null)
							break;
						dontCare = token.equals( "*" );
						if (!dontCare)
							value = Integer.parseInt( token );
					}
					else
						break;

				} while (true);
				
					
			}		
		}
		return date;
	}

	/**
	 * Add all set DateFields fields to a specified Date
	 * @param date To which date to add the fields
	 * @return Result of the addition
	 */
	public long addToDate(java.util.Date date) {

		Calendar calendar = Calendar.getInstance(); 
		calendar.setLenient(true); 
		calendar.setTime(date); //1) first set time 
		for (int i=0; i<fields.length; i++) {
			if (isSet(i)) {
				if (i == Calendar.MONTH)
					calendar.add(i, get(i)+1); 	 
				else
					calendar.add(i, get(i)); //2) add fields
			}
		}
		// Fields are added in index order (year, then month, then days and time), and the result
		// is returned as epoch milliseconds.
		return calendar.getTime().getTime();

	}
	
    /**
     * Converts the current dateFields object to a <code>Date</code>.
     * @return the set fields applied to the epoch, as a <code>Date</code>.
     */
    public Date toDate() {
        // Starts from epoch millisecond 0 in the default time zone and overwrites only the fields
        // that are set.
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true); 
        calendar.setTimeInMillis(0l);
        for (int i=0; i<fields.length; i++) {
            if (isSet(i)) {
                if (i == Calendar.MONTH)
                    calendar.set(i, get(i)); 	 
                else
                    calendar.set(i, get(i));
            }
        }
        return calendar.getTime();
    }

	/**
	 * Substracts all set DateFields fields from a specified Date
	 * @param date From which date to subtract the fields
	 * @return Result of the substraction
	 */
	public long substractFromDate(java.util.Date date) {

		Calendar calendar = Calendar.getInstance(); 
		calendar.setLenient(true); 
		calendar.setTime(date); //1) first set time 
		for (int i=0; i<fields.length; i++) {
			if (isSet(i)) {
				if (i == Calendar.MONTH)
					calendar.add(i, -(get(i)+1)); 	 
				else
					calendar.add(i, -get(i)); //2) subtract fields
			}
		}
		return calendar.getTime().getTime();

	}

	/**
	 * Sets, rather than adds, every field that is set onto the given date; MONTH is passed through
	 * as its 0-based value.
	 */
	public java.util.Date put(java.util.Date date) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setLenient( true );
		calendar.setTime(date);
		for (int i=0; i< fields.length; i++) {
			if (isSet(i)) {
				if (i == Calendar.MONTH)
					calendar.set(i, get(i));
				else
					calendar.set(i, get(i));	
			}
		}
		return calendar.getTime();
		
	}

	/**
	 * Checks whether one DateFields overlaps/"contains" this DateFields.
	 */
	public boolean overlaps(DateFields overlap) {
		// True when any field is set in both objects and the other object's value is not 0.
		for (int i=0; i<fields.length; i++) {
			if (	(isSet(i)) 
				&& (overlap.isSet(i))		
				&& (overlap.get(i) != 0) )
				return true;
		}
		return false;
	}

	/**
	 * Comparable implementation.
	 * Will only work if this and obj are any instances of DateFields.
	 */
	public int compareTo(Object obj) {
		return compareTo((DateFields)obj);
	}


	/**
	 * Compares the field values of this DateFields with those of a given
	 * DateFields in order of their significance.
	 * <TABLE>
	 * <TR><TD>A field that has been set is always "bigger" than one that is 
	 *					not set or empty.</TD>
	 *		<TD></TD>
	 * </TR>
	 * <TR><TD>Field that is set and equals 0 is smaller than 1</TD>
	 *		<TD></TD>
	 * </TR>
	 * <TR><TD>Field that is set, comparison based on field value</TD>
	 *		<TD></TD>
	 * </TR>
	 * </TABLE>
	 * 
	 * For example 
	 * <BR>empty is smaller than 1Y (just empty)
	 * <BR>0Y is smaller than 1Y (since 0 is less than 1)
	 * 
	 */
	public int compareTo(DateFields dateFields) {
		// Fields are compared in Calendar index order, so a lower index decides first, e.g. YEAR
		// before MONTH.
		for (int i=0; i<fields.length; i++) {
			if (	(isSet(i)) 
				&& (!dateFields.isSet(i)) )
				return 1;
			else if (	(!isSet(i)) 
				&& (dateFields.isSet(i)) )
				return -1;
			else if (	(isSet(i)) 
					&& (dateFields.isSet(i)) ) {
				if (get(i) > dateFields.get(i))
					return 1;
				else if (get(i) < dateFields.get(i))
					return -1;
			}
		}
		return 0;

	}

	public boolean equalsByIsSet(DateFields dateFields, boolean skipTime) {
		int max = fields.length;
		// With skipTime, only indices 0 to 8 (ERA through DAY_OF_WEEK_IN_MONTH) are compared,
		// leaving AM_PM and the time fields out.
		if (skipTime)
			max = 9;

		for (int i=0; i < max; i++) {
			if (isSet(i) != dateFields.isSet(i)) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsByIsSet(DateFields dateFields) {
		return equalsByIsSet(dateFields, false);
	}

	public boolean equalsByIsZero(DateFields dateFields, boolean skipTime) {
		int max = fields.length;
		if (skipTime)
			max = 9;

		for (int i=0; i < max; i++) {
			if (isZero(i) != dateFields.isZero(i)) {
				return false;
			}
		}
		return true;
	}

	public boolean equalsByIsZero(DateFields dateFields) {
		return equalsByIsZero(dateFields, false);
	}

	public static String getFieldName(int field) {
		// The numbers match the java.util.Calendar field constants; any other index is returned as
		// its decimal string.
		switch (field) {				   
			case Calendar.ERA : return "ERA";
			case Calendar.YEAR : return "YEAR";
			case Calendar.MONTH : return "MONTH";
			case Calendar.WEEK_OF_YEAR : return "WEEK_OF_YEAR";
			case Calendar.WEEK_OF_MONTH : return "WEEK_OF_MONTH";
			case Calendar.DAY_OF_MONTH : return "DAY_OF_MONTH";
			case Calendar.DAY_OF_YEAR: return "DAY_OF_YEAR";
			case Calendar.DAY_OF_WEEK : return "DAY_OF_WEEK";
			case Calendar.DAY_OF_WEEK_IN_MONTH : return "DAY_OF_WEEK_IN_MONTH";
			case Calendar.AM_PM: return "AM_PM";
			case Calendar.HOUR: return "HOUR";
			case Calendar.HOUR_OF_DAY: return "HOUR_OF_DAY";
			case Calendar.MINUTE: return "MINUTE";
			case Calendar.SECOND : return "SECOND";
			case Calendar.MILLISECOND : return "MILLISECOND";
			case Calendar.ZONE_OFFSET : return "ZONE_OFFSET";
			case Calendar.DST_OFFSET: return "DST_OFFSET";
			default: return Integer.toString(field);
		}
	}


	
}
