/*
 * Fills in and prints an Atom feed, which is a Source whose inherited child elements are followed
 * by a list of Entry elements. Before output, enforceConformance adds what is missing in a fixed
 * order: it demotes duplicate alternate links, picks an id, resolves that id against the base URI,
 * then sets a title from the id, an updated time, an author and a generator. It then runs the
 * entries' checks and the inherited Source checks over the result. Printing is separate from
 * conformance, so these defaults exist only after enforceConformance has run. Printing adds
 * namespace declarations to the start tag and writes entries after the inherited children.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.common.net.BaseURI;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feed
    extends Source
{
    /**
     * Becomes the uri attribute of the default generator that enforceConformance creates;
     * GENERATOR_VERSION below fills that generator's version attribute.
     */
    public static final String GENERATOR_URI =
        "http://talrero.com/caf/faces/data/export/atom";
    public static final String GENERATOR_VERSION =
        "1.0";

    public Feed()
    {
        setName("feed");
    }

    public Feed(Object value)
    {
        super(value);
        setName("feed");
    }

    @Override
    public void enforceConformance()
    {
        // First pass: the first link in list order with a given type and hreflang keeps the
        // alternate role, and later ones are switched to related. A null or empty rel counts as
        // alternate. For example, two links with no rel, type text/html and no hreflang both give
        // the key text/html:null, so the second becomes related.
        List<Link> links = getLinks();
        if ((links != null) && !links.isEmpty())
        {
            List<String> alternates = new ArrayList<String>(8);
            for (Link l : links)
            {
                String rel = l.getRel();
                if ((rel == null) || (rel.length() < 1)
                        || rel.equals("alternate"))
                {
                    String altKey = l.getType() + ":" + l.getHreflang();
                    if (alternates.contains(altKey))
                    {
                        l.setRel("related");
                    }
                    else
                    {
                        alternates.add(altKey);
                    }
                }
            }
        }
        // Second pass, only when no id is set. The order of choice is a self link's href, then the
        // last alternate link's href (the loop keeps overwriting alt), then the first link's href,
        // and null or empty hrefs are skipped. Links relabelled related by the first pass no
        // longer count as alternates.
        Element id = getId();
        if (id == null)
        {
            if ((links != null) && !links.isEmpty())
            {
                // See if we have a 'self' link to use as an ID.
                Link self = null;
                Link alt = null;
                for (Link l : links)
                {
                    String rel = l.getRel();
                    if ((rel == null) || (rel.length() < 1)
                            || rel.equals("alternate"))
                    {
                        alt = l;
                    }
                    else if (rel.equals("self"))
                    {
                        self = l;
                    }
                }
                if ((self != null) && (self.getHref() != null)
                        && (self.getHref().length() > 0))
                {
                    id = new Element(self.getHref());
                }
                else if ((alt != null) && (alt.getHref() != null)
                        && (alt.getHref().length() > 0))
                {
                    id = new Element(alt.getHref());
                }
                else if ((links.get(0).getHref() != null)
                        && (links.get(0).getHref().length() > 0))
                {
                    id = new Element(links.get(0).getHref());
                }
            }
            // With no usable link href, the id is a fixed prefix plus the URL-encoded title, or
            // the prefix plus this object's hashCode() when the title is missing or empty.
            if (id == null)
            {
                Element title = getTitle();
                if ((title != null) && (title.getContent() != null)
                        && (title.getContent().length() > 0))
                {
                    try
                    {
                        id =
                            new Element(
                                    "http://talrero.com/caf/faces/data/export/atom/feed/"
                                            + URLEncoder.encode(title
                                                    .getContent(), "UTF-8"));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // Should never happen; UTF-8 is always supported.
                    }
                }
                else
                {
                    id =
                        new Element(
                                "http://talrero.com/caf/faces/data/export/atom/feed/"
                                        + hashCode());
                }
            }
            // A generated id is named and parented here, the same steps Source.setProperties takes
            // for an id read from a provider.
            id.setName("id");
            id.setParent(this);
            setId(id);
        }
        // Enforce base URIs
        BaseURI baseURI = getBaseURI();
        // This applies to every id, given or generated: its content is replaced with
        // baseURI.makeAbsolute of that content.
        if (baseURI != null)
        {
            id.setContent(baseURI.makeAbsolute(id.getContent()));
        }
        // A missing title comes from the id: group 2 (the text after #) is preferred, else group 1
        // (the last path segment, allowing a trailing slash or a query). An id ending in
        // /feeds/news/ gives news, and one ending in #latest gives latest. If nothing matches, the
        // whole id becomes the title.
        Text title = getTitle();
        if (title == null)
        {
            String t = id.getContent();
            Matcher m = RE_TITLE_FROM_URL.matcher(t);
            if (m.find())
            {
                if ((m.groupCount() >= 2) && (m.group(2) != null))
                {
                    t = m.group(2);
                }
                else if ((m.groupCount() >= 1) && (m.group(1) != null))
                {
                    t = m.group(1);
                }
            }
            title = new Text(t);
            title.setName("title");
            title.setParent(this);
            setTitle(title);
        }
        // A current timestamp is added only when updated is missing and there are no entries; a
        // feed with entries is left without one here.
        if (((getUpdated() == null) && ((getEntries() == null) || (getEntries()
                .size() < 1))))
        {
            Date updated = new Date(new java.util.Date());
            updated.setName("updated");
            updated.setParent(this);
            setUpdated(updated);
        }
        // An empty but non-null authors list is reused and gets the default person appended. A
        // null list is replaced by a new one that holds only that person.
        List<Person> authors = getAuthors();
        if ((authors == null) || authors.isEmpty())
        {
            if (authors == null)
            {
                authors = new ArrayList<Person>(1);
            }
            Person e = new Person("webMethods CAF");
            e.setName("author");
            e.setParent(this);
            authors.add(e);
            setAuthors(authors);
        }
        // The default generator's text is the localized message for key
        // data.export.atom.feed.generator, with the class constants as its uri and version.
        if (getGenerator() == null)
        {
            Generator generator =
                new Generator(ContextUtils
                        .localizeMessage("data.export.atom.feed.generator"));
            generator.setUri(GENERATOR_URI);
            generator.setVersion(GENERATOR_VERSION);
            generator.setParent(this);
            setGenerator(generator);
        }

        // Entries are checked first, then Source's checks run over the children created above, so
        // the defaults made here also go through conformance.
        enforceChildrenConformance(getEntries());
        super.enforceConformance();
    }

    /**
     * Adds the Atom namespace as the default namespace and binds prefix x to a custom namespace,
     * after the attributes written by the superclass.
     */
    @Override
    protected void printStartTag(PrintWriter out, int tabs)
    {
        super.printStartTag(out, tabs);
        out.print(" xmlns=\"http://www.w3.org/2005/Atom\"");
        out.print(" xmlns:x=\"http://talrero.com/caf/faces/data/export/atom/custom\"");
    }

    @Override
    protected ElementContentType printContent(PrintWriter out, int tabs)
    {
        // Source children come first and entries last. Source has already closed an empty start
        // tag, so its return value is not needed here.
        super.printContent(out, tabs);
        printChildren(out, tabs, getEntries());
        return ElementContentType.CHILD_ELEMENTS;
    }

    public List<Entry> getEntries()
    {
        return m_entries;
    }

    public void setEntries(List<Entry> entries)
    {
        m_entries = entries;
    }

    /**
     * Null until setEntries is called; enforceConformance treats null like an empty list when
     * deciding whether to add updated.
     */
    protected List<Entry> m_entries;
    /**
     * Group 1 captures the last run of characters free of /, ? and # that either ends the string,
     * optionally after one slash, or sits before a ? with no later #. Group 2 captures everything
     * after a #.
     */
    protected static final Pattern RE_TITLE_FROM_URL =
        Pattern.compile("([^/?#]+)/?(?:\\?(?!.*#)|$)|#(.+)$");
}
