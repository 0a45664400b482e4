package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.common.markup.html.TextAsHTMLWriter;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.rtl.encode.HTMLEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * The <code>FormattedTextRenderer</code> class writes HTML output
 * for the <code>caf:formattedText</code> tag.
 * </p>
 * 
 */
@ClientSideModel(function="CAF.Output.Model")
public class FormattedTextRenderer
    extends BaseHtmlRenderer
{
    // ----------------------------------------------------------- Constants



    /**
     * This set identifies standard HTML attributes that we can simply pass
     * through.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "dir", "lang", "title"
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
    public FormattedTextRenderer()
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
            // When the component is not rendered, neither the DIV nor the text is written;
            // encodeEnd makes the same check.
            return;                                         // EARLY EXIT !!!
        }

        // perform pre-render processing
        super.encodeBegin(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // The text is written in encodeBegin, inside the DIV, before any children; encodeEnd only
        // closes the DIV.
        writer.startElement( "div", component);
        writeContainerAttributes( context, component);
        writeFormattedText( context, component);
    }




    /**
     * Closes the DIV opened in encodeBegin; it must skip under the same condition as encodeBegin.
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

        // Only the end tag is written here; the content was already written in encodeBegin.
        writer.endElement( "div");
    }





    // ------------------------------------------------ Protected Methods



    /**
     * Write out the attributes of the container element.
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


        // determine if we are doing soft wrapping of text
        Map<String,Object> attrs = component.getAttributes();
        // Both flags default to true: only an explicit false turns off soft wrapping or the
        // monospace font.
        boolean softwrap = !ConvertUtils.isFalse(
            attrs.get("softwrap"));
        boolean monospace = !ConvertUtils.isFalse(
            attrs.get("monospace"));

        
        // retrieve any style attribute
        String style = ConvertUtils.toString(attrs.get("style"));


        // setup our style
        StringBuilder b = new StringBuilder(256);

        // disable soft wrapping if necessary
        if (!softwrap)
        {
            // white-space:pre keeps line breaks and spacing when soft wrapping is off;
            // writeFormattedText then writes the text as is.
            b.append("white-space:pre;");
        }

        // set a monospace font if necessary
        if (monospace)
        {
            // The generated rules come before the user's style, so a later declaration in the
            // custom style can override them.
            b.append("font-family:monospace;");
        }

        // append any custom style
        b.append(style);

        // write out the style        
        writer.writeAttribute("style", b.toString(), null);


        // render the container attributes
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);


        // render boolean container attributes
        writeBooleanAttributes(context, component,
                               PASSTHRU_BOOLEAN_ATTRIBUTES);
    }



    /**
     * Write out the formatted text.
     * 
     * @param context the context for this request
     * @param component the component in question
     * @exception IOException thrown if an error occurs rendering out the
     *    text
     */
    protected void writeFormattedText(FacesContext context,
                                      UIComponent component)
        throws IOException
    {
        // cache the component attributes
        Map<String,Object> attrs = component.getAttributes();

        // retrieve the value
        String value = ConvertUtils.toString(attrs.get("value"));
        // A null or empty value leaves the DIV empty.
        if (ConvertUtils.isEmpty(value))
        {
            // nothing to render !
            return;                                     // EARLY EXIT !!!
        }


        // special-case the truncation; only apply it when truncate is
        // between 0 and the length of the text
        int truncate = ConvertUtils.intValue(attrs.get("truncate"),
                                             0);
        // A truncate of 0 or below, or one not shorter than the text, leaves the text whole.
        // Example: truncate=5 on "abcdefgh" gives "abcde" followed by the localized ellipsis.
        if ((truncate > 0) && (truncate < value.length()))
        {
            // The ellipsis is added after the cut, so the output can be longer than truncate
            // characters.
            value = value.substring(0, truncate)
                + ContextUtils.localizeMessage("truncate-with-ellipsis");
        }
        
        
        // retrieve the writer
        ResponseWriter writer = context.getResponseWriter();


        // determine if we are doing soft wrapping of text
        boolean softwrap = !ConvertUtils.isFalse(
            attrs.get("softwrap"));

        // When soft wrapping is on, the text is HTML-encoded through TextAsHTMLWriter. Otherwise
        // the writer escapes the text and the pre style from writeContainerAttributes keeps the
        // spacing.
        if (softwrap)
        {
            // setup the writer with the html text output stream
            Writer out = new TextAsHTMLWriter(writer);

            // render the text
            HTMLEncoder.encoder().encode(value, out);
        }
        else
        {
            // use the writer to write text
            writer.writeText(value, null);
        }
    }

}
