package com.talrero.caf.faces.render.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internet Media Type ("MIME type"). Represents a media type including type,
 * subtype and parameters.
 */
public class MediaType
{
    //-------------------------------------------------------------------------
    // Static properties
    //-------------------------------------------------------------------------

    /** Split MIME type and parameters. */
    protected static final Pattern RE_TYPE = Pattern.compile("([^/]+)/([^;]+)(.*)?");

    /** Parse trailing attribute parameters. No value parsing is done at this point. */
    protected static final Pattern RE_PARAMETERS = Pattern.compile(";([^;=]+)(?:=([^;]+))?");

    //-------------------------------------------------------------------------
    // Instance properties
    //-------------------------------------------------------------------------

    /** Main MIME type (without parameters). */
    protected String type;

    /** Media type subtype (without parameters). */
    protected String subtype;

    /** Map of name/value media type parameters. Names and values are stored trimmed. */
    protected Map<String, String> parameters;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Default constructor which initializes an empty type.
     */
    public MediaType() { }

    /**
     * Constructor that parses an already-encoded media type string.
     */
    public MediaType(String mediaType) { this(); parse(mediaType); }

    //-------------------------------------------------------------------------
    // Public interface
    //-------------------------------------------------------------------------

    /**
     * Returns this type as a string.
     */
    public String toString()
    {
        StringBuilder b = new StringBuilder(64)
            .append(getType()).append("/").append(getSubtype());
        // Parameter order follows HashMap iteration order, so it can differ from the order that
        // was parsed.
        for (String param : listParameterNames())
        {
            b.append("; ").append(param);
            String value = getParameter(param);
            // A parameter with a null or empty value is written as a bare name, with no "=".
            if (value == null || value.length() <= 0) continue;
            b.append("=").append(value);
        }
        return b.toString();
    }

    /**
     * Parses specifications into this object after clearing the object.
     */
    public void parse(String s)
    {
        // Clearing happens first, so null, empty or malformed input leaves a fully empty type, and
        // getType() then returns null.
        clear();
        if (s == null || s.length() < 1) return;
        Matcher m = RE_TYPE.matcher(s);
        // A string without "/" does not match and leaves the object empty, and no charset default
        // is applied in that case.
        if (!m.matches()) return;
        setType(m.group(1).trim());
        setSubtype(m.group(2).trim());
        String parameters = m.group(3);
        if (parameters != null && parameters.length() > 0)
        {
            // Values are taken literally up to the next ';', so a quoted value that contains ';'
            // is split.
            m = RE_PARAMETERS.matcher(parameters);
            while (m.find())
            {
                String name = m.group(1).trim();
                String value = m.group(2);
                // A parameter without '=' is stored with a null value.
                if (name.length() <= 0) continue;
                setParameter(name, (value != null ? value.trim() : null));
            }
        }
        // Ensure UTF-8 charset to be used for text media types if other charset is not set
        if (getCharset() == null && (getType().equals("text")))
        {
        	setCharset("UTF-8");
        }
    }

    /**
     * Clears all type attributes.
     */
    public void clear()
    {
        type = null;
        subtype = null;
        parameters = null;
    }

    /**
     * Returns the type.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Sets the type.
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * Returns the subtype.
     */
    public String getSubtype()
    {
        return subtype;
    }

    /**
     * Sets the subtype.
     */
    public void setSubtype(String subtype)
    {
        this.subtype = subtype;
    }

    /**
     * Returns the character set if set for this type.
     */
    public String getCharset() { return getParameter("charset"); }

    /**
     * Sets a character set parameter on the type.
     */
    public void setCharset(String charset)
    {
        // A null or empty charset removes the parameter instead of storing an empty value.
        if (charset != null && charset.length() >= 1)
        {
            setParameter("charset", charset);
        }
        else
        {
            removeParameter("charset");
        }
    }

    /**
     * Returns a named parameter.
     */
    public String getParameter(String name)
    {
        if (parameters == null) return null;
        return parameters.get(name);
    }

    /**
     * Sets a named parameter. Any existing value for
     * the named parameter is overwritten.
     */
    public void setParameter(String name, String value)
    {
        if (parameters == null) parameters = new HashMap<String, String>(16);
        parameters.put(name, value);
    }

    /**
     * Removes a named parameter.
     */
    public void removeParameter(String name)
    {
        if (parameters == null) return;
        parameters.remove(name);
    }

    /**
     * Returns a set of parameter names.
     */
    public Set<String> listParameterNames()
    {
        if (parameters == null) return Collections.emptySet();
        // Returns the live key set, so removing a name from it also removes the parameter.
        return parameters.keySet();
    }

}
