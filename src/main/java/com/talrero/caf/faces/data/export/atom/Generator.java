/*
 * Represents the Atom generator element, which carries uri and version attributes besides its
 * text. setProperties takes those two keys from a content provider, converts their first value to
 * a string and removes them from the key set before the superclass handles the rest. printStartTag
 * writes them after the inherited attributes.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.Collection;

public class Generator
    extends Element
{
    public Generator()
    {
        setName("generator");
    }

    public Generator(Object value)
    {
        super(value);
        setName("generator");
    }

    @Override
    protected void setProperties(IContentProvider provider, Collection<?> keys)
    {
        // keys.remove both tests for and consumes the key, so the superclass never sees uri or
        // version; a null first value clears the field.
        if (keys.remove("uri"))
        {
            Object value = firstValue(provider.getValue("uri"));
            setUri(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("version"))
        {
            Object value = firstValue(provider.getValue("version"));
            setVersion(value != null ? value.toString()
                    : null);
        }
        super.setProperties(provider, keys);
    }

    @Override
    protected void printStartTag(PrintWriter out, int tabs)
    {
        super.printStartTag(out, tabs);
        printAttribute(out, "uri", getUri());
        printAttribute(out, "version", getVersion());
    }

    public String getUri()
    {
        return m_uri;
    }

    public void setUri(String uri)
    {
        m_uri = uri;
    }

    public String getVersion()
    {
        return m_version;
    }

    public void setVersion(String version)
    {
        m_version = version;
    }

    protected String m_uri;
    protected String m_version;
}
