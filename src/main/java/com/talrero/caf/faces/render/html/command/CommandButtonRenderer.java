package com.talrero.caf.faces.render.html.command;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel ( function="CAF.Command.Model" )
public class CommandButtonRenderer
	extends BaseHtmlCommandRenderer
{
	public static final String
		SCRIPT_GO_1	= ";CAF.model(this).go(";
	public static final String
		SCRIPT_GO_2	= ");";

  	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
	{
		"accesskey",
		"dir",
		"lang",
		"onblur",
		"ondblclick",
		"onfocus",
		"onkeydown",
		"onkeypress",
		"onkeyup",
		"onmousedown",
		"onmousemove",
		"onmouseout",
		"onmouseover",
		"onmouseup",
		"style",
		"tabindex",
		"title"
	};

	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES =
	{
		"disabled",
		"readonly"
	};

	/**
	 * In case of buttons we render the button tag and then the label
	 * in a span.
	 */
	@Override
	public void encodeBegin(FacesContext context,UIComponent component) throws IOException
	{
		// Unrendered buttons skip both parent markup and the button element, matching encodeEnd.
		if ( !component.isRendered() )
			return;

		super.encodeBegin(context, component);

		ResponseWriter writer = context.getResponseWriter();

		// Start <button> element.
		writer.startElement( "button",component );

		// Write out button attributes.
		writeButtonAttributes(context, component);

		// <span class=caf-button-r>
		writer.startElement( "span",component );
		// Two nested spans wrap the label; encodeEnd closes them in reverse order before the
		// button.
		writer.writeAttribute( "class","caf-button-r",null );

		// <span class=caf-button-l>
		writer.startElement( "span",component );
		writer.writeAttribute( "class","caf-button-l",null );

		// Write out the label.
		writeButtonValue(context, component);
	}

	@Override
	public void encodeEnd(FacesContext context,UIComponent component) throws IOException
	{
		if ( !component.isRendered() )
			return;

		super.encodeEnd( context,component );

		ResponseWriter writer = context.getResponseWriter();

		// Close </span> (caf-button-l)
		writer.endElement( "span" );
		// Close </span> (caf-button-r)
		writer.endElement( "span" );
		// Close </button>
		writer.endElement( "button" );
	}

	/**
	 * Write the CSS style class for command button component.
	 */
	@Override
	protected void writeCSSClasses(FacesContext context,UIComponent component) throws IOException
	{
		ResponseWriter writer			= context.getResponseWriter();
		Map<String,Object> attributes	= component.getAttributes();

		String styleClass	= ConvertUtils.toString( attributes.get( "styleClass" ) );
		String width		= ConvertUtils.toString( attributes.get( "width" ) );

		StringBuilder b = new StringBuilder( 256 );
		b.append( "caf-button" );
		if ( !ConvertUtils.isEmpty( styleClass ) )
			b.append( " " ).append( styleClass );
		if ( !ConvertUtils.isEmpty( width ) )
			b.append( " " ).append( width );
		writer.writeAttribute( "class",b.toString(),null );
	}

	protected void writeButtonAttributes(FacesContext context,UIComponent component) throws IOException
	{
		ResponseWriter writer			= context.getResponseWriter();
		Map<String,Object> attributes	= getComponentAttributes( context, component );

		/*
		 * </button> ID
		 */
		String id = component.getClientId( context );
		writer.writeAttribute( "id", id, null );
		writer.writeAttribute( "name", id, null );
		
		/*
		 * Determine whether button is a reset button.
		 */
		String type			= ConvertUtils.toString( attributes.get("type" ) );
		// A missing type converts to a string, and only the exact value "reset" makes a reset
		// button.
		boolean bCancel		= type.equals( "reset" );
		// Reset buttons get no onclick go call; they only reset the form.
		if ( bCancel )
			writer.writeAttribute("type", "reset", null );

		/*
		 * Build and write out button's onclick event.
		 * The onclick will look like follows:
		 * </button> onClick;CAF.model(this).go({parameters});
		 */
		else
		{
			StringBuffer	b	= new StringBuffer( 256 );

			// user specified <button> onClick
			// Value is optional, Blank for default.
			b.append(ConvertUtils.toString( attributes.get("onclick" ) ) );

			// Execute a 'go' with optional parameters.
			b.append( SCRIPT_GO_1 );
			addParametersToOnclick(context,component,b);
			b.append( SCRIPT_GO_2 );

			writer.writeAttribute("onclick", b.toString(), null );
			// Type button stops the browser from submitting the form itself; submission goes
			// through the client model.
			writer.writeAttribute("type", "button", null );
		}

		// </button> style
		writeCSSClasses(context, component);

		// Write all attributes that will be rendered.
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES	);
		writeCommandAttributes(context, component);
	}

	
	protected void writeButtonValue(FacesContext context,UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		Map<String,Object> attributes	= getComponentAttributes( context, component );
		
		// First grab the value of the component and convert to String.
		Object value = getValue( context,component );
		String text = getStringValue(context,component, value);
		
		// Write out value
		writer.writeText( text, null );
		
		String image = ConvertUtils.toString(attributes.get("image"));
		// Only image URLs with a scheme that URLUtils accepts are written as img; others are
		// dropped.
		if ( URLUtils.isSafeURLScheme(image))
		{
			writer.startElement("img",component);
			writer.writeAttribute("src",image,null);
			Object alt = attributes.get("alt");
			// alt is always written, empty when unset.
			if ( alt == null )
				alt = "";
			writer.writeAttribute("alt",alt,null );
			writer.endElement("img");
		}
	}
}
