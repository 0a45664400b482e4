package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * {@link javax.faces.render.Renderer} for a UIInput of type checkbox. 
 * </p>
 * 
 */

@ClientSideModel(function="CAF.Checkbox.Model")
public class CheckboxRenderer extends RadioButtonRenderer
{

    /**
     * Maps the posted checkbox value to a checked state: a true value submits the client id,
     * anything else submits null.
     */
    @Override
    protected void setSubmittedValue( FacesContext context, UIComponent component, Object value)
    {
        // the value represents the checked state,
        // ideally convert boolean to boolean or object, then the convert chain can work from there
        String clientId = component.getClientId( context );
        // A null value is ignored by the base class, so an unchecked box posts nothing and the
        // prior submitted value is kept.
        super.setSubmittedValue( context, component, ConvertUtils.isTrue( value) ? clientId : null ); 
    }

	@Override
    protected void writeInputAttributes( FacesContext context, UIComponent component ) throws IOException 
    {
        ResponseWriter writer = context.getResponseWriter();
        String id = component.getClientId( context );

        writer.writeAttribute( "id", id, null);
        writer.writeAttribute( "name", id, null);

        // passing in the raw value of the submitted value
        Object value = getSubmittedValue( context, component );
        // The checked attribute is written only when the submitted or model value counts as true
        // to ConvertUtils.isTrue.
        if (ConvertUtils.isTrue( value ) )
        {
        	writer.writeAttribute("checked", Boolean.TRUE, null );
        }
        writer.writeAttribute("type", "checkbox", null );
        // The posted value is always "true", which isTrue accepts when decoding.
        writer.writeAttribute("value", "true", null);

        writeCSSClasses( context, component );

        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
        writeModelAttribute( context, component);    	
    }
	
	
    @Override
    protected String getInputName( FacesContext context, UIComponent component ) 
    {
    	// The name is the client id, so decode looks up the parameter under that key.
    	return component.getClientId( context );
    }
}
