package com.talrero.caf.faces.validator;

import com.zallador.g11n.util.DateFormatContext;
import com.zallador.g11n.util.iContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.object.DateRange;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
* 
* Validator that ensures that a date is between the minimum 
* and maximum values (inclusive).
* 
* This is a multiple-data type Validator. The content of
* the data type the Validator is handling will decide which 
* data type the Validator will handle.
* 
* This Validator can handle the following datatypes:
*
* String containing a formatted date
* Date
* Calendar
* DateRange
*
* The formatting options mirror the date options in the Chooser.
* 
* Note:  The format must correctly parse the input date.
*/

@ClientSideValidator(
    function = "CAF.Validator.dateRange",
    base = "wm_cafshared",
    scripts = {
    @ClientSideScript(resource="/dyn/j/ui/js/validators/standard/standard.js", library="validators/standard/standard"),
    @ClientSideScript(resource="/dyn/controls/date.js", library="controls/date") 
    }
)
public class FormattedDateRange extends BaseValidator
{
	
	/**
	* Validator's id
	*/
	public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.FormattedDateRange";
	
	/**
	* Message Ids
	*/
	public static final String AFTER_MAX_MESSAGE_ID = "validator.error.value.date.max";
	public static final String BEFORE_MIN_MESSAGE_ID = "validator.error.value.date.min";
	
	/**
	* These error message ids that use datetime are only used if the m_bUseTime flag is true
	* otherwise they use the correct date messages from below
	*/
	public static final String FORMAT_DATE_ERROR_ID = "validator.error.value.date.format";
	public static final String FORMAT_DATE_TIME_ERROR_ID = "validator.error.value.datetime.format";
	public static final String MIN_DATE_TIME_ERROR_ID = "validator.error.min.datetime.format";
	public static final String MIN_DATE_ERROR_ID = "validator.error.min.date.format";
	public static final String MAX_DATE_TIME_ERROR_ID = "validator.error.max.datetime.format";
	public static final String MAX_DATE_ERROR_ID = "validator.error.max.date.format";
	public static final String INPUT_DATE_ERROR_ID = "error.parsing.date.format";
	public static final String INPUT_DATE_TIME_ERROR_ID = "error.parsing.datetime.format";
	
	public static final String DEFAULT_DATE_PATTERN = "yyyyy MMMMM dd";
	public static final String DEFAULT_TIME_PATTERN = "kk:mm:ss";
	
    /** Minimum date to pass the Validator check */
    protected String m_sminimum = null;

    /** Maximum date allowed to pass the Validator check */
    protected String m_smaximum = null;

    /**
    * The time zone to enter the date in. If not set the user's time zone is used.
    */
    protected String m_sTimeZone = null;
	
	/**
	* The Date pattern to format the date with. If not set then uses the locale's default pattern
	*/
	protected String m_sDatePattern = null;
	
	/**
	* The time pattern. If not set then uses the locale's default pattern
	*/	
	protected String m_sTimePattern = null;
    
    /**
    * Flag that indicates if we want a date time range or date only
    */ 
    protected Boolean m_bUseTime = new Boolean(true);	

    /**
    * Formated Minimum and Maximum values, used primarily to display to client
    */
    protected transient String m_formattedMinimum = null;
    protected transient String m_formattedMaximum = null;

    /**
    * Constructor. Minimum and maximum are left unset.
    */
    public FormattedDateRange()
    {
    }
    /**
    * Construct Validator with the specified maximum date
    * 
    * @param maximum Maximum allowed date
    */
    public FormattedDateRange( String maximum )
    {
        m_smaximum = maximum;
    }

    /**
    * Construct Validator with the specified min & max
    * 
    * @param maximum Maximum allowed date
    * @param minimum Minimum allowed date
    */
    public FormattedDateRange( String maximum, String minimum  )
    {
        m_smaximum = maximum;
        m_sminimum = minimum;
    }
    
