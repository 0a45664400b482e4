package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.context.CafPartialViewContextWrapper;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Map;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialResponseWriter;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * Base renderer for editable inputs: decodes request parameters into the component's submitted
 * value and can write a hidden <clientId>__enabled field that marks the input as enabled on the
 * client.
 */
public class BaseHtmlInputRenderer extends BaseHtmlRenderer 
{	
	// attributes that follow __enabled in their output as booleans
	public static final String[] ENABLED_BOOLEAN_ATTRIBUTES   = new String[] { "disabled", "readonly"};

	@Override 
	public void decode( FacesContext context, UIComponent component )
	{
		super.decode(context, component);
		
		if (!( component instanceof EditableValueHolder) )
		{
			return;
		}
		
		if ( !component.isRendered())
		{
			return;
		}
		// A behavior decode may supply the client id to read; when it returns null the component's
		// own client id is used.
		String clientId = decodeBehaviors(context, component);
		if(clientId == null)
		{
			clientId = component.getClientId( context );
		}
		// Reads the values map, so the value is an array even for single-value inputs;
		// setSubmittedValue keeps only the first element.
		Object value = context.getExternalContext().getRequestParameterValuesMap().get( clientId );
		setSubmittedValue( context, component, value );		
	}

	@Override
	protected void writeCSSClasses( FacesContext context, UIComponent component) throws IOException 
	{
		ResponseWriter writer = context.getResponseWriter();
		Map<String,Object> attributes = component.getAttributes();
		Object styleClass = attributes.get( "styleClass");
		Object width  = attributes.get( "width");
		if ( width != null )
		{
			// A width is emitted as an extra CSS class after styleClass, e.g. "field" and "w100"
			// give class="field w100".
			styleClass = styleClass != null ? styleClass + " " + width : width; 				
		}
		if (styleClass != null)
		{
			writer.writeAttribute( "class", styleClass, null );	
		} 
	}
	
	/** Returned the submitted value of the associated component
	 * 	
	 * @param  context 
	 * @param  component 
	 * @return an object or a String from the request parameters
	 * */
	protected Object getSubmittedValue( FacesContext context, UIComponent component)
	{
		EditableValueHolder evh = (EditableValueHolder) component;
		Object value = evh.getSubmittedValue(); 
		if ( value != null )
		{
			return value;
		}
		
		value = this.getValue( context, component );
		if ( value == null )
		{
			return "";
		}
		try
		{
			// With a converter, the whole array is handed to getStringValue below rather than
			// converted element by element.
			boolean componentHasConverter = (component instanceof EditableValueHolder) && 
			                                   ( ((EditableValueHolder) component).getConverter() != null);
			if ( !componentHasConverter && value.getClass().isArray() )
			{
				int len = Array.getLength( value );
				String[] values = new String[len];
				for( int i = 0; i < len; i++ )
				{
					Object o = Array.get( value, i );
					// peform the conversion in order to get unique values
					values[i] = getStringValue( context, component, o );
				}
			}
			// The per-element strings are not returned; the result is always the conversion of the
			// whole value.
			return getStringValue( context, component, value ); 
		}
		catch( ConverterException e )
		{
			// A failed conversion queues its message under the component's client id and renders
			// an empty string instead of failing the render.
			context.addMessage( component.getClientId(), e.getFacesMessage());
			return "";
		}
	} 

	/** Sets the submitted value of the associated editableValueHolder component
	 * 
	 * @param  context 
	 * @param  component 
	 * @param  value . for a multiple value component, value is an array of strings
	 *                 for singe value component, value is a string
	 * */
	protected void setSubmittedValue( FacesContext context, UIComponent component, Object value)
	{
		if (checkEnabledInput())
		{
			// Without the __enabled marker the submitted value is left untouched, so a page that
			// never rendered the marker cannot disable or clear the input.
			if ( !isEnabledInputSubmitted( context, component))
			{
				// check if the loaded page seen by the end user supported the component's enabled property
				// if the page does not have the hidden enabled attribute, the doing the submit processing
				// would disable the component 
    			return;
			}
		}
		EditableValueHolder evh = (EditableValueHolder) component;
		
		// An empty array or null value leaves the existing submitted value unchanged.
		if ( value !=null && value.getClass().isArray() )
		{
			if ( Array.getLength( value ) > 0 )
			{
				// Use only the 1st item
				evh.setSubmittedValue( Array.get( value, 0 ));
			}
		}
		else if ( value != null ){
			evh.setSubmittedValue( value );
		}
	}		
	
