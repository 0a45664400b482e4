package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
* 
* Validator that ensures that a long's value is between the minimum 
* and maximum values (inclusive). The default minimum long is 
* Long.MIN_VALUE. The default maximum long is Long.MAX_VALUE.
* 
* This is a multiple-data type Validator. The content of
* the data type the Validator is handling will decide which 
* data type the Validator will handle.
* 
* This Validator can handle the following datatypes:
*
* Long
* String containing Long value
* Number
*/

@ClientSideValidator(
function = "CAF.Validator.formattedLongRange",
base = "wm_cafshared",
scripts = {
 @ClientSideScript(resource="/dyn/j/ui/js/validators/standard/standard.js", library="validators/standard/standard")  
}
)
public class FormattedLongRange extends BaseFormattedNumberValidator
{
	
	/**
	* Validator's id 
	*/
	public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.FormattedLongRange";

    /** Minimum long to pass the Validator check */
    protected Long m_minimum = new Long( Long.MIN_VALUE );

    /** Maximum long allowed to pass the Validator check */
    protected Long m_maximum = new Long( Long.MAX_VALUE );

    
    
    /**
    * Default Minimum limit set to Long.MIN_VALUE and Maximum Long.MAX_VALUE 
    * 
    */
    public FormattedLongRange ()
    {
    }

    /**
    * Construct Validator with the specified maximum, and a minimum of Long.MIN_VALUE
    * 
    * @param maximum Maximum allowed long
    */
    public FormattedLongRange ( String maximum )
    {
        // The String is parsed with Long's own parser, not the locale number format, so grouping
        // separators such as "1,000" throw NumberFormatException.
        m_maximum = new Long ( maximum );
    }

    /**
    * Construct Validator with the specified maximum, and a minimum of Long.MIN_VALUE
    * 
    * @param maximum Maximum allowed long
    */
    public FormattedLongRange ( long maximum )
    {
        m_maximum = new Long ( maximum );
    }

	/**
	* Construct Validator with the specified maximum, and a minimum of Long.MIN_VALUE
	* 
	* @param maximum Maximum allowed long
	*/
    public FormattedLongRange ( Long maximum )
    {
        m_maximum = maximum;
    }
    

    /**
    * Construct Validator with the specified min & max
    * 
    * @param maximum Maximum allowed long
    * @param minimum Minimum allowed long
    */
    public FormattedLongRange ( String maximum, String minimum  )
    {
        m_maximum = new Long ( maximum );
        m_minimum = new Long ( minimum );
    }

    /**
    * Construct Validator with the specified min & max
    * 
    * @param maximum Maximum allowed long
    * @param minimum Minimum allowed long
    */
    public FormattedLongRange ( long maximum, long minimum  )
    {
        m_maximum = new Long ( maximum );
        m_minimum = new Long ( minimum );
    }

	/**
	* Construct Validator with the specified min & max
	* 
	* @param maximum Maximum allowed long
	* @param minimum Minimum allowed long
	*/
    public FormattedLongRange ( Long maximum, Long minimum  )
    {
        m_maximum = maximum;
        m_minimum = minimum;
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

      if( value instanceof String )
      {
        // Input that is empty or only whitespace is not range-checked and passes.
        if( ( (String)value ).trim().length() > 0 )
        {
          NumberFormat nfDecFormat = getNumberFormater(context);
          nfDecFormat.setParseIntegerOnly( true );
          ParsePosition pos = new ParsePosition( 0 );
          // The formatter is set to parse integers only, so parsing stops at the decimal
          // separator. "12.5" then fails the full-length check below and is rejected as bad input,
          // not rounded.
          Number val = nfDecFormat.parse( (String)value, pos );
          // The parse must use every character, so trailing text is rejected instead of being cut
          // off.
          if( pos.getErrorIndex() == -1 && pos.getIndex() == ( (String)value ).length() )
            localValidate( val );
          else
            throw getBadInputMsg( "value" );
        }
      }
      else 
      if( value instanceof Long )
        localValidate( (Long)value );
      else
      if( value instanceof Number )
        localValidate( (Number)value );
      else
        throw getBadInputTypeMsg( "value", value.getClass().getName(), "Long,Number, or Long as a String"  );
    }