    /**
    * Determine if specified value is valid.
    * 
    * @param context The FacesContext 
    * @param component The UIComponent 
    * @param value The value to be validated 
    * @throws ValidatorException If the value is invalid
    */
    public void validate( FacesContext context, UIComponent component, Object value ) throws ValidatorException
    {
      super.validate( context, component, value );

      DateFormat dFormat = resolveDateFormat(context);  
      // The bounds are resolved before the value type is known, so a bound that no format can read
      // fails validation even when the value itself would pass.
      Date dMin = getMin(dFormat, context);
      Date dMax = getMax(dFormat, context);

      // A String that is empty or only whitespace is not range-checked and passes; Calendar, Date
      // and DateRange values have no such shortcut.
      if( value instanceof String )
      {
        if( ( (String)value ).trim().length() > 0 )
        {
          try
          {
            ParsePosition pos = new ParsePosition( 0 );
            Date val = dFormat.parse( (String)value, pos );
            // The parse must use every character: a null error index alone would still accept
            // trailing text, so the end index must equal the full length.
            if( pos.getErrorIndex() == -1 && pos.getIndex() == ( (String)value ).length() )
              localValidate( val, dMin, dMax, dFormat );
            else
              throw getInputFormatDateTimeError();
          }
          catch( IllegalArgumentException ex )
          {
              throw getBadInputMsg( "value", ex );
          }
          catch( NullPointerException ex )
          {
              throw getBadInputMsg( "value", ex );
          }
        }
      }
      else // Maybe it is a Calendar, Date or DateRange
      if( value instanceof Calendar )
        localValidate( (Calendar)value, dMin, dMax, dFormat );
      else
      if( value instanceof Date )
        localValidate( (Date)value, dMin, dMax, dFormat );
      else if (value instanceof DateRange) {
    	  DateRange dateRange = (DateRange)value;
    	  // Both ends of the range are checked against the same bounds, the start first, so a
    	  // start below the minimum is the one reported.
    	  localValidate( dateRange.calculateStart(), dMin, dMax, dFormat );
    	  localValidate( dateRange.calculateEnd(), dMin, dMax, dFormat );
      }
      else
       throw getBadInputTypeMsg( value.toString(), value.getClass().getName(), "Long, long, Date, Calander" );
    }

    /**
    * Determine if specified value is valid.
    * 
    * @param dValue Parsed date (Date) to be validated 
    * @param dMin Minimum allowed date
    * @param dMax Maximum allowed date
    * @param dFormat Format used for the messages
    * @throws ValidatorException If the value is invalid
    */
    public void localValidate( Date dValue, Date dMin, Date dMax, DateFormat dFormat )
    {
      try
      {
        // A null dMin or dMax makes before/after throw NullPointerException, which is reported as
        // bad input; unlike the Calendar overload, an unset bound is not skipped here.
        if( dValue.before( dMin ) )
          throw getBeforeMinMsg( dFormat.format( dValue ), dFormat.format( dMin ) );
        else
        if( dValue.after( dMax ) )
          throw getAfterMaxMsg( dFormat.format( dValue ), dFormat.format( dMax ) );
      }
      catch( NullPointerException ex )
      {
          throw getBadInputMsg( "value", ex );
      }
    }

    /**
    * Determine if specified value is valid.
    * 
    * @param dValue Parsed date (Calendar) to be validated 
    * @param dMin Minimum allowed date
    * @param dMax Maximum allowed date
    * @param dFormat Format used for the messages
    * @throws ValidatorException If the value is invalid
    */
    public void localValidate( Calendar dValue, Date dMin, Date dMax, DateFormat dFormat )
    {
      try
      {
          // Compare as a Date; Calendar.before/after only compare against other Calendars
          if( dMin != null && dValue.getTime().before( dMin ) )
            throw getBeforeMinMsg( dFormat.format( dValue.getTime() ), dFormat.format( dMin ) );
          else
          if( dMax != null && dValue.getTime().after( dMax ) )
            throw getAfterMaxMsg( dFormat.format( dValue.getTime() ), dFormat.format( dMax ) );
      }
      catch( NullPointerException ex )
      {
          // Unlike the Date overload, the caught exception is not passed on, so its cause is not
          // kept in the message.
          throw getBadInputMsg( "value" );
      }
    }
    
