package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialResponseWriter;
import javax.faces.context.ResponseWriter;

/**
 * Radio button renderer.
 * 
 * <ul>
 * 
 * <li>The "label" attribute is rendered as a separate <code>label</code> element.</li>
 * 
 * <li>The value of the "checked" attribute is not computed by comparing the component value and "value" attribute.
 * Instead, it is taken from the submitted value of the component.
 * </li>
 * 
 * </ul>
 */
@ClientSideModel(function="CAF.Checkbox.Model")
public class RadioButtonRenderer extends BaseHtmlInputRenderer {

    /*----------------------------------------------
     * CONSTANTS
     *----------------------------------------------*/

    /**
     * A list of HTML pass-thru attributes that should be rendered as-is if present.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
        new String[]{
            "accesskey", "alt", "dir",
            "lang", "onblur", "onchange",
            "onclick", "ondblclick", "onfocus",
            "onkeydown", "onkeypress", "onkeyup",
            "onmousedown", "onmousemove", "onmouseout",
            "onmouseover", "onmouseup", "style",
            "tabindex", "title",
            };

    /**
     * A list of boolean HTML pass-thru attributes that should be rendered as-is if present.
     * <p/>
     * Note that the value of <COMPONENT>checked</COMPONENT> attribute is NOT rendered directly by
     * {@link #writeBooleanAttributes(FacesContext, UIComponent, String[])} call because its
     * value is computed in {@link #writeInputAttributes(FacesContext, UIComponent)} method
     * from the submitted value of the component.
     */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES =
        new String[]{
            "disabled", "readonly",
            };


    /*----------------------------------------------
     * BEHAVIOR
     *----------------------------------------------*/

    /**
     * @see BaseInputRenderer#decode(FacesContext,UIComponent)
     */
    public void decode( FacesContext context, UIComponent component ) {
        // Only editable inputs carry a submitted value, so any other component is left untouched.
        if ( !(component instanceof EditableValueHolder) ) return;
        // A component that was not rendered sent no parameter; decoding it would uncheck a button
        // the user never saw.
        if ( !component.isRendered() ) return;
        // Behaviors are decoded before the value so attached client behaviors fire even when this
        // button is not the chosen one.
        decodeBehaviors(context, component);

        // gets the input's name specified by user
        String inputName = getInputName( context, component );

        // gets raw request parameter
        Object value = context.getExternalContext().getRequestParameterMap().get( inputName );

        // The raw parameter is the client id of whichever button in the group was picked, or null
        // when none was; setSubmittedValue turns it into "true" or "false" for this button.
        setSubmittedValue( context, component, value );
    }

    /**
     * @see HtmlBaseComponentRenderer#encodeEnd(FacesContext,UIComponent)
     */
    public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
        // Skipping unrendered components keeps both the input and its label out of the response.
        if ( !component.isRendered() ) return;
        // The base pass runs first so that anything it emits comes before the input element.
        super.encodeEnd( context, component );

        ResponseWriter writer = context.getResponseWriter();

        // renders the main container (OUT of the "disabled input")
        writer.startElement( "input", component );
        // Attributes must be written between startElement and endElement; the writer rejects
        // attributes once content or the end tag has started.
        writeInputAttributes( context, component );
        writer.endElement( "input" );

        // renders the "disabled input" container if required
        writeEnabledInput( context, component );

