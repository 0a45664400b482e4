package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * The <code>FlashRenderer</code> class implements a renderer that uses
 * UFO ("Unobtrusive Flash Objects") to insert Flash movies into the page.
 * </p>
 */
public class FlashRenderer
    extends BaseHtmlRenderer
{
    // ----------------------------------------------------------- Constants



    /**
     * This set identifies standard HTML attributes that we can simply pass
     * through.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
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



    /**
     * This set identifies standard HTML attributes that we can simply pass
     * through to the UFO script.
     */
    public static final String[] PASSTHRU_SCRIPT_PARAMETERS =
    {
        "align", "allowfullscreen", "allownetworking",
        "allowscriptaccess", "bgcolor", "devicefont",
        "height", "hspace", "loop", "menu",
        "play", "quality", "salign", "scale",
        "seamlesstabbing", "swliveconnect", "width",
        "wmode"
    };



    /**
     * This is the script which we use to detect Flash and generate
     * the HTML required to embed the applet.
     */
    protected static final String SCRIPT_UFO = "/ui/js/ufo/ufo.js";



    /**
     * This is a reference to the Express Install Flash movie.
     */
    protected static final String IMG_XIMOVIE = "/ui/js/ufo/ufo.swf";



    // ----------------------- Methods from Renderer



    @Override
    public void encodeBegin(FacesContext context, UIComponent component)
        throws IOException
    {
        // render nothing when rendered flag is false
        if (!component.isRendered())
        {
            // A component that is not rendered gets no container DIV; encodeEnd makes the same
            // check, so the start and end tags stay paired.
            return;                                         // EARLY EXIT !!!
        }

        // perform pre-render processing
        super.encodeBegin(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // render the container DIV element that the flash movie is
        // placed into
        writer.startElement("div", component);

        // write the div attributes
        writeDivAttributes(context, component);
    }




    /**
     * Closes the DIV opened in encodeBegin. The scripts are written after the DIV is closed, so
     * the target element already exists when UFO.create runs.
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component)
        throws IOException
    {
        // render nothing when rendered flag is false
        if (!component.isRendered())
        {
            // This check must match the one in encodeBegin, otherwise a DIV would be closed that
            // was never opened.
            return;                                         // EARLY EXIT !!!
        }

        // perform base class processing
        super.encodeEnd(context, component);

        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();

        // end the div element
        writer.endElement("div");

        // write out scripts to load Flash and enable Express Install
        writeScripts(context, component);
    }





    // ------------------------------------------------------ Instance Methods



    /**
     * <p>
     * This method writes the attributes of the DIV element that surrounds
     * the flash movie.
     * </p>
     * 
     * @param context the context for this request
     * @param component the component for which we are rendering
     * @throws IOException thrown from writer if the render fails due to
     *    IO problem
     */
    protected void writeDivAttributes(FacesContext context,
                                      UIComponent component)
        throws IOException
    {
        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();


        // render the ID attribute; lookup the client ID so that it matches
        // what will be used for other components
        String id = component.getClientId(context);
        // The full client ID is written here because the script later passes this same ID to
        // UFO.create as the target container.
        writer.writeAttribute("id", id, null);


        // render the style classes
        writeCSSClasses(context, component);


        // write out the remaining component attributes
        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);


        // write out the boolean attributes
        writeBooleanAttributes(context, component,
                               PASSTHRU_BOOLEAN_ATTRIBUTES);
    }



    /**
     * This method renders the inline JavaScript to load Flash and setup
     * Unobtrusive Flash Objects (UFO).
     * 
     * @param context the context for this request
     * @param component the component for which we are rendering
     * @throws IOException thrown from writer if the render fails due to
     *    IO problem
     */
    protected void writeScripts(FacesContext context,
                                UIComponent component)
        throws IOException
    {
        // retrieve the client ID of the container DIV
        String id = component.getClientId(context);


        // retrieve the response writer
        ResponseWriter writer = context.getResponseWriter();


        // cache the set of component attributes
        Map<String,Object> attributes = getComponentAttributes(context,
                                                               component);


        // render the script tag to embed the UFO library
        writer.startElement("script", component);
        // The first script block only asks CAF.inlineScript to load the UFO library; the second
        // block calls UFO.create and assumes the library is available by then.
        writer.writeAttribute("type", "text/javascript", null);
        // The shared resource URL is placed inside a single-quoted JavaScript string without
        // JSUtils.quote, unlike the other values in this method.
        writer.writeText("CAF.inlineScript('", null);
        writer.writeText(URLUtils.createSharedResourceURL(context,
                                                          FlashRenderer.SCRIPT_UFO),
                         null);
        writer.writeText("');", null);
        writer.endElement("script");


        // render the script tag; set the type attribute
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        // The object literal starts here. Every property written after this line begins with a
        // leading comma, so majorversion must always come first.
        writer.writeText("UFO.create({", null);


        // render the flash version based on minVersion; note that the
        // minVersion attribute defaults to 4.0
        VersionNumber version = new VersionNumber(context, component);
        // Only major and micro go out as majorversion and build; minor and patch are parsed but
        // never written. For example, minVersion "9.0.115" gives majorversion:9,build:115.
        writer.writeText("majorversion:", null);
        writer.writeText(String.valueOf(version.major), null);
        writer.writeText(",build:", null);
        writer.writeText(String.valueOf(version.micro), null);


        // process the value attribute; this should be the URL of the movie
        String movie = null;


        // check for an href facet; if it is found then retrieve the value
        // from it
        UIComponent href = component.getFacet("href");
        // An href facet takes precedence over the value attribute, but only when it is a
        // ValueHolder. The movie attribute is used only when the chosen source is empty.
        if (href instanceof ValueHolder)
        {
            // retrieve the value from the value holder
            movie = ConvertUtils.toString(((ValueHolder)href).getValue());
        }
        else
        {
            // read the value from the value attribute
            movie = ConvertUtils.toString(attributes.get("value"));
        }
        // if the value is empty, then look for the movie attribute
        if (ConvertUtils.isEmpty(movie))
        {
            // retrieve the movie attribute
            movie = ConvertUtils.toString(attributes.get("movie"));
        }
        // write out the movie attribute
        if (!ConvertUtils.isEmpty(movie))
        {
            // retrieve the view handler
            ViewHandler handler =
                context.getApplication().getViewHandler();
            // compute the actual resource URL
            movie = handler.getResourceURL(context, movie);
            // encode and write out the URL
            movie = context.getExternalContext().encodeResourceURL(movie);
            // The movie URL is resolved by the view handler and encoded by the external context
            // before it is quoted into the script string.
            writer.writeText(",movie:'", null);
            writer.writeText(JSUtils.quote(movie), null);
            writer.writeText("'", null);
        }


        // compute the value of the base attribute and render it, if
        // present
        String base = ConvertUtils.toString(attributes.get("base"));
        // base is resolved and encoded the same way as the movie URL, and is written only when it
        // is not empty.
        if (!ConvertUtils.isEmpty(base))
        {
            // retrieve the view handler
            ViewHandler handler =
                context.getApplication().getViewHandler();
            // compute the actual resource URL
            base = handler.getResourceURL(context, base);
            // encode and write out the URL
            base = context.getExternalContext().encodeResourceURL(base);
            writer.writeText(",base:'", null);
            writer.writeText(JSUtils.quote(base), null);
            writer.writeText("'", null);
        }


        // retrieve the name attribute; note that the name attribute will be
        // used as both the id and the name of the movie
        String name = ConvertUtils.toString(attributes.get("name"));
        // A single name attribute supplies both the id and the name properties of the embedded
        // movie.
        if (!ConvertUtils.isEmpty(name))
        {
            // render the id and name of the movie
            writer.writeText(",id:'", null);
            writer.writeText(JSUtils.quote(name), null);
            writer.writeText("'", null);
            writer.writeText(",name:'", null);
            writer.writeText(JSUtils.quote(name), null);
            writer.writeText("'", null);
        }


        // process the expressInstall attribute; if set, then enable
        // Express Install
        boolean xi = ConvertUtils.isTrue(attributes.get("expressInstall"));
        // With Express Install enabled, the "ximovie" property points at the shared Express
        // Install movie.
        if (xi)
        {
            writer.writeText(",xi:true", null);
            writer.writeText(",ximovie:'", null);
            writer.writeText(URLUtils.createSharedResourceURL(context,
                                                              FlashRenderer.IMG_XIMOVIE),
                             null);
            writer.writeText("'", null);
        }


        // render all required parameters as flashvars parameters
        List<UIParameter> parameters = getParameters(context, component);
        // The flashvars property is written only when there is at least one parameter. If every
        // parameter name is empty, the result is an empty flashvars:''.
        if (!parameters.isEmpty())
        {
            // amp is empty before the first written pair and "&" after it, so pairs come out as
            // a=1&b=2 with no leading separator.
            String amp = "";
            writer.writeText(",flashvars:'", null);

            // A parameter with an empty name is skipped completely. A parameter with an empty
            // value is still written, as "name=".
            for (int i = 0; i < parameters.size(); i++)
            {
                // retrieve the UIParameter
                UIParameter param = parameters.get(i);

                // retrieve the name
                String pname = param.getName();
                // only process non-empty names
                if (!ConvertUtils.isEmpty(pname))
                {
                    // Names and values are URI-component encoded, so quotes and ampersands inside
                    // them cannot break the flashvars string or its pairs.
                    writer.writeText(amp, null);
                    amp = "&";
                    writer.writeText(URLUtils.encodeURIComponent(pname), null);
                    writer.writeText("=", null);
                    // retrieve the value
                    String pvalue = ConvertUtils.toString(param.getValue());
                    if (!ConvertUtils.isEmpty(pvalue))
                    {
                        writer.writeText(URLUtils.encodeURIComponent(pvalue), null);
                    }
                }
            }

            writer.writeText("'", null);
        }


        // process all attributes that need to be passed through to the script
        for (int i = 0; i < PASSTHRU_SCRIPT_PARAMETERS.length; i++)
        {
            // retrieve the value for this attribute
            String value = ConvertUtils.toString(attributes.get(
                PASSTHRU_SCRIPT_PARAMETERS[i]));
            // only render the parameter if not empty
            if (!ConvertUtils.isEmpty(value))
            {
                // Each pass-through attribute is converted to a String, so number and boolean
                // values are written like the other values in this method.
                writer.writeText(",", null);
                writer.writeText(PASSTHRU_SCRIPT_PARAMETERS[i], null);
                writer.writeText(":'", null);
                writer.writeText(JSUtils.quote(value), null);
                writer.writeText("'", null);
            }
        }


        // write the ID of the container that we are targeting; note that we
        // have to close off the object literal
        writer.writeText("},'", null);
        // Closes the object literal and passes the container DIV's client ID; this must be the
        // same ID that writeDivAttributes wrote.
        writer.writeText(id, null);
        writer.writeText("');", null);

        // close our script tag
        writer.endElement("script");
    }





    // ----------------------------------------- Static Inner Class


    
    /**
     * A Flash version number.
     * 
     */
    protected static class VersionNumber
    {
        /**
         * This regular expression parses a Flash version string.
         */
        static protected final Pattern RE_FLASH_VERSION =
            Pattern.compile(
                "^(\\d+)"
                +"(?:[^\\d](\\d+)"
                +   "(?:[^\\d](\\d+)"
                +       "(?:[^\\d](\\d+))?"
                +   ")?"
                +")?");


        /**
         * The fields default to 0, and a version with fewer parts leaves the remaining fields at
         * 0. Example: "10.1" gives major=10, minor=1, micro=0, patch=0.
         */
        public int major;
        public int minor;
        public int micro;
        public int patch;


        /**
         * Creates a version of 0.0.0.0.
         */
        public VersionNumber()
        {
        }


        /**
         * Parses the given string; an empty or unparsable string leaves every field at 0.
         */
        public VersionNumber(String version)
        {
            setVersion(version);
        } 


        /**
         * Reads the minVersion attribute and falls back to "4.0" when it is empty.
         */
        public VersionNumber(FacesContext context,
                             UIComponent component)
        {
            String version = ConvertUtils.toString(
                component.getAttributes().get("minVersion"));

            if (ConvertUtils.isEmpty(version))
                version = "4.0";

            setVersion(version);
        }


        public void setVersion(String version)
        {
            if (ConvertUtils.isEmpty(version))
            {
                // Empty input is ignored and keeps the current field values.
                return;
            }

            Matcher matcher = RE_FLASH_VERSION.matcher(version);
            if (!matcher.matches())
            {
                // If the string does not match, the method returns quietly and leaves the fields
                // unchanged, with no exception.
                return;
            }

            // Integer.parseInt throws NumberFormatException when a digit run does not fit in an
            // int.
            major = Integer.parseInt(matcher.group(1));
            // Groups 2 to 4 are nested and optional, so a later group can match only when the
            // earlier one did. A null group ends the parsing.
            if ((matcher.groupCount() >= 2) && (matcher.group(2) != null))
            {
                minor = Integer.parseInt(matcher.group(2));
                if ((matcher.groupCount() >= 3) && (matcher.group(3) != null))
                {
                    micro = Integer.parseInt(matcher.group(3));

                    if ((matcher.groupCount() >= 4) && (matcher.group(4) != null))
                    {
                        patch = Integer.parseInt(matcher.group(4));
                    }
                }
            }
        }
    }
}
