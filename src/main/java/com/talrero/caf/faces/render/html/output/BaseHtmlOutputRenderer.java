package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * BaseHtmlOutputRenderer is the base class for HTML output component
 * renderers.
 * <p>
 * To use this output component type, encode an output value to provide a
 * message, instruction, or other textual content on the view.
 * The resulting HTML code will be wrapped via a <tt>&lt;span&gt;</tt> tag
 * unless the <tt>raw</tt> attribute is <tt>true</tt>.
 */
public class BaseHtmlOutputRenderer
  extends BaseHtmlRenderer
{
    //**
    //    properties
    //**


    /** attributes that will be passed-through directly on the SPAN component */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "dir", "lang", "style", "title"
    };

    /** boolean attributes that will be passed-through directly on the SPAN component */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] {};





    //**
    //    render methods
    //**


    /**
     * The rendering process will create the necessary values for the UI
     * component and its preferences.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @throws IOException
     * in the event of an IO exception
     */
    @Override
    public void encodeBegin (FacesContext context, UIComponent component)
      throws IOException
    {
        if (!component.isRendered())
        {
            // nothing to do
            return;
        }

        super.encodeBegin (context, component);
        // The start tag and its attributes are written here. The value text is written in
        // encodeEnd, after any children.
        writeStartElement (context, component);
        writeAttributes (context, component);
    }


    /**
     * The rendering process will create the necessary values for the UI
     * component and its preferences.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @throws IOException
     * in the event of an IO exception
     */
    @Override
    public void encodeEnd (FacesContext context, UIComponent component)
      throws IOException
    {
        if (!component.isRendered())
        {
            // nothing to do
            return;
        }

        super.encodeEnd (context, component);
        // The end tag is written even when writeValue throws, so it stays paired with the start
        // tag before the exception propagates.
        try
        {
            writeValue (context, component);
        }
        finally
        {
            writeEndElement (context, component);
        }
    }





    //**
    //    output tools
    //**


    /**
     * Write the start SPAN element.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @throws IOException
     * in the event of an IO exception
     */
    protected void writeStartElement (FacesContext context, UIComponent component)
      throws IOException
    {
        // This raw test must agree with writeEndElement and writeAttributes so start and end tags
        // stay paired. Raw output writes no element, no id and no classes.
        if (ConvertUtils.isTrue (component.getAttributes ().get ("raw")))
        {
            // nothing to do
            return;
        }

        ResponseWriter writer = context.getResponseWriter ();
        writer.startElement ("span", component);
    }


    /**
     * Write the end SPAN element.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @throws IOException
     * in the event of an IO exception
     */
    protected void writeEndElement (FacesContext context, UIComponent component)
      throws IOException
    {
        if (ConvertUtils.isTrue (component.getAttributes ().get ("raw")))
        {
            // nothing to do
            return;
        }

        ResponseWriter writer = context.getResponseWriter ();
        writer.endElement ("span");
    }


    /**
     * Write the attributes.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @throws IOException
     * in the event of an IO exception
     */
    protected void writeAttributes (FacesContext context, UIComponent component)
      throws IOException
    {
        if (ConvertUtils.isTrue (component.getAttributes ().get ("raw")))
        {
            // nothing to do
            return;
        }

        ResponseWriter writer = context.getResponseWriter ();

        // ID
        String id = component.getId ();
        // An id is only written when the component has an explicit id.
        if (!ConvertUtils.isEmpty (id))
        {
            writer.writeAttribute ("id", component.getClientId (context), null);
        }

        // CSS
        writeCSSClasses (context, component);

        // attributes
        writeAttributes (context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes (context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }


    /**
     * Write the output.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @throws IOException
     * in the event of an IO exception
     */
    public void writeValue (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();

        // get the output value
        Object value = component.getAttributes ().get ("value");
        String stringValue = getStringValue (context, component, value);

        // output
        if (!ConvertUtils.isFalse (component.getAttributes ().get ("escape")))
        {
            writer.writeText (stringValue, null);
        }
        else
        {
            writer.write (stringValue);
        }
    }




}