        // renders the label after the input
        writeLabel( context, component );
    }


    /*----------------------------------------------
     * RENDERING
     *----------------------------------------------*/

    /**
     * Writes only the <code>styleClass</code> attribute as the <code>class</code> attribute.
     *
     * @see HtmlBaseComponentRenderer#writeCSSClasses(FacesContext,UIComponent)
     */
    protected void writeCSSClasses( FacesContext context, UIComponent component ) throws IOException {
    	Object styleClass = component.getAttributes().get("styleClass");
        if(styleClass != null){
        	context.getResponseWriter().writeAttribute("class", styleClass, null );
        }
    }

    /**
     * Radio button must have a special processing.
     * 
     * <i>Value</i> of the radiobutton is its <i>client identifier</i>.
     * 
     * <i>Submitted value</i> is <code>"true"</code> if the request parameter value is equal to
     * <i>component client identifier</i>, or <code>"false"</code> otherwise.
     * 
     * @param context the FacesContext for the current request
     * @param component component that is being submitted
     * @param submitted the submitted value of the radio button
     */
    protected void setSubmittedValue( FacesContext context, UIComponent component, Object submitted ) {
        // This id is also written as the input's "value", so a submitted parameter equal to it
        // means this button was the one selected.
        String id = component.getClientId( context );
        
        // here radio-specific submitted value transformation matters
        submitted = id.equals( submitted ) ? "true" : "false";

        // store the value in the component property (using the base method)
        super.setSubmittedValue( context, component, submitted );
    }

    /**
     * Default implementation for radio button check returns 'true'.
     */
    protected boolean checkEnabledInput() {
    	// Returning true makes the base class always render the enabled-input container for radio
    	// buttons.
    	return true;
	}


	/**
     * Writes important input attributes like: <code>id</code>, <code>type</code>, <code>name</code>
     * and <code>value</code>.
     *
     * @param context FacesContext
     * @param component UIComponent
     * @throws IOException by implementation
     */
    protected void writeInputAttributes( FacesContext context, UIComponent component ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        //----------------------------------------------
        // important rendering attributes
        
        String id = component.getClientId( context );            
        // The label's "for" attribute and the decode comparison both depend on this id being the
        // client id.
        writer.writeAttribute( "id", id, null );
        
        // Every button in a group must share this name so the browser submits only one of them;
        // decode reads the parameter under the same name.
        String inputName = getInputName( context, component );
        writer.writeAttribute( "name", inputName, null );
        
        // The checked state comes from the submitted value set during decode, not from comparing
        // the model value, so it reflects the last request.
        Object rawValue = getSubmittedValue( context, component );
        if( ConvertUtils.isTrue( rawValue ) )
            writer.writeAttribute( "checked", Boolean.TRUE, null );
        
        // The rendered value must stay equal to the id, because decode compares the submitted
        // parameter against the client id.
        writer.writeAttribute( "type", "radio", null );
        writer.writeAttribute( "value", id, null );
        
        // end: important rendering attributes
        //----------------------------------------------

        // apply styles
        writeCSSClasses( context, component );

        // write pass-thru and boolean attributes
        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        // "checked" is left out of the boolean pass-thru list so it cannot override the state
        // computed above.
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
        
        // configures client-side behavior
        writeModelAttribute( context, component );
    }

    /**
     * Renders a <code>label</code> element if there is any.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @throws IOException by writer
     */
    protected void writeLabel( FacesContext context, UIComponent component ) throws IOException {
    	// An absent or empty label means no label element and no extra partial update.
    	String label  = ConvertUtils.toString( component.getAttributes().get( "label" ) );
    	if( ConvertUtils.isEmpty( label ) ) return;
    	
        String id = component.getClientId( context );

        ResponseWriter writer = context.getResponseWriter();
        
        // During an Ajax render a label written inside the input's update region would be lost or
        // misplaced, so it gets its own update region.
        if( context.getPartialViewContext().isAjaxRequest() ) {
	        String currentUpdateId = getCurrentPartialUpdateId( context );
	        // The split is needed only when the update being written is this component's own;
	        // otherwise the label simply goes into the enclosing update.
	        if (component.getClientId( context ).equals( currentUpdateId )) {
	            // closes the current partial update and starts a separate one for the label
	        	PartialResponseWriter partialResponseWriter = context.getPartialViewContext().getPartialResponseWriter();
	        	partialResponseWriter.endUpdate() ;
	        	// The new update id has to match the label's "id" written below, or the client
	        	// cannot find the element to replace.
	        	partialResponseWriter.startUpdate( id + "__label" );
	        }
        }
        
        writer.startElement( "label", component );

        writer.writeAttribute( "id", id + "__label", null );
        writer.writeAttribute( "for", id, null );
        
        // Disabled buttons mark their label with the "disabled" class so it can be styled to
        // match.
        boolean disabled = ConvertUtils.isTrue( component.getAttributes().get( "disabled" ) );
        if(disabled) {
        	writer.writeAttribute( "class", "disabled", null );
        }
        
        // writeText escapes the label, so markup inside it is shown as text.
        writer.writeText( label, null );
        
        writer.endElement( "label" );
    }

    
    /*----------------------------------------------
     * HELPER METHODS
     *----------------------------------------------*/

    /**
     * Detects the "name" attribute of the rendered input.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @return the "name" attribute, or the component id if the attribute is empty
     */
    protected String getInputName( FacesContext context, UIComponent component ) {
        // A missing or empty "name" falls back to the component's own id, not its client id, so
        // buttons with the same id under different naming containers share one group.
        String name = ConvertUtils.toString( component.getAttributes().get( "name" ) );
        if( ConvertUtils.isEmpty( name ) ) name = component.getId();
        return name;
    }
    

}
