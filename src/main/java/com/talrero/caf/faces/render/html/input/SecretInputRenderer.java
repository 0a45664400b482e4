package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Password input renderer.
 */
@ClientSideModel(function="CAF.Input.Model")
public class SecretInputRenderer extends TextInputRenderer {
    
	/*----------------------------------------------
     * CONSTANTS
     *----------------------------------------------*/

    /**
     * Phony password value that is rendered instead of the actual password value.
     * If it is submitted back, the submitted value is left unchanged.
     */
    public static final String PHONY_VALUE = "********";
    
    /*----------------------------------------------
     * RENDERING
     *----------------------------------------------*/
    
    /**
     * Ignores the submitted value if it is the phony value rendered
     * when <COMPONENT>redisplay</COMPONENT> is off.
     * 
     * @param submitted the value that must be submitted
     */
    protected void setSubmittedValue( FacesContext context, UIComponent component, Object submitted ) {
        // special logic for the phony value that we're sending to the client
        if( submitted instanceof Object[] && ((Object[])submitted).length > 0 ) {
            // getting first value from the array
            submitted = ((Object[])submitted)[ 0 ];
        }

        // there is special value?
        if( PHONY_VALUE.equals( submitted ) ) return;

        // store the value in the component property using the base method
        super.setSubmittedValue( context, component, submitted );
    }

    /**
     * @see TextInputRenderer#writeInputAttributes(FacesContext,UIComponent)
     */
    protected void writeInputAttributes( FacesContext context, UIComponent component ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String,Object> attributes = component.getAttributes();
        
        //----------------------------------------------
        // important rendering attributes

        String id = component.getClientId( context );
        writer.writeAttribute( "id", id, null );
        // The name is the client id so the submitted parameter can be found under the same key
        // during decode.
        writer.writeAttribute( "name", id, null );

        // The submitted value is rendered, so a value typed in a failed request is shown again
        // only through the rules below.
        String value = ConvertUtils.toString( getSubmittedValue( context, component ) );
        // Unless "redisplay" is true, a non-empty password is never written to the page; the phony
        // value goes out instead and setSubmittedValue ignores it when it comes back.
        boolean redisplay = ConvertUtils.isTrue( attributes.get( "redisplay" ) );

        // substitutes actual password value with the phony constant
        if( redisplay || ConvertUtils.isEmpty(value) )
            writer.writeAttribute( "value", value, null );
        else
            writer.writeAttribute( "value", PHONY_VALUE, null );

        writer.writeAttribute( "type", "password", null );

        // uses the standard approach with the caption HTML attributes
        writeCSSClasses( context, component );

        // end: important rendering attributes
        //----------------------------------------------

        Object maxlength = attributes.get( "maxlength" );
        // Only a non-negative Integer is written; any other type or a negative value leaves the
        // browser default.
        if( maxlength instanceof Integer && ((Integer)maxlength).intValue() >= 0 )
            writer.writeAttribute( "maxlength", maxlength, null );

        Object size = attributes.get( "size" );
        // Same rule as maxlength: a negative or non-Integer size is not rendered.
        if( size instanceof Integer && ((Integer)size).intValue() >= 0 )
            writer.writeAttribute( "size", size, null );

        // write pass-thru and boolean attributes
        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        // Pass-thru attributes come last, so a "value" or "type" among them would not replace the
        // ones written above.
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
    }

}
