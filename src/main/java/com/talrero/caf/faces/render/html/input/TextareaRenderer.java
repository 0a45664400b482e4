/*
 * Renders a component as an HTML textarea holding the component's submitted or converted value.
 * encodeEnd opens the element and has writeInputAttributes write the id, name, CSS classes, rows,
 * cols and pass-through attributes. It then adds the model attribute and writes the value as the
 * element's body text before closing it. Unlike the text input, there is no type or value
 * attribute.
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
 * Textarea renderer: a &lt;textarea&gt; holding the submitted or converted value.
 */
@ClientSideModel(function="CAF.Input.Model")
public class TextareaRenderer extends BaseHtmlInputRenderer {

    /**
     * The same list as the text input's, minus alt and autocomplete. rows and cols are checked and
     * written separately.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
        "accesskey", "dir", "lang", "onblur", "onchange", "onclick", "ondblclick", "onfocus", "onkeydown",
        "onkeypress", "onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup",
        "onselect", "style", "tabindex", "title" };

    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = { "disabled", "readonly" };

    /**
     * @see javax.faces.render.Renderer#encodeEnd(FacesContext, UIComponent)
     */
    @Override
    public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
        if( !component.isRendered() ) return;
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement( "textarea", component );
        writeInputAttributes( context, component );
        writeModelAttribute( context, component );
        // The value goes in as body text through writeText, which escapes markup. It must follow
        // every attribute write, since writing content ends the start tag.
        writer.writeText( ConvertUtils.toString( getSubmittedValue( context, component ) ), null );
        writer.endElement( "textarea" );
    }

    /**
     * Writes the attributes of the textarea element.
     */
    protected void writeInputAttributes( FacesContext context, UIComponent component ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map<String,Object> attributes = component.getAttributes();

        // Using the client ID for both id and name keys the posted parameter by the element's own
        // ID.
        String id = component.getClientId( context );
        writer.writeAttribute( "id", id, null );
        writer.writeAttribute( "name", id, null );

        writeCSSClasses( context, component );

        // rows and cols appear only for a non-negative Integer. 0 is written, while -1 or a string
        // such as "5" is skipped.
        Object rows = attributes.get( "rows" );
        if( rows instanceof Integer && ((Integer)rows).intValue() >= 0 )
            writer.writeAttribute( "rows", rows, null );

        Object cols = attributes.get( "cols" );
        if( cols instanceof Integer && ((Integer)cols).intValue() >= 0 )
            writer.writeAttribute( "cols", cols, null );

        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
    }
}
