/*
 * Represents an Atom person construct, used for authors and contributors, holding a name, an email
 * and a uri, each printed as a child element. Setting an email or a uri fills in a missing name
 * from it, and setContent sorts a single string into one of the three by its shape. Callers set
 * the element name, since neither constructor does.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Person
    extends Element
{
    public Person()
    {
    }

    public Person(Object value)
    {
        super(value);
    }

    @Override
    protected void setProperties(IContentProvider provider, Collection<?> keys)
    {
        // Order matters: email is read before name, so a name derived from the email is
        // overwritten by an explicit name key. The uri comes last and derives a name only if none
        // exists by then.
        if (keys.remove("email"))
        {
            Object value = firstValue(provider.getValue("email"));
            setEmail(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("name"))
        {
            Object value = firstValue(provider.getValue("name"));
            setPersonName(value != null ? value.toString()
                    : null);
        }
        if (keys.remove("uri"))
        {
            Object value = firstValue(provider.getValue("uri"));
            setUri(value != null ? value.toString()
                    : null);
        }
        super.setProperties(provider, keys);
    }

    @Override
    public void setContent(String content)
    {
        // Null or empty content is ignored. Text starting with http or / is a uri; otherwise text
        // with @ after at least one character is an email; anything else is the name, including
        // text with @ at index 0.
        if ((content != null) && (content.length() > 0))
        {
            if (RE_URI.matcher(content).find())
            {
                setUri(content);
            }
            else
            {
                if (content.indexOf('@') > 0)
                {
                    setEmail(content);
                }
                else
                {
                    setPersonName(content);
                }
            }
        }
    }

    @Override
    protected ElementContentType printContent(PrintWriter out, int tabs)
    {
        // If the superclass wrote nothing, the start tag is still open, so it is closed before the
        // child elements are written.
        ElementContentType type = super.printContent(out, tabs);
        if (type == ElementContentType.EMPTY)
        {
            out.println(">");
        }
        printChildren(out, tabs, "name", getPersonName());
        printChildren(out, tabs, "email", getEmail());
        printChildren(out, tabs, "uri", getUri());
        return ElementContentType.CHILD_ELEMENTS;
    }

    public String getEmail()
    {
        return m_email;
    }

    public void setEmail(String email)
    {
        m_email = email;
        // Fills only a missing name, using the text before the first @: for example ab@cd gives
        // ab. An email with no @, or one starting with @, leaves the name null.
        if ((email != null) && (m_personName == null))
        {
            int at = email.indexOf('@');
            if (at > 0)
            {
                setPersonName(email.substring(0, at));
            }
        }
    }

    public String getPersonName()
    {
        return m_personName;
    }

    public void setPersonName(String name)
    {
        m_personName = name;
    }

    public String getUri()
    {
        return m_uri;
    }

    public void setUri(String uri)
    {
        m_uri = uri;
        // Fills only a missing name, using the same pattern as Feed: a uri ending in /people/ann/
        // gives ann, and one ending in #me gives me. A uri of just / matches nothing, so the name
        // stays null.
        if ((uri != null) && (m_personName == null))
        {
            Matcher m = RE_TITLE_FROM_URL.matcher(uri);
            if (m.find())
            {
                if ((m.groupCount() >= 2) && (m.group(2) != null))
                {
                    setPersonName(m.group(2));
                }
                else if ((m.groupCount() >= 1) && (m.group(1) != null))
                {
                    setPersonName(m.group(1));
                }
                else
                {
                    setPersonName(uri);
                }
            }
        }
    }

    protected String m_email;
    protected String m_personName;
    protected String m_uri;
    protected static final Pattern RE_URI = Pattern.compile("^http|^/");
    protected static final Pattern RE_TITLE_FROM_URL =
        Pattern.compile("([^/?#]+)/?(?:\\?(?!.*#)|$)|#(.+)$");
}