	/** Override this method to true when sending back a hidden enabled attribute makes sense.
	 * 
	 * @return true the input component appears complicated and has a model, or change events
	 * */
	protected boolean checkEnabledInput() {
		return false;
	}
	
	/** 
	 * @return true when the <component>__enabled input was submitted
	 * */
	protected boolean isEnabledInputSubmitted(FacesContext context, UIComponent component) 
	{
		String clientId = component.getClientId( context );
		// Any non-empty value for <clientId>__enabled counts as submitted.
		return !ConvertUtils.isEmpty( context.getExternalContext().getRequestParameterMap().get(clientId + "__enabled"));
	}

	/** 
	 * @return the update id the current writer is responding to or null if the current markup is not inside a partial update
	 * */
	protected String getCurrentPartialUpdateId( FacesContext context )
	{
		String currentUpdateId = null;
		if ( context.getPartialViewContext().isAjaxRequest() ) 
		{
			// retrieve the current update id
			PartialResponseWriter partialResponseWriter = context.getPartialViewContext().getPartialResponseWriter();
			// Unwraps writer wrappers until the CAF partial writer is found; if none is found the
			// result stays null.
			while( partialResponseWriter != null &&  !(partialResponseWriter instanceof CafPartialViewContextWrapper.CafPartialResponseWriter) )
			{
				partialResponseWriter = (PartialResponseWriter) partialResponseWriter.getWrapped(); 
			}
			if ( partialResponseWriter instanceof CafPartialViewContextWrapper.CafPartialResponseWriter)
			{
				currentUpdateId = ((CafPartialViewContextWrapper.CafPartialResponseWriter)partialResponseWriter).getCurrentUpdateId();
			}
		}
		return currentUpdateId;
	}
	
	/**  Render the state that the component is enabled or not as a 
	 *   hidden form field
	 *   
	 *   @param  context The faces context
	 *   @param  component the component to render
	 *   @throws IOException
	 * */
	protected void writeEnabledInput(  FacesContext context, UIComponent component ) throws IOException 
	{	
		String id = component.getClientId( context );
		
		ResponseWriter writer = context.getResponseWriter();

		if ( context.getPartialViewContext().isAjaxRequest() ) 
		{
			String currentUpdateId = getCurrentPartialUpdateId( context );
			// When the current partial update is this component, that update is closed and a
			// separate one named <clientId>__enabled is opened for the hidden input. That update
			// stays open when the method returns.
			if ( component.getClientId(context ).equals( currentUpdateId ) )
			{
				// close the component's update and open a separate one for the hidden input
				PartialResponseWriter partialResponseWriter = context.getPartialViewContext().getPartialResponseWriter();
				partialResponseWriter.endUpdate();

				partialResponseWriter.startUpdate( id + "__enabled" );
			}
		}
			
		writer.startElement( "input", component);
		writer.writeAttribute( "id", id + "__enabled", null);
		writer.writeAttribute( "name",id + "__enabled", null);
		writer.writeAttribute( "type","hidden", null);
		// The value is always "true"; disabled and readonly follow as boolean attributes for
		// client-side use.
		writer.writeAttribute( "value","true", null);
		
		// renders any boolean state, like disabled, read-only which might be used by the underlying client-side javascript control  
		writeBooleanAttributes( context, component, ENABLED_BOOLEAN_ATTRIBUTES);
		
		writer.endElement( "input");			 
	}	
}