   /**
   * Internal validation method. Decide if the value that is being validated
   * is in the min-max range.
   * 
   * @param lValue Parsed Long to determine if it is in the correct range
   * @throws ValidatorException If the value is invalid
   */
   void localValidate( Long lValue )
   {
      try
      {
          // The bounds are unboxed here, so a null minimum or maximum throws NullPointerException,
          // which is reported as bad input.
          if( lValue < m_minimum )
            throw getUnderMinMsg( lValue.toString(), m_minimum.toString() );
          else
          if( lValue > m_maximum )
            throw getOverMaxMsg( lValue.toString(), m_maximum.toString() );
      }
      catch( NullPointerException ex )
      {
          throw getBadInputMsg( "value" );
      }
   }

   /**
   * Internal validation method. Decide if the value that is being validated
   * is in the min-max range.
   * 
   * @param nValue Object containing the input value in a generic Number format
   * @throws ValidatorException If the value is invalid
   */
   void localValidate( Number nValue )
   {
      try
      {
          // longValue() truncates, so 12.9 is checked as 12, and a value beyond the long range is
          // clamped, so 1e30 is checked as Long.MAX_VALUE and passes the default maximum.
          long lValue = nValue.longValue();
          if( lValue < m_minimum )
            throw getUnderMinMsg( Long.toString( lValue ), m_minimum.toString() );
          else
          if( lValue > m_maximum )
            throw getOverMaxMsg( Long.toString( lValue ), m_maximum.toString() );
      }
      catch( NullPointerException ex )
      {
          throw getBadInputMsg( "value" );
      }
   }


    /**
    * Get maximum allowed long for valid input
    * 
    * @return returns the maximum allowed long
    */
    public long getMaximum()
    {
      // A null maximum is reported as Long.MAX_VALUE, but validation itself treats a null bound as
      // bad input.
      return m_maximum != null ? m_maximum.longValue() : Long.MAX_VALUE;
    }

    /**
    * Set maximum Long that is allowed in the Validator.
    * 
    * @param maximum Maximum allowed
    */
    public void setMaximum( long maximum )
    {
        m_maximum = new Long( maximum );
    }

	/**
	* Set maximum Long that is allowed in the Validator.
	* 
	* @param maximum Maximum allowed
	*/
    public void setMaximum( String maximum )
    {
        m_maximum = new Long( maximum );
    }

	/**
	* Set maximum Long that is allowed in the Validator.
	* 
	* @param maximum Maximum allowed
	*/
    public void setMaximum( Long maximum )
    {
        m_maximum = maximum;
    }
	
    /**
    * Get minimum allowed long for valid input
    * 
    * @return returns the minimum allowed long
    */
    public long getMinimum()
    {
        // A null minimum is reported as Long.MIN_VALUE, but validation itself treats a null bound
        // as bad input.
        return m_minimum != null ? m_minimum.longValue() : Long.MIN_VALUE;
    }

    /**
    * Set minimum Long that is allowed in the Validator.
    * 
    * @param minimum Minimum allowed
    */
    public void setMinimum( long minimum )
    {
        m_minimum = new Long( minimum );
    }

	/**
	* Set minimum Long that is allowed in the Validator.
	* 
	* @param minimum Minimum allowed
	*/
    public void setMinimum( String minimum )
    {
        m_minimum = new Long( minimum );
    }

	/**
	* Set minimum Long that is allowed in the Validator.
	* 
	* @param minimum Minimum allowed
	*/
    public void setMinimum( Long minimum )
    {
        m_minimum = minimum;
    }


    
    /**
    * Method that saves the state of the Object
    */

    public Object saveState( FacesContext context )
    {
       // The slot order must match restoreState.
       Object values[] = new Object[ 4 ];
       values[ 0 ] = super.saveState( context );
       values[ 1 ] = m_maximum;
       values[ 2 ] = m_minimum;
       values[ 3 ] = m_clientLocale;
       return( values );
    }

    /**
    * Method that restores the state for the object
    */

    public void restoreState( FacesContext context, Object state )
    {
        Object values[] = (Object[])state;

        super.restoreState( context, values[ 0 ]);
        // Read in the same order saveState wrote them.
        m_maximum = (Long)values[ 1 ];
        m_minimum = (Long)values[ 2 ];
        m_clientLocale = (Locale)values[ 3 ];
    }

    /**
     * Get a Number formater for formatted input value
     *
     * @param context The facesContext, required to determine Locale
     *
     * @return NumberFormat, number formater without fraction digits
     */
    protected NumberFormat getNumberFormater(FacesContext context){
	    NumberFormat numberFormater = super.getNumberFormater(context);
	    // Changes the formatter returned by the superclass; this relies on that call returning a
	    // new formatter each time and not a shared one.
	    numberFormater.setMaximumFractionDigits(0);
	    return numberFormater;
    }
}
