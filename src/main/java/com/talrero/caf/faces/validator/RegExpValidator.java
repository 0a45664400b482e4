package com.talrero.caf.faces.validator;

import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;

import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * Validates the presence of a regular expression pattern in the value.
 * <p/>
 */
@ClientSideValidator(function="CAF.Validator.regExp",base="wm_cafshared",scripts={@ClientSideScript(resource="/dyn/j/ui/js/validators/standard/standard.js",library="validators/standard/standard")})
public class RegExpValidator extends BaseValidator
{
    /** The validator's ID. */
    public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.RegExp";

    /** The failure message ID if no match found. */
    public static final String NOT_A_MATCH_MESSAGE_ID = "validator.error.value.not_a_match";

    // A regular expression, compiled again on every call to validate.
    private String m_pattern = null;

    /**
     * Instantiates a new RegExpValidator.
     */
    public RegExpValidator()
    {
    }

    @Override
    public void validate( FacesContext context, UIComponent component, Object value ) throws ValidatorException
    {
        // The base checks run first, before the pattern check here.
        super.validate( context, component, value );

        // A pattern must have been set before we can validate
        if ( !isValue( m_pattern ) )
        {
            // Without a pattern, validation fails with a warning instead of letting every value
            // pass.
            throw getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null, "validator.error.pattern.null" );
        }

        // Compile regular expression and run through matcher
        Pattern p = Pattern.compile( m_pattern );
        // find() succeeds if any part of the text matches. For example, the pattern "\d" accepts
        // "a1b"; anchor the pattern with ^ and $ to require a whole-value match.
        if ( !p.matcher( value.toString() ).find() )
        {
            // The message arguments are the pattern and the text that failed to match.
            Object[] args = new Object[] { m_pattern, value.toString() };
            throw getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null, NOT_A_MATCH_MESSAGE_ID, args );
        }
    }

    @Override
    public Object saveState( FacesContext context )
    {
        // The superclass state comes first; restoreState reads the entries in this order.
        return new Object[] { super.saveState( context ), m_pattern };
    }

    @Override
    public void restoreState( FacesContext context, Object state )
    {
        // The state must be the two-element array built by saveState.
        Object[] values = ( Object[] )state;
        int index = 0;
        super.restoreState( context, values[ index++ ] );
        m_pattern = ( String )values[ index++ ];
    }

    /**
     * Property getter for the regular expression pattern.
     * 
     * @return the regular expression pattern.
     */
    public String getPattern()
    {
        return m_pattern;
    }

    /**
     * Property setter for the regular expression pattern.
     * 
     * @param sPattern the regular expression pattern.
     */
    public void setPattern( String sPattern )
    {
        this.m_pattern = sPattern;
    }
}
