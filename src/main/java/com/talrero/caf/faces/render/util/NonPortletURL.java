/*
 * Builds a URL string from a path and named parameters, and parses one back from an encoded
 * string. Values are kept as String arrays so that a name can repeat. initialize splits the query
 * on '&' and hands each segment to addParameter, and toString encodes the parameters again through
 * URLUtils. The encoded string is cached in m_result. Each public mutator clears that cache, so
 * toString rebuilds only after a change.
 */
package com.talrero.caf.faces.render.util;

import com.talrero.caf.faces.context.ContextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * URL generation utility for non-portlet environments. Uses standard URL
 * parameter encoding.
 *
 */
public class NonPortletURL implements IURL, Cloneable
{
    //-------------------------------------------------------------------------
    // Instance properties
    //-------------------------------------------------------------------------

    protected String m_path = "";

    /**
     * Maps decoded names to their values; toString casts each value to String[], so every entry,
     * including those from setParameters, must be a String array.
     */
    protected Map<String, Object> m_parameters;

    /**
     * Cached result of toString; null means the string is rebuilt on the next call.
     */
    protected String m_result;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    /**
     * Default constructor creating an empty URL.
     */
    public NonPortletURL()
    {
        m_parameters = new HashMap<String, Object>(16);
    }

    /**
     * Constructor accepting an initial URL.
     */
    public NonPortletURL(String url)
    {
        this();
        initialize(url);
    }

    //-------------------------------------------------------------------------
    // Specification implementation methods - core methods
    //-------------------------------------------------------------------------

    /**
     * Sets a single-valued parameter.
     */
    public void setParameter(String name, String value)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(ContextUtils.localizeMessage("parameter name cannot be null"));
        }
        if (value == null)
        {
            throw new IllegalArgumentException(ContextUtils.localizeMessage
                (null, (Class<?>) null, "parameter \"{0}\" value cannot be null", new Object[] { name }));
        }
        // Stored as a one-element array so that toString handles single and multiple values the
        // same way.
        m_parameters.put(name, new String[] {value});
        m_result = null;
    }

    /**
     * Sets a multi-valued parameter.
     */
    public void setParameter(String name, String[] values)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(ContextUtils.localizeMessage("parameter name cannot be null"));
        }
        if (values == null)
        {
            throw new IllegalArgumentException(ContextUtils.localizeMessage("parameter \"{0}\" value cannot be null", new Object[] { name }));
        }
        // Every element is checked before the map is touched, so a null anywhere rejects the call
        // and leaves the parameters unchanged.
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == null)
            {
                throw new IllegalArgumentException(ContextUtils.localizeMessage
                	("parameter \"{0}\" value at index {1} cannot be null", new Object[] { name, new Integer(i) }));
            }
        }
        // The caller's array itself is stored, not a copy.
        m_parameters.put(name, values);
        m_result = null;
    }

    /**
     * Replaces all parameters with the specified map.
     */
    public void setParameters(Map<String,?> parameters)
    {
        if (parameters == null)
        {
            throw new IllegalArgumentException(ContextUtils.localizeMessage("map cannot be null"));
        }
        // Replaces rather than merges; the map values are stored as given, without the null checks
        // setParameter does.
        m_parameters.clear();
        m_parameters.putAll(parameters);
        m_result = null;
    }

    /**
     * Returns the encoded URL string.
     */
    public String toString()
    {
        if (m_result != null) return m_result;
        // With no parameters the path comes back bare, without a '?'.
        if (m_parameters.isEmpty())
        {
            m_result = m_path;
            return m_result;
        }
        StringBuffer b = new StringBuffer(m_path.length() + (m_parameters.size() * 32));
        b.append(m_path);
        // The first pair written gets '?' and every later one '&', so path /a with a=[1,2] gives
        // /a?a=1&a=2; the order of names follows HashMap iteration.
        char amp = '?';
        for (Iterator<Map.Entry<String,Object>> i = m_parameters.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<String,Object> entry = i.next();
            String name = entry.getKey();
            String[] values = (String[]) entry.getValue();
            // Names with a null or empty array are left out of the string entirely.
            if (values == null || values.length < 1) continue;
            name = URLUtils.encodeURIComponent(name);
            for (int j = 0; j < values.length; j++)
            {
                b.append(amp).append(name);
                amp = '&';
                // An empty value writes the bare name, such as ?flag instead of ?flag=, which
                // addParameter reads back as an empty value.
                if (values[j] == null || values[j].length() < 1) { continue; }
                b.append('=').append(URLUtils.encodeURIComponent(values[j]));
            }
        }
        m_result = b.toString();
        return m_result;
    }

    /**
     * Resets this URL to an empty state for reuse.
     */
    public void release()
    {
        m_path = "";
        m_parameters.clear();
        m_result = null;
    }

    /**
     * Clones this object; the parameter map is copied, its values are shared.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Builds a new instance rather than calling super.clone(). The map is new, but its String
        // arrays are shared with this object.
        NonPortletURL clone = new NonPortletURL();
        clone.m_path = m_path;
        clone.m_parameters = new HashMap<String, Object>(m_parameters);
        clone.m_result = m_result;
        return clone;
    }

    //-------------------------------------------------------------------------
    // Local utility methods
    //-------------------------------------------------------------------------

    /**
     * Initializes the URL from an encoded string.
     */
    public void initialize(String url)
    {
        // Clears the path, the parameters and the cache first, so a null or empty url leaves an
        // empty URL.
        release();
        if (url == null || url.length() < 1) return;

        // Simple optimization for URLs without parameters
        int q = url.indexOf('?');
        if (q == -1)
        {
            m_path = url;
            return;
        }

        // For "/p?a=1&b&a=2" the path is "/p", the loop passes "a=1" and "b", and the call after
        // the loop passes "a=2". The result is a=[1,2] and b=[""].
        m_path = url.substring(0, q);
        int start = (q + 1);
        for (int amp = url.indexOf('&', start); amp != -1; amp = url.indexOf('&', start))
        {
            addParameter(url, start, amp);
            start = (amp + 1);
        }
        // The final segment has no '&' after it, so it is added here; a trailing '&' gives an
        // empty segment that addParameter ignores.
        addParameter(url, start, url.length());
    }

    /**
     * Scans and adds a single parameter.
     */
    private void addParameter(String url, int start, int end)
    {
        // Empty segments, such as the gap in "&&", add nothing.
        if (start >= end) return;
        int eq = url.indexOf('=', start);
        // A segment that starts with '=' has no name and is dropped.
        if (start == eq) return;
        String name = null;
        String value = "";
        // indexOf may find an '=' in a later segment, so it counts only when it lies before end;
        // otherwise the whole segment is the name and the value is empty.
        if (eq != -1 && eq < end)
        {
            name = url.substring(start, eq);
            value = url.substring(eq + 1, end);
        }
        else name = url.substring(start, end);
        name = URLUtils.decodeURIComponent(name);
        value = URLUtils.decodeURIComponent(value);
        // A repeated name grows its array by one, keeping the order of appearance.
        String[] values = (String[]) m_parameters.get(name);
        if (values != null)
        {
            String[] t = new String[values.length + 1];
            System.arraycopy(values, 0, t, 0, values.length);
            t[values.length] = value;
            values = t;
        }
        else values = new String[] { value };
        m_parameters.put(name, values);
    }

}
