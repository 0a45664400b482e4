package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * The <code>HeaderRenderer</code> class writes HTML output
 * for the <code>caf:header</code> tag.  The contents
 * of this tag are wrapped in the requested HTML heading tag
 * (based on the <code>level</code> attribute).
 * </p>
 * 
 */
@ClientSideModel(function="CAF.Output.Model")
public class HeaderRenderer
    extends BaseHtmlRenderer
{
    // ----------------------------------------------------------- Constants



    /**
     * This set identifies standard HTML attributes that we can simply pass
     * through.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "dir", "lang", "style", "title"
    };



    /**
     * This set identifies standard HTML boolean attributes that we can simply
     * pass through.
     */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES =
    {
        // no attributes
    };





    // ----------------------------------------------------------- Factories



    /**
     * Create a new instance
     */
    public HeaderRenderer()
    {
        // nothing to initialize
    }





    // ----------------------- Methods from Renderer



    @Override
    public void encodeBegin(FacesContext context, UIComponent component)
        throws IOException
    {
        // render nothing when rendered flag is false
        if (!component.isRendered())
        {
            // When the component is not rendered, neither the heading tag nor the content is
            // written; encodeEnd makes the same check.
            return;                                         // EARLY EXIT !!!
        }

        // perform pre-render processing
        super.encodeBegin(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // level must be between 1 and 6. A missing or out-of-range level becomes 3, so level=0 or
        // level=9 renders h3.
        int level = ConvertUtils.intValue(
            component.getAttributes().get("level"), 0);
        // encodeEnd repeats this same clamping, so the start and end tags always name the same
        // heading element.
        if ((level < 1) || (level > 6))
        {
            level = 3;
        }
        
        writer.startElement("h" + level, component);
        writeContainerAttributes( context, component);
        // The value is written in encodeBegin, so it comes before any child content inside the
        // heading.
        writeContentValue(context, component);
    }




    /**
     * Closes the heading opened in encodeBegin, using the same level calculation.
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component)
        throws IOException
    {
        // render nothing when rendered flag is false
        if (!component.isRendered())
        {
            // This check must match the one in encodeBegin, otherwise the end tag would have no
            // start tag.
            return;                                         // EARLY EXIT !!!
        }

        // perform base class processing
        super.encodeEnd(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // Must stay identical to the calculation in encodeBegin, or the end tag will not match the
        // start tag.
        int level = ConvertUtils.intValue(
            component.getAttributes().get("level"), 0);
        if ((level < 1) || (level > 6))
        {
            level = 3;
        }
        
        // Example: level=2 closes h2, and a non-numeric level closes h3.
        writer.endElement("h" + level);
    }





    // ------------------------------------------------ Protected Methods



    /**
     * Write out the attributes of the heading element.
     *
     * @param context the context for this request
     * @param component the component in question
     * @exception IOException thrown if an error occurs rendering out the
     *    attributes
     */
    protected void writeContainerAttributes(FacesContext context,
                                            UIComponent component)
        throws IOException
    {
        // retrieve the writer
        ResponseWriter writer = context.getResponseWriter();


        // write out the identifier
        String id = component.getId();
        // The id attribute is written only when an explicit component ID exists, and it uses the
        // full client ID.
        if (!ConvertUtils.isEmpty(id))
        {
            writer.writeAttribute("id",
                                  component.getClientId(context),
                                  null);
        }


        // write out the style classes
        writeCSSClasses(context, component);


        // render the container attributes
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);


        // render boolean container attributes
        writeBooleanAttributes(context, component,
                               PASSTHRU_BOOLEAN_ATTRIBUTES);
    }



    /**
     * Write out the content value.
     *
     * @param context the context for this request
     * @param component the component in question
     * @exception IOException thrown if an error occurs rendering out the
     *    value
     */
    protected void writeContentValue(FacesContext context,
                                     UIComponent component)
        throws IOException
    {
        // retrieve the writer
        ResponseWriter writer = context.getResponseWriter();

        
        // read the value
        Object value = getValue(context, component);
        // The value is converted to a string by the base class, and the writer escapes it as text.
        String stringValue = getStringValue(context, component, value);

        
        // use the writer to write text
        writer.writeText(stringValue, null);
    }

}