    // Tries four parsers in turn: the configured format, the fixed default patterns, the default
    // patterns in the US locale, and finally the Date.toString() layout. Only when all four fail
    // is the minimum reported as unreadable.
    protected Date getMin(DateFormat dFormat, FacesContext context) {
    	Date date = null;
    	try {
	    	date = dFormat.parse(m_sminimum);
    	} catch (ParseException e) {
	        try {
	
	            // The fixed format is kept in the local variable only; the caller's format is
	            // untouched and is still used for the messages.
	            dFormat = resolveFixedFormat(context);
	            date = dFormat.parse(m_sminimum);
	        }
	        catch( ParseException ex2 )
	        {
	            try 
	            {
	                date = resolveToDefaultStringFormat().parse(m_sminimum);
	            } 
	            catch (ParseException e1) {
	            	
	                    // Try the standard Java toString() format
	                    try {
	                        date = resolveToStringFormat().parse(m_sminimum);
	                    } catch (Exception e2) {
	                        throw getMinFormatDateTimeError();
	                    }
	            }
	        }            	
    	}
    	return date;
    }
    
    // Same fallback chain as getMin, applied to the maximum.
    protected Date getMax(DateFormat dFormat, FacesContext context) {
    	Date date = null;
    	try {
	    	date = dFormat.parse(m_smaximum);
    	} catch (ParseException e) {
	        try {
	
	            dFormat = resolveFixedFormat(context);
	            date = dFormat.parse(m_smaximum);
	        }
	        catch( ParseException ex2 )
	        {
	            try 
	            {
	                date = resolveToDefaultStringFormat().parse(m_smaximum);
	            } 
	            catch (ParseException e1) {
	            	
	                    // Try the standard Java toString() format
	                    try {
	                        date = resolveToStringFormat().parse(m_smaximum);
	                    } catch (ParseException e2) {
	                        throw getMaxFormatDateTimeError();
	                    }
	            }
	        }            	
    	}
    	return date;
    }
    
