package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * AppletRenderer is a component renderer for rendering applet components as HTML.
 * The applet is rendered as an OBJECT tag wrapping an EMBED tag, so that the
 * Sun Java Plug-in is loaded.
 * The required plug-in version is taken from the <tt>minVersion</tt>
 * attribute and defaults to 1.3.1_08.
 * <p>
 * Rendered tags will be structured as follows:
 * <pre>
 *   &lt;object classid="clsid:8AD9C840-044E-11D1-B3E9-00805F499D93"
 *     codebase="http://java.sun.com/products/plugin/autodl/jinstall-1_3_1_08-windows-i586.cab#Version=1,3,1,8"&gt;
 *     &lt;param name="archive" value="..."/&gt;
 *     &lt;param name="codebase" value="..."/&gt;
 *     &lt;param name="code" value="..."/&gt;
 *     &lt;param name="object" value="..."/&gt;
 *     &lt;param name="mayscript" value="..."/&gt;
 *     &lt;param name="name" value="..."/&gt;
 *     <i>...UIParameter children as params...</i>
 *     &lt;comment&gt;
 *       &lt;embed type="application/x-java-applet;version=1.3.1"
 *         pluginspage="http://java.sun.com/javase/downloads"
 *         archive="..." codebase="..." code="..." object="..." mayscript="..."&gt;
 *         &lt;noembed&gt;
 *           <i>...children...</i>
 *         &lt;/noembed&gt;
 *       &lt;/embed&gt;
 *     &lt;/comment&gt;
 *   &lt;/object&gt;
 * </pre>
 * <p>
 * The archive is taken from the value of the <tt>href</tt> facet (or the
 * <tt>value</tt> attribute if there is no such facet), falling back to the
 * <tt>archive</tt> attribute. The <tt>codebase</tt> attribute is written as
 * the "codebase" parameter. Only URLs with a safe scheme are written.
 * <p>
 * Any UIParameter components that are children of the applet component
 * will be written as PARAM elements of the OBJECT tag and as attributes of
 * the EMBED tag, using the parameter's name and value.
 */
