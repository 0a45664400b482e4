package com.talrero.caf.faces.validator;

import com.talrero.caf.common.StringTools;

import java.util.Collection;
import java.util.Iterator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

/**
 * Validator checks that the provided value, which is expected to implement the Collection interface, contains an item
 * matching the pattern (ignoring case).
 * <p/>
 */
public class OneOfValidator extends BaseValidator
{
    /** The validator's ID. */
    public static final String VALIDATOR_ID = "com.talrero.caf.faces.validator.Equal";

    /** A failure occurs if searching the component attributes for a search value fails. */
    public static final String INVALID_SEARCH_MESSAGE_ID = "validator.error.input.invalid.search";

    /** Validation fails if the value is not present in search objects. */
    public static final String NOT_FOUND_MESSAGE_ID = "validator.error.value.not_found";

    /**
     * The text to find in the collection, compared ignoring case; a null or empty pattern fails
     * validation.
     */
    protected String m_sPattern = null;

    /**
     * Instantiates a OneOfValidator.
     */
    public OneOfValidator()
    {
    }

    @Override
    public void validate( FacesContext context, UIComponent component, Object oValue ) throws ValidatorException
    {
        // The base checks run first, before the pattern and value checks here.
        super.validate( context, component, oValue );

        // Ensure a search pattern has been provided
        if ( StringTools.isEmpty( m_sPattern ) )
        {
            // The message parameters name this class, the missing property and its expected type.
            Object[] params =
                { this.getClass().getName(), "pattern", "String" };
            throw getExceptionWithMsg( FacesMessage.SEVERITY_ERROR, "validator.error.value.search", INVALID_SEARCH_MESSAGE_ID, params );
        }

        // If value is collection then look up the value
        if ( ( oValue instanceof Collection<?> ) && ( !( ( Collection<?> )oValue ).isEmpty() ) )
        {
            Iterator<?> itor = ( ( Collection<?> )oValue ).iterator();
            while ( itor.hasNext() )
            {
                Object item = itor.next();
                // Null items are skipped, and each other item is compared by its toString(). For
                // example, the pattern "abc" matches the item "ABC".
                if ( item != null && m_sPattern.equalsIgnoreCase( item.toString() ) )
                    return;
            }

            // No item matched, so this is reported as a warning rather than an error.
            Object[] aParams = new Object[] { m_sPattern, oValue.getClass().getName() };
            throw getExceptionWithMsg( FacesMessage.SEVERITY_WARN, null, "validator.error.oneof.not_found", aParams );
        }
        else
        {
            // A value that is not a collection, or an empty collection, is rejected as an invalid
            // parameter.
            Object[] params =
                { "value", oValue.getClass().getName() };
            throw getExceptionWithMsg( FacesMessage.SEVERITY_ERROR, "error.invalid.parameter.short", "error.invalid.parameter.long",
                    params );
        }
    }

    @Override
    public Object saveState( FacesContext context )
    {
        // The superclass state comes first; restoreState reads the entries in this order.
        return new Object[] { super.saveState( context ), m_sPattern };
    }

    @Override
    public void restoreState( FacesContext context, Object state )
    {
        // The state must be the two-element array built by saveState.
        Object[] values = ( Object[] )state;
        int index = 0;
        super.restoreState( context, values[ index++ ] );
        m_sPattern = ( String )values[ index++ ];
    }

    /**
     * Property getter for the search item.
     * 
     * @return value to search for
     */
    public String getPattern()
    {
        return m_sPattern;
    }

    /**
     * Property setter for the search item.
     * 
     * @param string value to search for
     */
    public void setPattern( String string )
    {
        m_sPattern = string;
    }
}
