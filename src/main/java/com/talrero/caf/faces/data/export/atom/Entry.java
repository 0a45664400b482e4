package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.net.BaseURI;
import com.talrero.caf.faces.data.IContentProvider;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Atom entry element. Its named fields are kept apart from the generic children and are filled in
 * by enforceConformance when they are missing.
 */
public class Entry
    extends Element
{
    //
    // Constants
    //
    public static final Pattern IS_TEXT_MEDIA_TYPE =
        Pattern.compile("^text|[/+]xml$");

    protected static final Pattern RE_TITLE_FROM_URL =
        Pattern.compile("([^/?#]+)/?(?:\\?(?!.*#)|$)|#(.+)$");

    //
    // Construction
    //
    public Entry() {
        setName("entry");
    }

    public Entry(Object initialContent) {
        super(initialContent);
        setName("entry");
    }

    //
    // Public Interface
    //
    /**
     * This method is called to implicitely provide values for
     * "required" fields that were omitted.  The logic is dependent on
     * the fields themselves.
     */
    @Override
    public void enforceConformance() {
        Feed feed = null;
        if (getParent() instanceof Feed) {
            feed = (Feed)getParent();
        }

        // Remove duplicate alternate links.
        List<Link> links = getLinks();
        List<String> alternates = new ArrayList<String>(8);
        if (links != null && !links.isEmpty()) {
            for (Link l : links) {
                String rel = l.getRel();
                if (rel == null || rel.length() < 1 || rel.equals("alternate")) {
                    String altKey = l.getType() + ":" + l.getHreflang();
                    if (alternates.contains(altKey)) {
                        l.setRel("related");
                    } else {
                        alternates.add(altKey);
                    }
                }
            }
        }

        // Ensure id before title for generating title from id if no title.
        Element id = getId();
        if (id == null) {
            // Check links.
            if (links != null && !links.isEmpty()) {
                Link self = null;
                Link alt = null;
                // The last matching self or alternate link is the one kept.
                for (Link l : links) {
                    String rel = l.getRel();
                    if (rel == null || rel.length() < 1 || rel.equals("alternate")) {
                        alt = l;
                    } else if (rel.equals("self")) {
                        self = l;
                    }
                }

                // Check for we found actual links when searching for rel=self
                // and rel=alternate, which are preferred for id.
                if (self != null
                    &&  self.getHref() != null
                    &&  self.getHref().length() > 0)
                {
                    id = new Element(self.getHref());
                } else if (alt != null
                           &&  alt.getHref() != null
                           &&  alt.getHref().length() > 0)
                {
                    id = new Element(alt.getHref());
                } else if (links.get(0).getHref() != null
                           &&  links.get(0).getHref().length() > 0)
                {
                    // Use first href from links as id if neither of
                    // rel=self or rel=alternate links contained an href.
                    id = new Element(links.get(0).getHref());
                }
            }

            // If no links were used successfully for the id, derive it
            // from the parent feed id, the title or the hash code of the
            // entry.
            if (id == null) {
                // First check for a title.
                String tvalue = null;
                Element title = getTitle();
                if (title != null
                    && title.getContent() != null
                    && title.getContent().length() > 0)
                {
                    tvalue = title.getContent();
                }

                // Combine with the parent feed id if there is one.
                if (feed != null && feed.getId() != null) {
                    // If a title exists or the feed has no entry list,
                    // use the hash code of the entry; otherwise use the
                    // index within the feed.
                    String hash = tvalue;
                    // The index within the feed is used only when there is no title. A title, or a
                    // feed with no entry list, falls back to hashCode(); the hashCode() value
                    // changes between runs.
                    if ((hash != null && hash.length() >= 1)
                        || feed.getEntries() == null)
                    {
                        hash = String.valueOf(hashCode());
                    } else {
                        // use the index as a "hashcode"
                        int index = feed.getEntries().indexOf(this);
                        // If the entry is not in the feed's list, the hash stays null, and
                        // URLEncoder.encode then throws.
                        if (index != -1) {
                            hash = String.valueOf(index);
                        }
                    }

                    try {
                        // A '#' is added only when the feed id has none, e.g. "urn:f" plus index 3
                        // gives "urn:f#3", while "urn:f#x" gives "urn:f#x/3".
                        String parentId = feed.getId().getContent();
                        id =
                            new Element(
                                new StringBuffer(256)
                                    .append(parentId)
                                    .append(
                                        parentId.indexOf('#') == -1 ? "#" : "/"
                                    )
                                    .append(URLEncoder.encode(hash, "UTF-8"))
                                    .toString());
                    }
                    catch (UnsupportedEncodingException e) {
                    }
                }

                // The id is still null here when there was no parent feed id.
                if (id == null) {
                    if (tvalue != null && tvalue.length() > 0) {
                        try {
                            id =
                                new Element(
                                    "http://atom-ids.example/caf/faces/data/export/atom/entry/"
                                    + URLEncoder.encode(tvalue, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            // This should never happen, since UTF-8 is guaranteed.
                        }
                    } else {
                        id =
                            new Element("http://atom-ids.example/caf/faces/data/export/atom/entry/"
                                        + hashCode());
                    }
                }
            }
            // id is never null at this point, since each branch above ends by creating one unless
            // the encoding fails.
            id.setName("id");
            id.setParent(this);
            setId(id);
        }

        // Make sure the id is absolute.
        BaseURI baseURI = getBaseURI();
        if (baseURI == null && feed != null) {
            baseURI = feed.getBaseURI();
        }
        if (baseURI != null) {
            // An explicit id is made absolute too, using this entry's base or, failing that, the
            // feed's base.
            id.setContent(baseURI.makeAbsolute(id.getContent()));
        }

        // Provide a title from the id as a last resort.
        Text title = getTitle();
        if (title == null) {
            // Try to derive the title from the id.
            String t = id.getContent();
            Matcher m = RE_TITLE_FROM_URL.matcher(t);
            if (m.find()) {
                if (m.groupCount() >= 2 && m.group(2) != null) {
                    t = m.group(2); // anchor/hash
                } else if (m.groupCount() >= 1 && m.group(1) != null) {
                    t = m.group(1); // last path segment
                }
            }

            title = new Text(t);
            title.setName("title");
            title.setParent(this);
            setTitle(title);
        }

        // The updated value is copied, not shared, so moving the feed's timestamp forward later
        // does not change the entry's value.
        if (getUpdated() == null) {
            // Try to derive updated from published or from parent feed.
            Date updated = null;
            if (getPublished() != null) {
                updated = new Date(new java.util.Date(getPublished().getMs()));
            } else if (feed != null && feed.getUpdated() != null) {
                updated = new Date(new java.util.Date(feed.getUpdated().getMs()));
            }

            // If updated is still null, create a new one.
            if (updated == null) {
                updated = new Date(new java.util.Date());
            }

            // Set the new updated.
            updated.setName("updated");
            updated.setParent(this);
            setUpdated(updated);
        }

        // Update feed timestamps
        if (feed != null) {
            if (feed.getUpdated() == null) {
                Date updated = new Date(new java.util.Date(getUpdated().getMs()));
                updated.setName("updated");
                updated.setParent(feed);
                feed.setUpdated(updated);
            } else {
                if (feed.getUpdated().getMs() < getUpdated().getMs()) {
                    feed.getUpdated().setMs(getUpdated().getMs());
                }
            }
        }

        // If no alternates exist and no content exists, then create an
        // empty content.
        if (getEntryContent() == null && alternates.isEmpty()) {
            Content e = new Content("");
            e.setParent(this);
            setEntryContent(e);
        }

        // Ensure summary exists if the content has a src and is not text.
        if (getEntryContent() != null) {
            // Save references.
            String contentSrc = getEntryContent().getSrc();
            String contentType = getEntryContent().getType();

            // Make summary from source or from the content type.
            if (getSummary() == null
                // content has a src
                && contentSrc != null
                // and has a type
                && contentType != null
                // and is not "text" or "xml"
                && !IS_TEXT_MEDIA_TYPE.matcher(contentType).matches())
            {
                Text e = new Text();
                e.setName("summary");
                e.setParent(this);
                if (contentSrc != null && contentSrc.length() > 0) {
                    // Make the summary from the last segment of the URL.
                    String t = contentSrc;
                    Matcher m = RE_TITLE_FROM_URL.matcher(t);
                    if (m.find()) {
                        if (m.groupCount() >= 2 && m.group(2) != null) {
                            t = m.group(2); // anchor/hash
                        } else if (m.groupCount() >= 1 && m.group(1) != null) {
                            t = m.group(1); // last path segment
                        }
                    }
                    e.setContent(t);
                } else {
                    // Make the summary from the content type.
                    e.setContent(contentType);
                }
                setSummary(e);
            }

            // Make sure that if we have a src that content is empty.
            if (contentSrc != null && contentSrc.length() > 0) {
                // Content with a src must be empty, so any inline text is dropped.
                getEntryContent().setContent(null);
            }
        }

        // Check for element name conformance.
        enforceChildrenConformance(getAuthors());
        enforceChildrenConformance(getCategories());
        enforceChildrenConformance(getEntryContent());
        enforceChildrenConformance(getContributors());
        enforceChildrenConformance(getId());
        enforceChildrenConformance(getLinks());
        enforceChildrenConformance(getPublished());
        enforceChildrenConformance(getRights());
        enforceChildrenConformance(getSource());
        enforceChildrenConformance(getSummary());
        enforceChildrenConformance(getTitle());
        enforceChildrenConformance(getUpdated());

        // Re-enforce.
        super.enforceConformance();
    }

    @Override
    protected void setProperties(IContentProvider provider, Collection<?> keys)
    {
        if (keys.remove("author")) {
            if (m_authors == null) {
                m_authors = new ArrayList<Person>(8);
            }
            for (Object value : multipleValues(provider.getValue("author"))) {
                Person e = new Person(value);
                e.setName("author");
                e.setParent(this);
                m_authors.add(e);
            }
        }

        if (keys.remove("category")) {
            if (m_categories == null) {
                m_categories = new ArrayList<Category>(8);
            }
            Object v = provider.getValue("category");
            // A String category is split into a list by ListTools.stringToList; anything else goes
            // through multipleValues.
            for (Object value : ((v instanceof String) ? ListTools.stringToList((String)v) :
                                                         multipleValues(v)))
            {
                Category e = new Category(value);
                e.setParent(this);
                m_categories.add(e);
            }
        }

        if (keys.remove("content")) {
            Content e = new Content(firstValue(provider.getValue("content")));
            e.setParent(this);
            setEntryContent(e);
        }

        if (keys.remove("contributor")) {
            if (m_contributors == null) {
                m_contributors = new ArrayList<Person>(8);
            }
            for (Object value : multipleValues(provider.getValue("contributor"))) {
                Person e = new Person(value);
                e.setName("contributor");
                e.setParent(this);
                m_contributors.add(e);
            }
        }

        if (keys.remove("id")) {
            Element e = new Element(firstValue(provider.getValue("id")));
            e.setName("id");
            e.setParent(this);
            setId(e);
        }

        if (keys.remove("link")) {
            if (m_links == null) {
                m_links = new ArrayList<Link>(8);
            }
            for (Object value : multipleValues(provider.getValue("link"))) {
                Link e = new Link(value);
                e.setParent(this);
                m_links.add(e);
            }
        }

        if (keys.remove("published")) {
            Date e = new Date(firstValue(provider.getValue("published")));
            e.setName("published");
            e.setParent(this);
            setPublished(e);
        }

        if (keys.remove("rights")) {
            Text e = new Text(firstValue(provider.getValue("rights")));
            e.setName("rights");
            e.setParent(this);
            setRights(e);
        }

        if (keys.remove("source")) {
            Source e = new Source(firstValue(provider.getValue("source")));
            e.setParent(this);
            setSource(e);
        }

        if (keys.remove("summary")) {
            Text e = new Text(firstValue(provider.getValue("summary")));
            e.setName("summary");
            e.setParent(this);
            setSummary(e);
        }

        if (keys.remove("title")) {
            Text e = new Text(firstValue(provider.getValue("title")));
            e.setName("title");
            e.setParent(this);
            setTitle(e);
        }

        if (keys.remove("updated")) {
            Date e = new Date(firstValue(provider.getValue("updated")));
            e.setName("updated");
            e.setParent(this);
            setUpdated(e);
        }

        // Set the remaining properties for possible inclusion in the
        // element's attributes or in its children if the user specified
        // multiple values.
        super.setProperties(provider, keys);
    }

    @Override
    protected ElementContentType printContent(PrintWriter out, int tabs) {
        ElementContentType type = super.printContent(out, tabs);

        // The entry fields are kept apart from the generic children,
        // so they have to be printed here.
        if (type == ElementContentType.EMPTY) {
            out.println(">");
        }
        printChildren(out, tabs, getId());
        printChildren(out, tabs, getTitle());
        printChildren(out, tabs, getSummary());
        printChildren(out, tabs, getPublished());
        printChildren(out, tabs, getUpdated());

        // Now print optional elements.
        printChildren(out, tabs, getAuthors());
        printChildren(out, tabs, getCategories());
        printChildren(out, tabs, getContributors());
        printChildren(out, tabs, getLinks());
        printChildren(out, tabs, getRights());
        printChildren(out, tabs, getSource());
        printChildren(out, tabs, getEntryContent());

        // Reported as CHILD_ELEMENTS in every case, so the entry always gets a separate closing
        // tag.
        return ElementContentType.CHILD_ELEMENTS;
    }

    public List<Person> getAuthors() {
        return m_authors;
    }

    public void setAuthors(List<Person> authors) {
        m_authors = authors;
    }

    public List<Category> getCategories() {
        return m_categories;
    }

    public void setCategories(List<Category> categories) {
        m_categories = categories;
    }

    public Content getEntryContent() {
        return m_entryContent;
    }

    public void setEntryContent(Content content) {
        m_entryContent = content;
    }

    public List<Person> getContributors() {
        return m_contributors;
    }

    public void setContributors(List<Person> contributors) {
        m_contributors = contributors;
    }

    public Element getId() {
        return m_id;
    }

    public void setId(Element id) {
        m_id = id;
    }

    public List<Link> getLinks() {
        return m_links;
    }

    public void setLinks(List<Link> links) {
        m_links = links;
    }

    public Date getPublished() {
        return m_published;
    }

    public void setPublished(Date published) {
        m_published = published;
    }

    public Text getRights() {
        return m_rights;
    }

    public void setRights(Text rights) {
        m_rights = rights;
    }

    public Source getSource() {
        return m_source;
    }

    public void setSource(Source source) {
        m_source = source;
    }

    public Text getSummary() {
        return m_summary;
    }

    public void setSummary(Text summary) {
        m_summary = summary;
    }

    public Text getTitle() {
        return m_title;
    }

    public void setTitle(Text title) {
        m_title = title;
    }

    public Date getUpdated() {
        return m_updated;
    }

    public void setUpdated(Date updated) {
        m_updated = updated;
    }

    //
    // Fields
    //
    protected List<Person> m_authors;
    protected List<Category> m_categories;
    protected Content m_entryContent; // 'content' is protected in Element
    protected List<Person> m_contributors;
    protected Element m_id;
    protected List<Link> m_links;
    protected Date m_published;
    protected Text m_rights;
    protected Source m_source;
    protected Text m_summary;
    protected Text m_title;
    protected Date m_updated;
}
