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
* Validator that ensures that a double's value is between the minimum 
* and maximum values (inclusive). The default minimum double is 
* -Double.MAX_VALUE. The default maximum double is Double.MAX_VALUE.
* 
* This is a multiple-data type Validator. The content of
* the data type the Validator is handling will decide which 
* data type the Validator will handle.
* 
* This Validator can handle the following data types:
* 
* Double
* String value of a Double
* Number
*/

@ClientSideValidator(
function = "CAF.Validator.formattedDoubleRange",
base = "wm_cafshared",
scripts = {
 @ClientSideScript(resource="/dyn/j/ui/js/validators/standard/standard.js", library="validators/standard/standard")  
}
)
public class FormattedDoubleRange extends BaseFormattedNumberValidator
{
	
	/**
	* Validator's id
	*/
	public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.FormattedDoubleRange";
	
    /** Minimum double to pass the Validator check */
    protected Double m_minimum = new Double( -Double.MAX_VALUE );

    /** Maximum double allowed to pass the Validator check */
    protected Double m_maximum = new Double( Double.MAX_VALUE );


    /**
    * Default Minimum limit set to -Double.MAX_VALUE and Maximum Double.MAX_VALUE
    * 
    */
    public FormattedDoubleRange()
    {
    }

    /**
    * Construct Validator with the specified maximum boundary, and a minimum of -Double.MAX_VALUE
    * 
    * @param maximum Maximum allowed double
    */
    public FormattedDoubleRange( double maximum )
    {
        m_maximum = new Double( maximum );
    }

    /**
    * Construct Validator with the specified min & max
    * 
    * @param maximum Maximum allowed double
    * @param minimum Minimum allowed double
    */
    public FormattedDoubleRange( double maximum, double minimum  )
    {
        m_maximum = new Double( maximum );
        m_minimum = new Double( minimum );
    }

    /**
    * Construct Validator with the specified maximum, and a minimum of -Double.MAX_VALUE
    * 
    * @param maximum Maximum allowed double
    */
    public FormattedDoubleRange( String maximum )
    {
        // The String is parsed with Double's own parser, not the locale number format, so a
        // localized value such as "1.234,5" throws NumberFormatException.
        m_maximum = new Double( maximum );
    }

    /**
    * Construct Validator with the specified min & max
    * 
    * @param maximum Maximum allowed double
    * @param minimum Minimum allowed double
    */
    public FormattedDoubleRange( String maximum, String minimum  )
    {
        m_maximum = new Double( maximum );
        m_minimum = new Double( minimum );
    }
	
    /**
    * Construct Validator with the specified maximum, and a minimum of -Double.MAX_VALUE
    * 
    * @param maximum Maximum allowed double
    */
    public FormattedDoubleRange( Double maximum )
    {
        m_maximum = maximum;
    }

    /**
    * Construct Validator with the specified min & max
    * 
    * @param maximum Maximum allowed double
    * @param minimum Minimum allowed double
    */
    public FormattedDoubleRange( Double maximum, Double minimum  )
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
          ParsePosition pos = new ParsePosition( 0 );
          Number val = nfDecFormat.parse( (String)value, pos );
          // The parse must use every character, so trailing text is rejected instead of being cut
          // off. For example, "12abc" stops at index 2 and fails.
          if( pos.getErrorIndex() == -1 && pos.getIndex() == ( (String)value ).length() )
            localValidate( val );
          else
            throw getBadInputMsg( "value" );
        }
      }
      else // Maybe it is a Double
      if( value instanceof Double )
        localValidate( (Double)value );
      else
      if( value instanceof Number )
        localValidate( (Number)value );
      else
        throw getBadInputTypeMsg( "value", value.getClass().getName(), "Double, Number, or Double as a String"  );
    }

    /**
    * Internal validation method. Decide if the value that is being validated
    * is in the min-max range.
    * 
    * @param nValue Object containing the input value in the correct data
    * @throws ValidatorException If the value is invalid
    */
    public void localValidate( Number nValue )
    {
        try
        {
            double dValue = nValue.doubleValue();
            // The bound is unboxed here, so a null minimum or maximum throws NullPointerException,
            // which is reported as bad input rather than as an unset limit.
            if( dValue < m_minimum )
                throw getUnderMinMsg( nValue.toString(), m_minimum.toString() );
            else
            if( dValue > m_maximum )
                throw getOverMaxMsg( nValue.toString(), m_maximum.toString() );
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
    * @param dValue Parsed Double to determine if it is in the correct range
    * @throws ValidatorException If the value is invalid
    */
    public void localValidate( Double dValue )
    {
        try
        {
            if( dValue < m_minimum )
                throw getUnderMinMsg( dValue.toString(), m_minimum.toString() );
            else
                if( dValue > m_maximum )
                    throw getOverMaxMsg( dValue.toString(), m_maximum.toString() );
        }
        catch( NullPointerException ex )
        {
            throw getBadInputMsg( "value" );
        }
    }

    /**
    * Get Maximum allowed double the Validator allows
    * 
    * @return Maximum allow value to input
    */
    public Double getMaximum()
    {
      // A null maximum is reported as Double.MAX_VALUE, but localValidate does not use this
      // fallback and treats a null bound as bad input.
      return m_maximum != null ? m_maximum : new Double( Double.MAX_VALUE );
    }

    /**
    * Set maximum double that is allowed in the Validator.
    * 
    * @param maximum Maximum allowed
    */
    public void setMaximum( double maximum )
    {
        m_maximum = new Double( maximum );
    }

    /**
    * Set maximum double that is allowed in the Validator.
    * 
    * @param maximum Maximum allowed
    */
    public void setMaximum( Double maximum )
    {
        m_maximum = maximum;
    }

	/**
	* Set maximum double that is allowed in the Validator.
	*
	* @param maximum Maximum allowed
	*/  
    public void setMaximum( String maximum )
    {
        m_maximum = new Double( maximum );
    }

    /**
    * Get minimum allowed double for valid input
    * 
    * @return returns the minimum allowed double
    */
    public Double getMinimum()
    {
      // A null minimum is reported as Double.MIN_VALUE, the smallest positive double, but
      // localValidate does not use this fallback and treats a null bound as bad input.
      return m_minimum != null ? m_minimum : new Double( Double.MIN_VALUE );
    }

    /**
    * Set minimum double that is allowed in the Validator.
    * 
    * @param minimum Minimum allowed
    */
    public void setMinimum( double minimum )
    {
        m_minimum = new Double( minimum );
    }

    /**
    * Set minimum double that is allowed in the Validator.
    * 
    * @param minimum Minimum allowed
    */
    public void setMinimum( Double minimum )
    {
        m_minimum = minimum;
    }

	/**
	* Set minimum double that is allowed in the Validator.
	*
	* @param minimum Minimum allowed
	*/
    public void setMinimum( String minimum )
    {
        m_minimum = new Double( minimum );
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
        m_maximum = (Double)values[ 1 ];
        m_minimum = (Double)values[ 2 ];
        m_clientLocale = (Locale)values[ 3 ];
    }
}
