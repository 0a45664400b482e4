/*
 * Represents an Atom link element whose data lives in six string attributes: href, hreflang, rel,
 * length, title and type. Values arrive either by key from a content provider through
 * setProperties, or as plain content, which setContent stores as href. Feed.enforceConformance
 * reads rel, type, hreflang and href from these objects to remove duplicate alternates and choose
 * an id.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.Collection;

/**
 * <p>
 * Implements the Atom (<a
 * href="http://tools.ietf.org/html/rfc4287">RFC4287</a>) link element.
 * </p>
 * 
 */
public class Link
    extends Element
{
    public Link()
    {
        setName("link");
    }

    public Link(Object value)
    {
        super(value);
        setName("link");
    }

    @Override
    protected void setProperties(IContentProvider provider, Collection<?> keys)
    {
        // Each recognized key is removed from keys before the superclass sees the rest, so a key
        // is handled once. Only the first of several provided values is kept, converted with
        // toString, and a null value clears the attribute.
        if (keys.remove("href"))
        {
            Object value = firstValue(provider.getValue("href"));
            setHref(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("hreflang"))
        {
            Object value = firstValue(provider.getValue("hreflang"));
            setHreflang(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("rel"))
        {
            Object value = firstValue(provider.getValue("rel"));
            setRel(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("length"))
        {
            Object value = firstValue(provider.getValue("length"));
            setLength(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("title"))
        {
            Object value = firstValue(provider.getValue("title"));
            setTitle(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("type"))
        {
            Object value = firstValue(provider.getValue("type"));
            setType(value != null ? value.toString()
                    : null);
        }
        super.setProperties(provider, keys);
    }

    /**
     * Content text is stored only as href, overwriting any earlier href, so the element's text
     * content is never set through this path.
     */
    @Override
    public void setContent(String content)
    {
        setHref(content);
    }

    @Override
    protected void printStartTag(PrintWriter out, int tabs)
    {
        // Attributes follow the superclass's in the fixed order href, hreflang, length, rel,
        // title, type, which differs from the order read in setProperties.
        super.printStartTag(out, tabs);
        printAttribute(out, "href", getHref());
        printAttribute(out, "hreflang", getHreflang());
        printAttribute(out, "length", getLength());
        printAttribute(out, "rel", getRel());
        printAttribute(out, "title", getTitle());
        printAttribute(out, "type", getType());
    }

    public String getHref()
    {
        return m_href;
    }

    public void setHref(String href)
    {
        m_href = href;
    }

    public String getHreflang()
    {
        return m_hreflang;
    }

    public void setHreflang(String hreflang)
    {
        m_hreflang = hreflang;
    }

    public String getLength()
    {
        return m_length;
    }

    public void setLength(String length)
    {
        m_length = length;
    }

    public String getRel()
    {
        return m_rel;
    }

    public void setRel(String rel)
    {
        m_rel = rel;
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String title)
    {
        m_title = title;
    }

    public String getType()
    {
        return m_type;
    }

    public void setType(String type)
    {
        m_type = type;
    }

    /**
     * Stored as given with no checking; length is kept as a string, not parsed.
     */
    protected String m_href;
    protected String m_hreflang;
    protected String m_rel;
    protected String m_length;
    protected String m_title;
    protected String m_type;
}
