package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.component.output.Custom;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.HTMLUtils;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * CustomRenderer is a component renderer for rendering custom components as HTML.
 * <p>
 * To use this custom component type, encode attributes of the desired tag as
 * UIParameter child components in addition to using the "name" attribute.
 * Parameters whose names are not valid HTML names are skipped.
 * The resulting HTML code will be wrapped via the specified tag.
 */
public class CustomRenderer
  extends BaseHtmlRenderer
{
    //**
    //    properties
    //**


    /** attributes that will be passed-through directly on the custom component */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "dir", "lang", "style", "title"
    };

    /** boolean attributes that will be passed-through directly on the custom component */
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

        // The base encodeBegin runs even when no tag is written below.
        super.encodeBegin (context, component);

        // tag and start
        if (!(component instanceof Custom))
        {
            return;
        }
        Custom custom = (Custom) component;
        String name = custom.getName ();
        // An invalid tag name writes nothing. encodeEnd repeats the same checks, so an end tag is
        // only written when a start tag was.
        if (!HTMLUtils.isValidName (name))
        {
            return;
        }
        ResponseWriter writer = context.getResponseWriter ();
        writer.startElement (name, component);

        // attributes
        writeCSSClasses (context, component);
        writeAttributes (context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes (context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        // parameters
        boolean wroteId = false;
        Iterator<UIParameter> i = getParameters (context, component).iterator ();
        while (i.hasNext ())
        {
            UIParameter param = i.next ();
            String pname = param.getName ();
            // Parameters with invalid attribute names are skipped silently and never count as an
            // id.
            if (!HTMLUtils.isValidName (pname))
            {
                continue;
            }
            // An "id" parameter replaces the component's client id, which is then not written.
            if ("id".equals (pname))
            {
                wroteId = true;
            }
            Object value = param.getValue ();
            // A null value is written as an empty attribute rather than skipped.
            if (value == null)
            {
                value = "";
            }
            writer.writeAttribute (pname, value, null);
        }

        // ID
        if (!wroteId)
        {
            // The fallback id is written only when the component has an explicit id.
            String id = component.getId ();
            if (!ConvertUtils.isEmpty (id))
            {
                writer.writeAttribute ("id", component.getClientId (context), null);
            }
        }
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

        // tag and start
        if (!(component instanceof Custom))
        {
            return;
        }
        Custom custom = (Custom) component;
        String name = custom.getName ();
        // Same checks as encodeBegin, so the end tag matches the start tag that was written.
        if (!HTMLUtils.isValidName (name))
        {
            return;
        }
        ResponseWriter writer = context.getResponseWriter ();
        writer.endElement (name);

        // The base encodeEnd runs after the custom tag is closed.
        super.encodeEnd (context, component);
    }




}
