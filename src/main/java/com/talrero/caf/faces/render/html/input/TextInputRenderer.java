/*
 * Renders a component as a single HTML text input whose value is the component's submitted or
 * converted value. encodeEnd opens the element and calls writeInputAttributes, which writes the
 * id, name, type, value, CSS classes, the size limits and the pass-through attributes. encodeEnd
 * then adds the model attribute and closes the element, all through the context's ResponseWriter.
 * The helpers called here come from BaseHtmlInputRenderer.
 */
package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Text input renderer: an &lt;input type="text"&gt; holding the submitted or converted value.
 */
@ClientSideModel(function="CAF.Input.Model")
public class TextInputRenderer extends BaseHtmlInputRenderer {

    /**
     * Component attributes that writeAttributes copies onto the element under the same name.
     * maxlength and size are not listed because writeInputAttributes checks and writes them
     * itself.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
        "accesskey", "alt", "autocomplete", "dir", "lang", "onblur", "onchange", "onclick", "ondblclick",
        "onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove", "onmouseout",
        "onmouseover", "onmouseup", "onselect", "style", "tabindex", "title" };

    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = { "disabled", "readonly" };

    /**
     * @see javax.faces.render.Renderer#encodeEnd(FacesContext, UIComponent)
     */
    @Override
    public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
        // An unrendered component writes nothing, not even an empty element.
        if( !component.isRendered() ) return;
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement( "input", component );
        writeInputAttributes( context, component );
        // Attributes can only be written while the start tag is open, so the model attribute goes
        // after the others and before endElement.
        writeModelAttribute( context, component );
        writer.endElement( "input" );
    }

    /**
     * Writes the attributes of the input element.
     */
    protected void writeInputAttributes( FacesContext context, UIComponent component ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String,Object> attributes = component.getAttributes();

        // The client ID serves as both id and name, so the posted parameter is keyed by the same
        // ID the element carries.
        String id = component.getClientId( context );
        writer.writeAttribute( "id", id, null );
        writer.writeAttribute( "name", id, null );
        writer.writeAttribute( "type", "text", null );
        writer.writeAttribute( "value", ConvertUtils.toString( getSubmittedValue( context, component ) ), null );

        writeCSSClasses( context, component );

        // maxlength and size are written only when held as a non-negative Integer. 20 is written,
        // while -1, the string "20" or a Long are left out.
        Object maxlength = attributes.get( "maxlength" );
        if( maxlength instanceof Integer && ((Integer)maxlength).intValue() >= 0 )
            writer.writeAttribute( "maxlength", maxlength, null );

        Object size = attributes.get( "size" );
        if( size instanceof Integer && ((Integer)size).intValue() >= 0 )
            writer.writeAttribute( "size", size, null );

        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
    }
}
