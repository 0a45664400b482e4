package com.talrero.caf.faces.component;

import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

/**
 * Base component whose attribute map is a ComponentAttributes and whose saved state carries a copy
 * of that map.
 */
public abstract class BaseComponent extends UIComponentBase {

    private ComponentAttributes attributes;

   /**
    * Obtain the value from the property if it is specified otherwise evaluate
    * any expression, if available, on the corresponding property to extract
    * the appropriate type. If the value cannot be obtained using this scheme,
    * then use the provided default value.
    *
    * @param propertyName The name of the property to be used if the value
    * specified is null
    * @param propertyValue Value for the specified attribute
    * @param defaultValue Value to use if specified value is null and no value
    * expression lookup was possible.
    *
    * @return Final value to be used for this attribute
    */
    protected Object getPropertyOrBindingValue( String propertyName, Object
        propertyValue, Object defaultValue )
    {
        return ComponentUtils.getPropertyOrBindingValue( getFacesContext(), this,
                propertyName, propertyValue, defaultValue );
    }

    /**
     * Set the value in the corresponding value binding for the receiver.
     *
     * @param name The name of the property ( and binding ) used to resolve the
     * value to update.
     * @param value Value to use when updating the property/binding.
     *
     * @return True if a binding was found, false if no binding was found.
     */
    public boolean setBindingValue( String name, Object value )
    {
        return( ComponentUtils.setBindingValue( getFacesContext(), this, name,
                value ) );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings( "unchecked" )
    @Override
    public Map<String, Object> getAttributes()
    {
        if ( attributes == null ) {
            // Created once per instance, on first access.
            attributes = new ComponentAttributes( this );
        }
        return attributes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreState( FacesContext ctx, Object state )
    {
        // Expects the layout written by saveState: [0] the superclass state and [1] the attribute
        // map copy.
        Object[] stateValues = ( Object[] ) state;
        super.restoreState( ctx, stateValues[0] );
        @SuppressWarnings( "unchecked" )
        Map<String, Object> toRestore = ( Map<String, Object> ) stateValues[1];
        // A null or empty map leaves the current attributes as they are. Otherwise its entries are
        // merged in, not swapped in as a whole.
        if ( toRestore != null && ( ! toRestore.isEmpty() ) ) {
            getAttributes().putAll( toRestore );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object saveState( FacesContext ctx )
    {
        // The entries are copied into a new HashMap, so later puts and removes do not alter the
        // saved state. The values themselves are shared.
        return new Object[] { super.saveState( ctx ), new HashMap<String, Object>( getAttributes() ) };
    }
}
