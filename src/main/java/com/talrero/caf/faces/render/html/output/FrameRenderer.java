package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * The <code>FrameRenderer</code> class writes HTML output
 * for the <code>caf:frame</code> tag.
 * </p>
 * 
 */
@ClientSideModel(function="CAF.Output.Model")
public class FrameRenderer
    extends BaseHtmlRenderer
{
    // ----------------------------------------------------------- Constants



    /**
     * This set identifies standard HTML attributes that we can simply pass
     * through.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "frameborder", "height", 
        "marginheight", "marginwidth",
        "scrolling", "width",
        "style", "title"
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
    public FrameRenderer()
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
            // When the component is not rendered, no iframe or script is written; encodeEnd makes
            // the same check.
            return;                                         // EARLY EXIT !!!
        }

        // perform pre-render processing
        super.encodeBegin(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // The frame attributes are written right after startElement, because attributes can only
        // be written before any content.
        writer.startElement( "iframe", component);
        writeFrameAttributes( context, component);
    }




    /**
     * Closes the iframe and then adds the 100% height script, which looks up the iframe by its
     * client ID.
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

        // The script is placed after the iframe so that it comes after the element it refers to.
        writer.endElement( "iframe");

        // write out scripts; when the "height" attribute is 100%, the frame
        // is expanded to the bottom of the window after the page loads
        writeScripts(context, component);
    }





    // ------------------------------------------------ Protected Methods



    /**
     * Write out the attributes required on the frame element.
     *
     * @param context the context for this request
     * @param component the component in question
     * @exception IOException thrown if an error occurs rendering out the
     *    attributes
     */
    protected void writeFrameAttributes(FacesContext context,
                                        UIComponent component)
        throws IOException
    {
        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // cache the property values
        Map<String,Object> attributes = getComponentAttributes(context,
                                                               component);


        // retrieve the identifiers and the name of the frame
        String id = component.getId();
        // The client ID serves as the id attribute and, when no name is given, as the frame name.
        String clientId = component.getClientId(context);
        String name = ConvertUtils.toString(attributes.get("name"));
        // write out the identifier; the client ID is also used as the name
        // when no name is supplied
        if (!ConvertUtils.isEmpty(id))
        {
            // The id is written only when an explicit component ID exists. Without one, the frame
            // gets no id and the height script cannot find it by that ID.
            writer.writeAttribute("id", clientId, null);

            // write out the name attribute if it is not supplied
            if (ConvertUtils.isEmpty(name))
                writer.writeAttribute("name", clientId, null);
        }    
        // An explicit name is written here. The earlier branch writes the client ID as the name
        // only when name is empty, so name is written at most once.
        if (!ConvertUtils.isEmpty(name))
            writer.writeAttribute("name", name, null);


        // write out the URL
        String src =  null;


        // check for an href facet; if it is found then retrieve the value
        // from it
        UIComponent href = component.getFacet("href");
        // An href facet that is a ValueHolder replaces the value attribute completely, even when
        // its value is empty.
        if (href instanceof ValueHolder)
        {
            // retrieve the value from the value holder
            src = ConvertUtils.toString(((ValueHolder)href).getValue());
        }
        else
        {
            // read the value from the value attribute
            src = ConvertUtils.toString(attributes.get("value"));
        }

        // resolve the URL
        if (!ConvertUtils.isEmpty(src))
        {
            // retrieve the view handler
            ViewHandler handler =
                context.getApplication().getViewHandler();
            // compute the actual resource URL
            src = handler.getResourceURL(context, src);
            // encode the URL
            src = context.getExternalContext().encodeResourceURL(src);
        }
        // only write the URI attribute if its scheme is safe
        if (URLUtils.isSafeURLScheme(src))
        {
            // write out the actual source
            writer.writeURIAttribute("src", src, null);
        }


        // write out the style classes
        writeCSSClasses(context, component);

        
        // write any alignment attributes
        writeAlignmentAttribute(context, component);


        // render the container attributes
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);


        // render boolean container attributes
        writeBooleanAttributes(context, component,
                               PASSTHRU_BOOLEAN_ATTRIBUTES);
    }



    /**
     * Write out certain alignment attributes.
     * 
     * @param context the context for this request
     * @param component the component in question
     * @exception IOException thrown if an error occurs rendering out the
     *    attribute
     */
    protected void writeAlignmentAttribute(FacesContext context,
                                           UIComponent component)
        throws IOException
    {
        // retrieve the attributes
        Map<String,Object> attributes = component.getAttributes();

        // determine if we need to use an old-style align attribute
        String align = ConvertUtils.toString(
            attributes.get("align"));
        // Only alignments other than left and right are written as the old-style align attribute;
        // left, right and empty values produce no attribute.
        if (  !ConvertUtils.isEmpty(align)
            && !"left".equals(align)
            && !"right".equals(align))
        {
            // write out the align attribute; the values left and right
            // are not written out
            context.getResponseWriter().writeAttribute("align",
                                                       align,
                                                       null);
        }
    }



    /**
     * Write any inline scripts needed to support this component.
     * 
     * @param context the context for this request
     * @param component the component in question
     * @exception IOException thrown if an error occurs rendering out the
     *    scripts
     */
    protected void writeScripts(FacesContext context,
                                UIComponent component)
        throws IOException
    {
        // retrieve the attributes
        Map<String,Object> attributes = getComponentAttributes(context,
                                                               component);


        // handle the height of 100% specially
        String height = ConvertUtils.toString(
            attributes.get("height"));
        // Only the exact string "100%" triggers the expand script; other heights rely on the
        // pass-through height attribute alone.
        if ("100%".equals(height))
        {
            // compute the ID of the frame element
            String id = component.getClientId(context);


            // retrieve the response writer
            ResponseWriter writer = context.getResponseWriter();


            // render the script tag; set the type attribute
            writer.startElement("script", component);
            // The script waits for the window load event before resizing the frame to reach the
            // bottom of the window.
            writer.writeAttribute("type", "text/javascript", null);


            // write out the final script command
            writer.writeText("Event.observe(window,'load',"
                             +"function(){"
                             +"Position.expandToWindowBottom('", null);
            // The client ID is inserted into the script string without quoting; it must match the
            // id written by writeFrameAttributes.
            writer.writeText(id, null);
            writer.writeText("');"
                             +"});", null);


            // close the script element
            writer.endElement("script");
        }
    }

}
