/*
 * Represents the Atom source element and is the base of Feed, holding the shared feed-level
 * metadata: authors, categories, contributors, generator, icon, id, links, logo, rights, subtitle,
 * title and updated. Data arrives by key from a content provider in setProperties, which builds
 * one child element per value and parents it to this object, or as a single string in setContent.
 * enforceConformance recurses into each child before the superclass's own checks. printContent
 * writes the children in a fixed order that differs from the field order.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Source
    extends Element
{
    public Source()
    {
        setName("source");
    }

    public Source(Object value)
    {
        super(value);
        setName("source");
    }

    @Override
    public void enforceConformance()
    {
        // Each child or list of children is checked before the superclass's checks. Feed calls
        // this after creating its defaults, so those defaults are checked here too.
        enforceChildrenConformance(getAuthors());
        enforceChildrenConformance(getCategories());
        enforceChildrenConformance(getContributors());
        enforceChildrenConformance(getGenerator());
        enforceChildrenConformance(getIcon());
        enforceChildrenConformance(getId());
        enforceChildrenConformance(getLinks());
        enforceChildrenConformance(getLogo());
        enforceChildrenConformance(getRights());
        enforceChildrenConformance(getSubtitle());
        enforceChildrenConformance(getTitle());
        enforceChildrenConformance(getUpdated());
        super.enforceConformance();
    }

    @Override
    protected void setProperties(IContentProvider provider, Collection<?> keys)
    {
        // keys.remove consumes each handled key, so super.setProperties sees only the remaining
        // keys. The list keys (author, category, contributor, link) append to any existing list,
        // so repeated calls add rather than replace. The single-valued keys replace the previous
        // child and use only the first value.
        if (keys.remove("author"))
        {
            if (m_authors == null)
            {
                m_authors = new ArrayList<Person>(8);
            }
            // Every provided value becomes its own Person, named author and parented here;
            // contributors below follow the same path.
            for (Object value : multipleValues(provider.getValue("author")))
            {
                Person e = new Person(value);
                e.setName("author");
                e.setParent(this);
                m_authors.add(e);
            }
        }
        if (keys.remove("category"))
        {
            if (m_categories == null)
            {
                m_categories = new ArrayList<Category>(8);
            }
            // A String value is split into several categories by ListTools.stringToList, and any
            // other value goes through multipleValues. Unlike authors, categories get no element
            // name set here.
            Object v = provider.getValue("category");
            for (Object value : v instanceof String
                    ? ListTools.stringToList((String) v)
                    : multipleValues(v))
            {
                Category e = new Category(value);
                e.setParent(this);
                m_categories.add(e);
            }
        }
        if (keys.remove("contributor"))
        {
            if (m_contributors == null)
            {
                m_contributors = new ArrayList<Person>(8);
            }
            for (Object value : multipleValues(provider
                    .getValue("contributor")))
            {
                Person e = new Person(value);
                e.setName("contributor");
                e.setParent(this);
                m_contributors.add(e);
            }
        }
        if (keys.remove("generator"))
        {
            // The generator key yields a plain Element, not a Generator, so it carries no uri or
            // version attributes.
            Element e =
                new Element(firstValue(provider.getValue("generator")));
            e.setName("generator");
            e.setParent(this);
            setGenerator(e);
        }
        if (keys.remove("icon"))
        {
            Element e = new Element(firstValue(provider.getValue("icon")));
            e.setName("icon");
            e.setParent(this);
            setIcon(e);
        }
        if (keys.remove("id"))
        {
            Element e = new Element(firstValue(provider.getValue("id")));
            e.setName("id");
            e.setParent(this);
            setId(e);
        }
        if (keys.remove("link"))
        {
            if (m_links == null)
            {
                m_links = new ArrayList<Link>(8);
            }
            for (Object value : multipleValues(provider.getValue("link")))
            {
                Link e = new Link(value);
                e.setParent(this);
                m_links.add(e);
            }
        }
        if (keys.remove("logo"))
        {
            Element e = new Element(firstValue(provider.getValue("logo")));
            e.setName("logo");
            e.setParent(this);
            setLogo(e);
        }
        // rights, subtitle and title become Text elements, and updated becomes a Date, each
        // holding only the first provided value.
        if (keys.remove("rights"))
        {
            Text e = new Text(firstValue(provider.getValue("rights")));
            e.setName("rights");
            e.setParent(this);
            setRights(e);
        }
        if (keys.remove("subtitle"))
        {
            Text e = new Text(firstValue(provider.getValue("subtitle")));
            e.setName("subtitle");
            e.setParent(this);
            setSubtitle(e);
        }
        if (keys.remove("title"))
        {
            Text e = new Text(firstValue(provider.getValue("title")));
            e.setName("title");
            e.setParent(this);
            setTitle(e);
        }
        if (keys.remove("updated"))
        {
            Date e = new Date(firstValue(provider.getValue("updated")));
            e.setName("updated");
            e.setParent(this);
            setUpdated(e);
        }
        super.setProperties(provider, keys);
    }

    @Override
    public void setContent(String content)
    {
        // A single string is routed by its shape and by what is already set. A value starting with
        // http: becomes one more link; otherwise it becomes the title if none exists, or else the
        // sole author if no author list exists yet; otherwise it is dropped. For example, the
        // successive values http:a, News and Desk give a link, the title News and the author Desk,
        // and a fourth non-link value is ignored.
        if (content == null)
        {
            return;
        }
        if (content.startsWith("http:"))
        {
            Link e = new Link(content);
            e.setParent(this);
            if (m_links == null)
            {
                m_links = new ArrayList<Link>(1);
            }
            m_links.add(e);
        }
        else if (getTitle() == null)
        {
            Text e = new Text(content);
            e.setName("title");
            e.setParent(this);
            setTitle(e);
        }
        else if (m_authors == null)
        {
            Person e = new Person(content);
            e.setName("author");
            e.setParent(this);
            m_authors = new ArrayList<Person>(1);
            m_authors.add(e);
        }
    }

    @Override
    protected ElementContentType printContent(PrintWriter out, int tabs)
    {
        // If the superclass printed no content, the start tag is still open, so it is closed
        // before the children are written.
        ElementContentType type = super.printContent(out, tabs);
        if (type == ElementContentType.EMPTY)
        {
            out.println(">");
        }
        // CHILD_ELEMENTS is returned even when every child is absent.
        printChildren(out, tabs, getId());
        printChildren(out, tabs, getTitle());
        printChildren(out, tabs, getSubtitle());
        printChildren(out, tabs, getUpdated());
        printChildren(out, tabs, getAuthors());
        printChildren(out, tabs, getCategories());
        printChildren(out, tabs, getContributors());
        printChildren(out, tabs, getGenerator());
        printChildren(out, tabs, getIcon());
        printChildren(out, tabs, getLinks());
        printChildren(out, tabs, getLogo());
        printChildren(out, tabs, getRights());
        return ElementContentType.CHILD_ELEMENTS;
    }

    public List<Person> getAuthors()
    {
        return m_authors;
    }

    public void setAuthors(List<Person> authors)
    {
        m_authors = authors;
    }

    public List<Category> getCategories()
    {
        return m_categories;
    }

    public void setCategories(List<Category> categories)
    {
        m_categories = categories;
    }

    public List<Person> getContributors()
    {
        return m_contributors;
    }

    public void setContributors(List<Person> contributors)
    {
        m_contributors = contributors;
    }

    public Element getGenerator()
    {
        return m_generator;
    }

    public void setGenerator(Element generator)
    {
        m_generator = generator;
    }

    public Element getIcon()
    {
        return m_icon;
    }

    public void setIcon(Element icon)
    {
        m_icon = icon;
    }

    public Element getId()
    {
        return m_id;
    }

    public void setId(Element id)
    {
        m_id = id;
    }

    public List<Link> getLinks()
    {
        return m_links;
    }

    public void setLinks(List<Link> links)
    {
        m_links = links;
    }

    public Element getLogo()
    {
        return m_logo;
    }

    public void setLogo(Element logo)
    {
        m_logo = logo;
    }

    public Text getRights()
    {
        return m_rights;
    }

    public void setRights(Text rights)
    {
        m_rights = rights;
    }

    public Text getSubtitle()
    {
        return m_subtitle;
    }

    public void setSubtitle(Text subtitle)
    {
        m_subtitle = subtitle;
    }

    public Text getTitle()
    {
        return m_title;
    }

    public void setTitle(Text title)
    {
        m_title = title;
    }

    public Date getUpdated()
    {
        return m_updated;
    }

    public void setUpdated(Date updated)
    {
        m_updated = updated;
    }

    /**
     * Each field stays null until it is set by setProperties, setContent, a setter or Feed's
     * conformance step. The list getters return the stored list itself, which is why Feed can
     * append to the authors list directly.
     */
    protected List<Person> m_authors;
    protected List<Category> m_categories;
    protected List<Person> m_contributors;
    protected Element m_generator;
    protected Element m_icon;
    protected Element m_id;
    protected List<Link> m_links;
    protected Element m_logo;
    protected Text m_rights;
    protected Text m_subtitle;
    protected Text m_title;
    protected Date m_updated;
}