    /**
    * Create standard exception with localized message
    * 
    * @param sVal The value that is being validated 
    * @param sMaxVal The maximum value in a range 
    * @return ValidatorException with localized messsage.
    */
    ValidatorException getAfterMaxMsg( String sVal, String sMaxVal )
    {
		Object[] args = new Object[2];
		args[0] = sVal;
		args[1] = sMaxVal;      
		
        return getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null,
        AFTER_MAX_MESSAGE_ID, args );
    }
    
    /**
    * Create standard exception with localized message
    * 
    * @param sVal The value that is being validated 
    * @param sMinVal The minimum value in a range 
    * @return ValidatorException with localized messsage.
    */
    ValidatorException getBeforeMinMsg( String sVal, String sMinVal )
    {
		Object[] args = new Object[2];
		args[0] = sVal;
		args[1] = sMinVal;      
		
        return getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null,
        BEFORE_MIN_MESSAGE_ID, args );
    }
    
    /**
    * Get Input Format Date Time
    * 
    * @return ValidatorException with localized messsage.
    */
    ValidatorException getInputFormatDateTimeError()
    {
      // When time is in use, the message gets the date and time patterns as its two arguments;
      // otherwise it gets the date pattern alone.
      Object args[] = m_bUseTime ?
          new Object[]{ m_sDatePattern, m_sTimePattern } : new Object[]{ m_sDatePattern };
      return getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null,
          m_bUseTime ?
          INPUT_DATE_TIME_ERROR_ID : INPUT_DATE_ERROR_ID, args );
    }
    
    /**
    * Get Min Format Date Time
    * 
    * @return ValidatorException with localized messsage.
    */
    ValidatorException getMinFormatDateTimeError()
    {
      // The arguments give the configured patterns followed by the fixed defaults, so the message
      // can list both accepted forms. Note the message id chosen below is the MAX one although
      // this reports the minimum.
      Object args[] = m_bUseTime ? 
          new Object[]{ m_sDatePattern, m_sTimePattern, DEFAULT_DATE_PATTERN, DEFAULT_TIME_PATTERN } : new Object[]{ m_sDatePattern, DEFAULT_DATE_PATTERN };

      return getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null,
          m_bUseTime ? MAX_DATE_TIME_ERROR_ID : MAX_DATE_ERROR_ID, args );
    }
    
    /**
    * Get Max Format Date Time
    * 
    * @return ValidatorException with localized messsage.
    */
    ValidatorException getMaxFormatDateTimeError()
    {    
      // Mirror of the minimum case; the message id chosen below is the MIN one.
      Object args[] = m_bUseTime ?
           new Object[]{ m_sDatePattern, m_sTimePattern, DEFAULT_DATE_PATTERN, DEFAULT_TIME_PATTERN } : new Object[]{ m_sDatePattern, DEFAULT_DATE_PATTERN };

      return getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null,
          m_bUseTime ? MIN_DATE_TIME_ERROR_ID : MIN_DATE_ERROR_ID, args );
    }  

    /**
    * Get Maximum allowed Date the Validator allows
    * 
    * @return Maximum allow value to input
    */
    public String getMaximum()
    {
      // The formatted value is cached in a transient field and computed only once. Changing the
      // maximum through setMaximum does not clear the cache, so the old text keeps being returned.
      if( m_formattedMaximum == null )
      {
        FacesContext context = FacesContext.getCurrentInstance();
        DateFormat dFormat = resolveDateFormat(context);
        Date date = null;
        try {
        	date = dFormat.parse(m_smaximum);
        } catch (ParseException e) {
	        try {
	
	            DateFormat dFixed = resolveFixedFormat(context);
	            date = dFixed.parse(m_smaximum);
	        }
	        catch( ParseException ex2 )
	        {
	            try 
	            {
	                date = resolveToDefaultStringFormat().parse(m_smaximum);
	            } 
	            catch (ParseException e1) {
	            	
	                    // Try the standard Java toString() format
	                    try {
	                        date = resolveToStringFormat().parse(m_smaximum);
	                    } catch (Exception e2) {
	                        // Cannot do anything with the value at this point
	                    }	            	
	            }
	        }            	
        }

        // If no parser can read the maximum, null is returned and nothing is cached, so the
        // parsing is tried again on the next call.
        if (date != null) {
        	// The result is always rendered in the configured format, whichever parser managed to
        	// read it, so the client sees one consistent form.
        	m_formattedMaximum = dFormat.format(date);
        }
      }
      return m_formattedMaximum;
    }

    /**
    * Set Maximum date.
    * 
    * @param maximum Maximum allowed date to validate
    */
    public void setMaximum( String maximum )
    {
        m_smaximum = maximum;
    }
    
    /**
    * Create and return the date format using our inputs
    * 
    * @param context The FacesContext
    * @return Date format
    */
    protected DateFormat resolveDateFormat(FacesContext context) {
        // Precision passed to the format factory: 0 when the time pattern has no seconds, 1 when
        // it has seconds ("s"), and 2 when it has milliseconds ("S"). For example "HH:mm:ss.SSS"
        // gives 2, "HH:mm" gives 0.
        int timePrecision = 0;

        iContext g11nContext = new iContext(getClientLocale(context));

        if (!StringTools.isEmpty(m_sTimeZone)) {
            // Set the folks time zone
            g11nContext.setTimeZone(m_sTimeZone);
        } else {
            g11nContext.setTimeZone(DateUtils.getUserTimeZone(context).getID());
        }

        DateFormatContext dFormatContext = g11nContext.getDateFormatContext();

        // Always set if we have one
        if (!StringTools.isEmpty(m_sDatePattern)) {
            dFormatContext.setDatePattern(3, m_sDatePattern);
        }
        if (m_bUseTime && !StringTools.isEmpty(m_sTimePattern)) {
            dFormatContext.setTimePattern(3, m_sTimePattern);
            // "S" is checked first because a pattern with milliseconds normally also has seconds;
            // checking "s" first would give the lower precision.
            if (m_sTimePattern.contains("S")) timePrecision = 2;     
            else if (m_sTimePattern.contains("s")) timePrecision = 1;
        }
        g11nContext.setDateFormatContext(dFormatContext);
        // The time style -1 is passed when time is not used, so the format is date-only. A null
        // m_bUseTime would throw NullPointerException when it is unboxed here.
        DateFormat dFormat = g11nContext.getDateFormatInstance(3, m_bUseTime ? 3 : -1, timePrecision);
        
        return dFormat;
    }

    /**
    * Create and return the date format using the fixed default patterns
    * 
    * @param context The FacesContext
    * @return Date format
    */
    protected DateFormat resolveFixedFormat(FacesContext context) {

        iContext g11nContext = new iContext(getClientLocale(context));

        if (!StringTools.isEmpty(m_sTimeZone)) {
            // Set the folks time zone
            g11nContext.setTimeZone(m_sTimeZone);
        } else {
            g11nContext.setTimeZone(DateUtils.getUserTimeZone(context).getID());
        }

        DateFormatContext dFormatContext = g11nContext.getDateFormatContext();

        dFormatContext.setDatePattern(3, DEFAULT_DATE_PATTERN);
        dFormatContext.setTimePattern(3, DEFAULT_TIME_PATTERN);

        g11nContext.setDateFormatContext(dFormatContext);
        // Precision is 0 here, so the default pattern is used whatever the configured time pattern
        // holds.
        DateFormat dFormat = g11nContext.getDateFormatInstance(3, m_bUseTime ? 3 : -1, 0);
        	
        return dFormat;
    }
    
    /**
     * Parser for the default date and time patterns
     *
     * @return New SimpleDateFormat based on the US locale
     */
    protected SimpleDateFormat resolveToDefaultStringFormat() {
        // Uses the US locale so that the month names in DEFAULT_DATE_PATTERN parse the same on any
        // server. A new instance is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(DEFAULT_DATE_PATTERN + " " + DEFAULT_TIME_PATTERN, Locale.US);
    }
    	
   /**
    * Parser for the format of Date.toString()
    *
    * @return New SimpleDateFormat based on the US locale
    */
   protected SimpleDateFormat resolveToStringFormat() {
       return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
   }

    /**
    * Get minimum allowed value for valid input
    * 
    * @return returns the minimum allowed date
    */
    public String getMinimum(){
    	// Same caching as getMaximum; a later setMinimum does not clear it.
    	if (m_formattedMinimum == null) {
	      FacesContext context = FacesContext.getCurrentInstance();
	      DateFormat dFormat = resolveDateFormat(context);
	      Date date = null;
	      try {
	    	  date = dFormat.parse(m_sminimum);
	      } catch (ParseException e) {
	          try {
	              DateFormat dFixed = resolveFixedFormat(context);
	              date = dFixed.parse(m_sminimum);
	          }
	          catch( ParseException ex2 )
	          {
	              try 
	              {
	            	  date = resolveToDefaultStringFormat().parse(m_sminimum);
	              } 
	              catch (Exception e1) {
	            	  try {
	                      date = resolveToStringFormat().parse(m_sminimum);
	            	  } catch (Exception e2) {
	                      // Cannot do anything with the value at this point
	            	  }
	              }
	          }            	
	      }
	      if (date != null) {
	    	  m_formattedMinimum = dFormat.format(date);
	      }
    	}
    	return m_formattedMinimum;
    }

    /**
    * Set minimum date.
    * 
    * @param minimum Minimum allowed date to validate
    */
    public void setMinimum( String minimum )
    {
        m_sminimum = minimum;
    }

	/**
	* The Date pattern to format the date with.
	*
	* @param sValue The Date pattern
	*/	
	public void setDatePattern(String sValue) { 
	    m_sDatePattern = sValue;
	}
	
	/**
	* The Date pattern to format the date with.
	*
	* @return The Date pattern, or the locale's default if not set
	*/	
	public String getDatePattern() {
    if (StringTools.isEmpty(m_sDatePattern)) {
        iContext g11nContext = new iContext(getClientLocale(FacesContext.getCurrentInstance()));
        DateFormatContext dFormatContext = g11nContext.getDateFormatContext();
        return dFormatContext.getDatePattern(3);
    } else {
        return m_sDatePattern;
    }
	}
	
	/**
	* The time pattern to format the date with.
	*
	* @param sValue The time pattern
	*/	
	public void setTimePattern(String sValue) { 
	    m_sTimePattern = sValue;
	}
	
	/**
	* The time pattern to format the date with.
	*
	* @return The time pattern, or the locale's default if not set and time is used
	*/	
	public String getTimePattern() {
    // When time is not used, the field is returned as it is, which may be null.
    if (StringTools.isEmpty(m_sTimePattern) && m_bUseTime) {
        iContext g11nContext = new iContext(getClientLocale(FacesContext.getCurrentInstance()));
        DateFormatContext dFormatContext = g11nContext.getDateFormatContext();
        return dFormatContext.getTimePattern(3);
    } else {
        return m_sTimePattern;
    }
	}

    /**
    * Set Use Time
    *
    * @param bValue Use Time with the date
    */  
     
     public void setUseTime(Boolean bValue) {
        m_bUseTime = bValue;
    }
    
	/**
	* Get Use Time
	*
	* @return Boolean for UseTime
	*/		
     public Boolean getUseTime() {
        return m_bUseTime;
    }

	/**
	* The time zone
	*
	* @return String for time zone
	*/	
	public String getTimeZone() {
    if (StringTools.isEmpty(m_sTimeZone)) {
        // The zone is resolved for each call and is not stored, so an unset field always follows
        // the current user's zone.
        return DateUtils.getUserTimeZone(FacesContext.getCurrentInstance()).getID();
    } else {
        return m_sTimeZone;
    }
	}
	
	/**
	* The timezone to format the date in.
	*
	* @param sValue The timezone id
	*/	 
	public void setTimeZone(String sValue) {
	    m_sTimeZone = sValue;
	}
	
	/**
	* Method that saves the state of the Object
	*/
	
	public Object saveState( FacesContext context )
	{
	   // The slot order must match restoreState exactly. m_formattedMinimum and m_formattedMaximum
	   // are not saved, so they are rebuilt on first use after a restore.
	   Object values[] = new Object[ 8 ];
	   values[ 0 ] = super.saveState( context);
	   values[ 1 ] = m_clientLocale;
	   values[ 2 ] = m_sDatePattern;
	   values[ 3 ] = m_sTimePattern;
	   values[ 4 ] = m_bUseTime;
		 values[ 5 ] = m_smaximum;
	   values[ 6 ] = m_sminimum;
	   values[ 7 ] = m_sTimeZone;
	   
	   return( values );
	}
	
	/**
	* Method that restores the state for the object
	*/
	
	public void restoreState( 
		FacesContext context, Object state )
	{
	   Object values[] = (Object[])state;
	   int index = 0;
	
	   super.restoreState( context, values[ index++ ]);
	   // The restored values are read in the same order saveState wrote them; adding a field means
	   // changing both methods together.
	   m_clientLocale = (Locale)values[ index++ ];
	   m_sDatePattern      = (String)values[ index++ ];
	   m_sTimePattern      = (String)values[ index++ ];
	   m_bUseTime          = (Boolean)values[ index++ ];
	   m_smaximum      = (String)values[ index++ ];
	   m_sminimum          = (String)values[ index++ ];
	   m_sTimeZone         = (String)values[ index++ ];
	}
}