public class AppletRenderer
  extends BaseHtmlRenderer
{
    //**
    //    properties
    //**


    /** attributes that will be passed-through directly on the OBJECT and EMBED components */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "border", "height", "hspace", 
        "name", "tabindex", "vspace", "width", 
        "style", "title"
    };

    /** boolean attributes that will be passed-through directly on the OBJECT and EMBED components */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] {};


    /** attributes that will be passed-through directly on the EMBED component */
    public static final String[] PASSTHRU_EMBED_ATTRIBUTES =
    {
        "code", "object", "mayscript"
    };
    


    //**
    //    render methods
    //**


    /** {@inheritDoc} */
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

        ResponseWriter writer = context.getResponseWriter ();
        // Order matters: an element's attributes can only be written before its first child is
        // started. So the object attributes come before the params, and the embed attributes
        // before the noembed start. Child components render inside noembed.
        writer.startElement ("object", component);
        writeObjectAttributes (context, component);
        writeObjectAppletParameters (context, component);
        writeObjectCustomParameters (context, component);
        writer.startElement ("comment", component);
        writer.startElement ("embed", component);
        writeEmbedAttributes (context, component);
        writeEmbedAppletParameters (context, component);
        writeEmbedCustomParameters (context, component);
        writer.startElement ("noembed", component);
    }


    /** {@inheritDoc} */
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

        ResponseWriter writer = context.getResponseWriter ();
        // Closes the four elements opened by encodeBegin in reverse order. Both methods skip
        // unrendered components the same way, so the tags stay paired.
        writer.endElement ("noembed");
        writer.endElement ("embed");
        writer.endElement ("comment");
        writer.endElement ("object");
    }





    //**
    //    attributes
    //**


    /**
     * Write the common OBJECT element attributes.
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
    protected void writeObjectAttributes (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();

        // ID
        String id = component.getId ();
        // An id attribute is only written when the component has an explicit id, and then the
        // client id is used.
        if (!ConvertUtils.isEmpty (id))
        {
            writer.writeAttribute ("id", component.getClientId (context), null);
        }

        // CLASSID
        writer.writeAttribute ("classid", "clsid:8AD9C840-044E-11D1-B3E9-00805F499D93", null);

        // CODEBASE
        VersionNumber version = new VersionNumber (context, component);
        // The default 1.3.1_08 gives "jinstall-1_3_1_08-windows-i586.cab#Version=1,3,1,8". Patch 1
        // to 9 is padded to two digits in the file name, and 10 or more is not. Patch 0 is left
        // out of the file name but still written as ",0": 1.5.0 gives
        // "jinstall-1_5_0-windows-i586.cab#Version=1,5,0,0".
        String codebase = new StringBuffer (64)
          .append ("http://java.sun.com/products/plugin/autodl/jinstall-")
          .append (version.major)
          .append ("_")
          .append (version.minor)
          .append ("_")
          .append (version.micro)
          .append ((version.patch > 0) ? "_" : "")
          .append ((version.patch > 0 && version.patch < 10) ? "0" : "")
          .append ((version.patch > 0) ? String.valueOf (version.patch) : "")
          .append ("-windows-i586.cab#Version=")
          .append (version.major)
          .append (",")
          .append (version.minor)
          .append (",")
          .append (version.micro)
          .append (",")
          .append (version.patch)
          .toString ()
          ;
        writer.writeAttribute ("codebase", codebase, null);

        // CSS
        writeCSSClasses (context, component);

        // attributes
        writeAttributes (context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes (context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }


    /**
     * Write the common EMBED element attributes.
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
    protected void writeEmbedAttributes (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();

        // TYPE
        VersionNumber version = new VersionNumber (context, component);
        // Only major and minor are always written. Patch is never written. The default 1.3.1_08
        // gives "version=1.3.1", while 1.5.0 gives "version=1.5" because micro is dropped when
        // minor is above 4.
        StringBuffer type = new StringBuffer (64)
          .append ("application/x-java-applet;version=")
          .append (version.major)
          .append (".")
          .append (version.minor)
          ;
        if (version.minor <= 4)
        {
            type.append (".")
              .append (version.micro)
              ;
        }
        writer.writeAttribute ("type", type.toString (), null);

        // PLUGINSPAGE
        writer.writeAttribute ("pluginspage", "http://java.sun.com/javase/downloads", null);

        // CSS
        writeCSSClasses (context, component);

        // align/ valign
        writeAlignmentAttribute (context, component);

        // attributes
        writeAttributes (context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes (context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    }


    /**
     * Write the <tt>align</tt> attribute.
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
    protected void writeAlignmentAttribute (FacesContext context, UIComponent component)
      throws IOException
    {
        String align = ConvertUtils.toString (component.getAttributes ().get ("align"));
        // An empty align is not written, and neither are "left" and "right". Any other value is
        // written as it stands.
        if (ConvertUtils.isEmpty (align) || "left".equals (align) || "right".equals (align))
        {
            // nothing to do
            return;
        }
        context.getResponseWriter ().writeAttribute ("align", align, null);
    }





    //**
    //    parameters
    //**


    /**
     * Write the common PARAM elements.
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
    protected void writeObjectAppletParameters (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();
        Map<String,Object> attributes = getComponentAttributes (context, component);

        // ARCHIVE
        String archive = getArchiveParameterValue (context, component);
        // Written only when at least one archive entry passed the scheme check. If every entry was
        // dropped, the empty string skips the param.
        if (!ConvertUtils.isEmpty (archive))
        {
            writer.startElement ("param", component);
            writer.writeAttribute ("name", "archive", null);
            writer.writeURIAttribute ("value", archive, null);
            writer.endElement ("param");
        }

        // CODEBASE
        String base = getCodebaseParameterValue (context, component);
        if (!ConvertUtils.isEmpty (base))
        {
            writer.startElement ("param", component);
            writer.writeAttribute ("name", "codebase", null);
            writer.writeURIAttribute ("value", base, null);
            writer.endElement ("param");
        }

        // CODE
        String code = ConvertUtils.toString (attributes.get ("code"));
        if (!ConvertUtils.isEmpty (code))
        {
            writer.startElement ("param", component);
            writer.writeAttribute ("name", "code", null);
            writer.writeURIAttribute ("value", code, null);
            writer.endElement ("param");
        }

        // OBJECT
        String object = ConvertUtils.toString (attributes.get ("object"));
        if (!ConvertUtils.isEmpty (object))
        {
            writer.startElement ("param", component);
            writer.writeAttribute ("name", "object", null);
            writer.writeURIAttribute ("value", object, null);
            writer.endElement ("param");
        }

        // MAYSCRIPT
        Object mayscript = attributes.get ("mayscript");
        // Any non-null mayscript writes a param, reduced to "true" or "false" by isTrue. A present
        // but non-true value therefore yields value="false" rather than no param.
        if (mayscript != null)
        {
            writer.startElement ("param", component);
            writer.writeAttribute ("name", "mayscript", null);
            writer.writeAttribute ("value", String.valueOf (ConvertUtils.isTrue (mayscript)), null);
            writer.endElement ("param");
        }

        // NAME
        String name = ConvertUtils.toString (attributes.get ("name"));
        // Unlike code and object, name is written as a plain attribute, not a URI attribute.
        if (!ConvertUtils.isEmpty (name))
        {
            writer.startElement ("param", component);
            writer.writeAttribute ("name", "name", null);
            writer.writeAttribute ("value", name, null);
            writer.endElement ("param");
        }
    }


    /**
     * Write the common EMBED attributes (which are also the common parameters).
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
    protected void writeEmbedAppletParameters (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();

        // ARCHIVE
        String archive = getArchiveParameterValue (context, component);
        // Archive and codebase come from the same helpers as the OBJECT params, so both tags carry
        // identical values. Here they are attributes of the open embed element.
        if (!ConvertUtils.isEmpty (archive))
        {
            writer.writeURIAttribute ("archive", archive, null);
        }

        // CODEBASE
        String base = getCodebaseParameterValue (context, component);
        if (!ConvertUtils.isEmpty (base))
        {
            writer.writeURIAttribute ("codebase", base, null);
        }

        // common EMBED attributes
        writeAttributes (context, component, PASSTHRU_EMBED_ATTRIBUTES);
    }


    /**
     * Write the custom PARAM elements.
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
    protected void writeObjectCustomParameters (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();

        // other arbitrary parameters
        List<UIParameter> params = getParameters (context, component);
        // A null parameter value is written as the text "null" by String.valueOf.
        for (int i = 0; i < params.size (); i ++)
        {
            UIParameter param = params.get (i);
            writer.startElement ("param", component);
            writer.writeAttribute ("name", param.getName (), null);
            writer.writeAttribute ("value", String.valueOf (param.getValue ()), null);
            writer.endElement ("param");
        }
    }


    /**
     * Write the custom EMBED attributes (which are also the custom parameters).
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
    protected void writeEmbedCustomParameters (FacesContext context, UIComponent component)
      throws IOException
    {
        ResponseWriter writer = context.getResponseWriter ();

        // other arbitrary parameters
        List<UIParameter> params = getParameters (context, component);
        for (int i = 0; i < params.size (); i ++)
        {
            UIParameter param = params.get (i);
            // Each parameter name is used directly as an EMBED attribute name. These must be
            // written before the noembed start in encodeBegin.
            writer.writeAttribute (param.getName (), String.valueOf (param.getValue ()), null);
        }
    }





    //**
    //    tools
    //**


    /**
     * Get the <tt>archive</tt> value.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @return
     * the archive entries in the form
     *   <pre>value[,value]*</pre>
     */
    protected String getArchiveParameterValue (FacesContext context, UIComponent component)
    {
        Map<String,Object> attributes = getComponentAttributes (context, component);
        String archive = null;
        // The href facet takes priority when it is a ValueHolder: its value is used and the value
        // attribute is ignored, even if the facet's value is empty. A facet that is not a
        // ValueHolder falls through to the value attribute. The archive attribute is consulted
        // only when the chosen source is empty.
        UIComponent href = component.getFacet ("href");
        if (href instanceof ValueHolder)
        {
            archive = ConvertUtils.toString (((ValueHolder) href).getValue ());
        }
        else
        {
            archive = ConvertUtils.toString (attributes.get ("value"));
        }
        if (ConvertUtils.isEmpty (archive))
        {
            archive = ConvertUtils.toString (attributes.get ("archive"));
        }
        if (!ConvertUtils.isEmpty (archive))
        {
            // Each entry is resolved by the view handler and then encoded by the external context.
            // The scheme check runs on the final URL, and failing entries are dropped silently.
            // The result can be an empty string, which callers treat as absent.
            List<String> archives = ListTools.stringToList (archive);
            StringBuffer b = new StringBuffer (256);
            for (int i = 0; i < archives.size (); i ++)
            {
                String s = archives.get (i);
                s = context.getApplication ().getViewHandler ().getResourceURL (context, s);
                s = context.getExternalContext ().encodeResourceURL (s);
                if (URLUtils.isSafeURLScheme (s))
                {
                    // A comma is only added between kept entries, so dropped entries leave no
                    // stray separators.
                    if (b.length () > 0)
                    {
                        b.append (",");
                    }
                    b.append (s);
                }
            }
            return (b.toString ());
        }
        return (null);
    }


    /**
     * Get the <tt>codebase</tt> value.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component being rendered
     *
     * @return
     * the <tt>codebase</tt> value
     */
    protected String getCodebaseParameterValue (FacesContext context, UIComponent component)
    {
        // Returns null for an empty attribute or an unsafe scheme. The scheme is checked after
        // resolving and encoding, so it applies to the URL that is actually written.
        String base = ConvertUtils.toString (component.getAttributes ().get ("codebase"));
        if (ConvertUtils.isEmpty (base))
        {
            return (null);
        }
        base = context.getApplication ().getViewHandler ().getResourceURL (context, base);
        base = context.getExternalContext ().encodeResourceURL (base);
        if (!URLUtils.isSafeURLScheme (base))
        {
            return (null);
        }
        return (base);
    }





    //**
    //    nested classes
    //**


    /**
     * VersionNumber is a structure for storing version number information.
     */
    protected static class VersionNumber
    {
        /** regex pattern for parsing version numbers */
        protected static final Pattern RE_VERSION = Pattern.compile ("^(\\d+)[^\\d](\\d+)(?:[^\\d](\\d+)(?:[^\\d](\\d+))?)?");

        /** major version */
        public int major;

        /** minor version */
        public int minor;

        /** micro version */
        public int micro;

        /** patch version */
        public int patch;


        /**
        *  Constructs a VersionNumber object.
        */
       public VersionNumber ()
        {
           //do nothing
        }

        /**
         * Constructs a VersionNumber object to store version number information
         * from the given <tt>String</tt>.
         *
         * @param version
         * the version number in the form
         *   <pre>major[sep]minor[[sep]micro[[sep]patch]]</pre>
         * where <tt>sep</tt> is a non-digit separator
         */
        public VersionNumber (String version)
        {
            // Fields keep their defaults of 0 when the string is empty or does not match.
            setVersion (version);
        }


        /**
         * Constructs a VersionNumber object to store version number information
         * from the component's <tt>minVersion</tt> attribute, or 1.3.1_08 if
         * that attribute is empty.
         *
         * @param context
         * the faces context
         *
         * @param component
         * the component being rendered
         */
        public VersionNumber (FacesContext context, UIComponent component)
        {
            String version = ConvertUtils.toString (component.getAttributes ().get ("minVersion"));
            if (ConvertUtils.isEmpty (version))
            {
                // Default used when minVersion is empty. It parses to major 1, minor 3, micro 1,
                // patch 8.
                version = "1.3.1_08";
            }
            setVersion (version);
        }


        /**
         * Store the given version information.
         *
         * @param version
         * the version number in the form
         *   <pre>major[sep]minor[[sep]micro[[sep]patch]]</pre>
         * where <tt>sep</tt> is a non-digit separator
         */
        public void setVersion (String version)
        {
            // Returns without touching the fields, so a new instance stays 0.0.0.0. That renders
            // as "jinstall-0_0_0-windows-i586.cab#Version=0,0,0,0".
            if (ConvertUtils.isEmpty (version))
            {
                return;
            }

            // match
            Matcher matcher = RE_VERSION.matcher (version);
            // matches() requires the whole string to fit, so any text after the fourth number
            // rejects the whole version. For example, "1.3.1_08-beta" leaves all fields 0. Each
            // separator is any single non-digit character.
            if (!matcher.matches ())
            {
                return;
            }

            // store version info
            this.major = Integer.parseInt (matcher.group (1));
            this.minor = Integer.parseInt (matcher.group (2));
            // This pattern always has 4 groups, so the null test is what detects a missing micro.
            // In that case micro and patch stay 0, e.g. "1.6" gives 1.6.0.0.
            if (matcher.groupCount () < 3 || matcher.group (3) == null)
            {
                return;
            }
            this.micro = Integer.parseInt (matcher.group (3));
            if (matcher.groupCount () < 4 || matcher.group (4) == null)
            {
                return;
            }
            // Leading zeros parse as decimal: "08" gives 8. The codebase adds the zero padding
            // back.
            this.patch = Integer.parseInt (matcher.group (4));
        }
    }




}
