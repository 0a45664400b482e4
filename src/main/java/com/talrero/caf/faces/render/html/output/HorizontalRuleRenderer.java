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
 * The <code>HorizontalRuleRenderer</code> class implements a renderer for
 * a horizontal rule.
 * </p>
 * 
 */
@ClientSideModel(function="CAF.Output.Model")
public class HorizontalRuleRenderer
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
    public HorizontalRuleRenderer()
    {
        // nothing to initialize
    }





    // ------------------------------------------ Methods from Renderer



    @Override
    public void encodeEnd(FacesContext context, UIComponent component)
        throws IOException
    {
        // render nothing when rendered flag is false
        if (!component.isRendered())
        {
            // The whole element is written in encodeEnd, because hr has no content and nothing is
            // done in encodeBegin.
            return;                                         // EARLY EXIT !!!
        }

        // perform base class processing
        super.encodeEnd(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // Attributes must be written between startElement and endElement, since hr is an empty
        // element.
        writer.startElement("hr", component);

        // write out the identifier
        String id = component.getId();
        if (!ConvertUtils.isEmpty(id))
        {
            // The id attribute is written only when an explicit component ID exists, and it uses
            // the full client ID.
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


        // close the element
        writer.endElement("hr");
    }

}
