/*
 * Builds a tree of XML elements from arbitrary objects and writes it out as indented XML text.
 * Construction passes maps and content providers through setProperties. There, reserved keys
 * become fields, multi-valued or nested values become child elements and scalar values become
 * attributes; any other object becomes text content. enforceConformance walks the tree before
 * output and prefixes unqualified names with "x:" unless an xmlns attribute is present. serialize
 * prints each element as start tag, content and end tag, with printContent reporting what it wrote
 * so the end tag matches, and escapes names and text as it goes.
 */
package com.talrero.caf.faces.data.export.atom;

import com.talrero.caf.common.net.BaseURI;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.object.MapContentProvider;

import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Generic XML element holding a name, optional text content, attributes, child elements and
 * xml:base/xml:lang values; subclasses extend setProperties, printContent and enforceConformance
 * to add their own fields.
 */
public class Element
{
    //
    // Constants
    //
    protected static final Pattern STRIP_FROM_NORMAL_NAME =
        Pattern.compile("\\W_");

    /**
     * Records what printContent wrote after the start tag, so printEndTag knows whether to close
     * inline, on a new indented line, or as a self-closing tag.
     */
    protected enum ElementContentType
    {
        EMPTY,
        TEXTUAL,
        CHILD_ELEMENTS
    }

    //
    // Construction
    //
    public Element() {
    }

    /**
     * Runs initialize after the no-arg constructor; a subclass constructor that calls
     * super(initialContent) gets its overridden setProperties invoked before its own constructor
     * body runs.
     */
    public Element(Object initialContent) {
        this();
        initialize(initialContent);
    }

    //
    // Public Interface
    //
    @Override
    public String toString() {
        // Gives the raw text content, never null; name, attributes and children are not included.
        return m_content != null ? m_content : "";
    }

    /**
     * Rewrites names in place, so it should run once before serialize. With an "xmlns" attribute
     * it returns at once, leaving this element and its whole subtree untouched.
     */
    public void enforceConformance() {
        // Check for possible implicit defaulting of namespace.
        if (getAttributes() != null && getAttributes().containsKey("xmlns")) {
            return;
        }

        // Check for unqualified element names.
        if (getChildren() != null) {
            for (Element e : getChildren()) {
                // A child named "title" becomes "x:title"; names already holding a colon are kept.
                if (e.getName().indexOf(':') == -1) {
                    e.setName("x:" + e.getName());
                }
            }
        }

        // Check for unqualified attribute names.
        if (getAttributes() != null && getName().indexOf(':') == -1) {
            Map<String,String> nsAttrs =
                new LinkedHashMap<String,String>(getAttributes().size() * 2);
            for (Map.Entry<String,String> e : getAttributes().entrySet()) {
                if (e.getKey().indexOf(':') == -1) {
                    nsAttrs.put("x:" + e.getKey(), e.getValue());
                } else {
                    nsAttrs.put(e.getKey(), e.getValue());
                }
            }
            setAttributes(nsAttrs);
        }

        // Re-enforce.
        enforceChildrenConformance(getChildren());
    }

    /**
     * Enforces conformance on each element of the list.
     */
    protected void enforceChildrenConformance(List<? extends Element> ee) {
        if (ee != null) {
            for (Iterator<? extends Element> e = ee.iterator(); e.hasNext();) {
                e.next().enforceConformance();
            }
        }
    }

    protected void enforceChildrenConformance(Element e) {
        if (e != null) {
            e.enforceConformance();
        }
    }

    /**
     * Map input is wrapped as a MapContentProvider so maps and providers share one path. A
     * provider with no keys leaves the element empty. Any other non-null object becomes text
     * content through toString, and null leaves everything unset.
     */
    protected void initialize(Object initialContent) {
        if (initialContent instanceof Map) {
            initialContent = new MapContentProvider((Map<?,?>)initialContent);
        }

        if (initialContent instanceof IContentProvider) {
            IContentProvider p = (IContentProvider)initialContent;
            Object[] keys = p.getPropertyKeys();
            if (keys == null || keys.length < 1) {
                return;
            }

            // Other classes may need to override setProperties()
            // if they handle certain keys specially.
            setProperties(p, new ArrayList<Object>(Arrays.asList(keys)));
        } else if (initialContent != null) {
            setContent(initialContent.toString());
        }
    }

    /**
     * Consumes handled keys from the mutable keys collection so that subclass overrides can claim
     * their keys first and then delegate the leftovers here.
     */
    protected void setProperties(IContentProvider provider, Collection<?> keys)
    {
        if (keys.remove("base")) {
            // Only the first of several values is kept; for example, a "lang" of ["en_GB", "fr"]
            // yields xml:lang "en-GB".
            Object value = firstValue(provider.getValue("base"));
            setBase(value != null ? value.toString() : null);
        }

        if (keys.remove("content")) {
            Object value = firstValue(provider.getValue("content"));
            setContent(value != null ? value.toString() : null);
        }

        if (keys.remove("lang")) {
            Object value = firstValue(provider.getValue("lang"));
            setLang(value != null ? value.toString() : null);
        }

        // Set the remaining properties for possible inclusion in the
        // element's attributes or in its children if the user specified
        // multiple values.
        for (Object key : keys) {
            String k = String.valueOf(key);
            // Skips empty keys and keys whose string form is "null", which includes a null key
            // through String.valueOf.
            if (k.length() >= 1 && !k.equals("null")) {
                Object value = provider.getValue(key);
                // A collection or Object[] under key "tag" with two values yields two child
                // elements both named "tag", each built recursively from its value.
                if ((value instanceof Collection<?>)
                    || (value instanceof Object[]))
                {
                    // Multiple values, make children.
                    for (Object v : multipleValues(value)) {
                        Element e = new Element(v);
                        e.setName(k);
                        e.setParent(this);
                        if (m_children == null) {
                            m_children = new ArrayList<Element>(8);
                        }
                        m_children.add(e);
                    }
                } else if ((value instanceof Map)
                           || (value instanceof IContentProvider))
                {
                    // If the value is a map or provider, make a child element.
                    Element e = new Element(value);
                    e.setName(k);
                    e.setParent(this);
                    if (m_children == null) {
                        m_children = new ArrayList<Element>(8);
                    }
                    m_children.add(e);
                } else if (value != null) {
                    // Simple value, make attribute.
                    if (m_attributes == null) {
                        m_attributes = new LinkedHashMap<String,String>(8);
                    }
                    m_attributes.put(k, value.toString());
                }
            }
        }
    }

    /**
     * Reduces a multi-value to its first element: a collection gives its first iterated item, and
     * any array, primitive arrays included through reflection, gives index 0. Empty ones give
     * null, and other values are returned unchanged.
     */
    protected Object firstValue(Object o) {
        if (o instanceof Collection<?>) {
            Collection<?> c = (Collection<?>)o;
            if (c.isEmpty()) {
                o = null;
            } else {
                o = c.iterator().next();
            }
        } else if (o != null && o.getClass().isArray()) {
            if (Array.getLength(o) < 1) {
                o = null;
            } else {
                o = Array.get(o, 0);
            }
        }
        return o;
    }

    /**
     * Normalises a value into a collection: collections are returned as they are, Object[] as a
     * list view, one non-null value as a one-item list, and null as an empty list, so callers can
     * always loop.
     */
    protected Collection<Object> multipleValues(Object o) {
        if (o instanceof Collection<?>) {
            return (Collection<Object>)o;
        } else if (o instanceof Object[]) {
            return Arrays.asList((Object[])o);
        } else if (o != null) {
            List<Object> a = new ArrayList<Object>(1);
            a.add(o);
            return a;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Indentation is one tab per nesting level; children are written with tabs + 1.
     */
    public void serialize(PrintWriter out, int tabs) {
        printStartTag(out, tabs);
        ElementContentType type = printContent(out, tabs);
        printEndTag(out, tabs, type);
    }

    /**
     * Leaves the start tag open; printContent or printEndTag writes the closing ">" or " />".
     * Attributes print in map order, followed by xml:base and xml:lang when set.
     */
    protected void printStartTag(PrintWriter out, int tabs) {
        // Print the tabs.
        for (int i = 0; i < tabs; i++) {
            out.print("\t");
        }

        // Print element and attributes.
        out.print("<");

        // Print the element name.
        escapeXMLName(out, getName());

        // Print the attributes.
        Map<String,String> attrs = getAttributes();
        if (attrs != null) {
            for (Map.Entry<String,String> attr : attrs.entrySet()) {
                printAttribute(out, attr.getKey(), attr.getValue());
            }
        }

        // Print xml:base attribute.
        printAttribute(out, "xml:base", getBase());

        // Print xml:lang attribute.
        printAttribute(out, "xml:lang", getLang());
    }

    /**
     * printStartTag() should be called before this.
     * printEndTag() should be called after this.
     *
     * @param out
     * @param tabs
     * @return the content type
     */
    protected ElementContentType printContent(PrintWriter out, int tabs) {
        // Children come before text content. With children, the text goes on its own line at one
        // deeper indent; without children it follows ">" directly, giving <name>text</name>.
        ElementContentType type = ElementContentType.EMPTY;

        List<Element> children = getChildren();
        if (children != null && !children.isEmpty()) {
            out.println(">");
            printChildren(out, tabs, children);
            type = ElementContentType.CHILD_ELEMENTS;
        }

        String content = getContent();
        if (content != null) {
            // Print tabs for previous or current content.
            if (type == ElementContentType.CHILD_ELEMENTS) {
                // With tabs = 1, child elements are indented by two tabs and this content by two
                // tabs as well, matching the child level.
                for (int i = 0; i <= tabs; i++) {
                    out.print("\t");
                }
            } else {
                type = ElementContentType.TEXTUAL;
                out.print(">");
            }

            // Print the content.
            printTextualContent(out, content);

            // Print line break.
            if (type == ElementContentType.CHILD_ELEMENTS) {
                out.println();
            }
        }

        return type;
    }

    protected void printAttribute(PrintWriter out, String name, String value)
    {
        // Null or empty names and null values are skipped, so optional attributes such as xml:base
        // can be passed in without a check.
        if (name == null || name.length() < 1 || value == null) {
            return;
        }

        out.print(" ");

        // Print the attribute name.
        escapeXMLName(out, name);
        out.print("=\"");

        // Print the attribute value.
        escapeXMLContent(out, value);
        out.print("\"");
    }

    protected void printChildren(PrintWriter out, int tabs, List<? extends Element> ee)
    {
        if (ee != null) {
            for (Iterator<? extends Element> e = ee.iterator(); e.hasNext();) {
                e.next().serialize(out, tabs + 1);
            }
        }
    }

    protected void printChildren(PrintWriter out, int tabs, Element e) {
        if (e != null) {
            e.serialize(out, tabs + 1);
        }
    }

    /**
     * Writes a one-line text-only child element at tabs + 1, for example <rights>text</rights>
     * followed by a line break. It skips the child when the name is empty or the content is null.
     */
    protected void printChildren(
        PrintWriter out, int tabs, String name, String content)
    {
        if (name == null || name.length() < 1 || content == null) {
            return;
        }

        // Print tabs.
        for (int i = 0; i <= tabs; i++) {
            out.print("\t");
        }

        // Open element.
        out.print("<");
        escapeXMLName(out, name);
        out.print(">");

        // Print content.
        escapeXMLContent(out, content);

        // Close element.
        out.print("</");
        escapeXMLName(out, name);
        out.println(">");
    }

    protected void printTextualContent(PrintWriter out, String content) {
        escapeXMLContent(out, content);
    }

    /**
     * TEXTUAL closes on the same line as the text. CHILD_ELEMENTS indents back to this element's
     * level before closing. EMPTY turns the still-open start tag into a self-closing one.
     */
    protected void printEndTag(PrintWriter out, int tabs, ElementContentType type)
    {
        switch (type) {
            case TEXTUAL:
                // Fall through.
            case CHILD_ELEMENTS:
                // Print tabs.
                if (type == ElementContentType.CHILD_ELEMENTS) {
                    for (int i = 0; i < tabs; i++) {
                        out.print("\t");
                    }
                }
                out.print("</");
                escapeXMLName(out, getName());
                out.println(">");
                break;
            case EMPTY:
                out.println(" />");
                break;
        }
    }

    /**
     * Coerces a string into an XML name. A bad first character gets a "_" prefix, so "1abc"
     * becomes "_1abc". Each later invalid character becomes "_", so "a b" becomes "a_b". Each
     * colon-separated part is escaped recursively.
     */
    protected void escapeXMLName(PrintWriter out, String s) {
        if (s == null || s.length() < 1) {
            return;
        }

        char ch = s.charAt(0);
        // Letters, '_' and characters at or above 0xC0 may start a name; digits, punctuation and
        // the range between 'Z' and 'a' may not.
        if (ch != '_' && (ch < 'A' || ch > 'Z' && ch < 'a' || ch > 'z' && ch < 0xc0))
        {
            escapeXMLName(out, "_" + s);
            return;
        }

        // j marks the start of the pending valid run, which is copied out in one write when an
        // invalid character or colon ends it.
        int j = 0;
        int l = s.length();
        for (int i = 1; i < l; ++i) {
            ch = s.charAt(i);
            if (ch == ':') {
                if (i > j) {
                    out.write(s, j, i - j);
                }
                out.print(":");
                // The part after the colon is checked again as a new name, so "a:1b" becomes
                // "a:_1b".
                escapeXMLName(out, s.substring(i + 1));
                return;
            } else
            if ((ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch >= 0xc0)
                ||
                ch == '.' || ch == '-' || ch == '_' || ch == 0xb7)
            {
                continue;
            }
            if (i > j) {
                out.write(s, j, i - j);
            }
            out.print("_");
            j = i + 1;
        }

        // j == 0 means nothing was replaced, so the whole string is printed in one call.
        if (j == 0) {
            out.print(s);
        } else if (j < l) {
            out.write(s, j, l - j);
        }
    }

    /**
     * Replaces the five XML special characters with entities, for example a<b&c becomes
     * a&lt;b&amp;c; runs between them are copied in chunks using the same j-marker scheme as
     * escapeXMLName.
     */
    protected void escapeXMLContent(PrintWriter out, String s) {
        if (s == null || s.length() < 1) {
            return;
        }

        int j = 0;
        int l = s.length();
        for (int i = 0; i < l; ++i) {
            char ch = s.charAt(i);
            if (ch == '&') {
                if (i > j) {
                    out.write(s, j, i - j);
                }
                out.print("&amp;");
                j = i + 1;
            } else if (ch == '<') {
                if (i > j) {
                    out.write(s, j, i - j);
                }
                out.print("&lt;");
                j = i + 1;
            } else if (ch == '>') {
                if (i > j) {
                    out.write(s, j, i - j);
                }
                out.print("&gt;");
                j = i + 1;
            } else if (ch == '"') {
                if (i > j) {
                    out.write(s, j, i - j);
                }
                out.print("&quot;");
                j = i + 1;
            } else if (ch == '\'') {
                if (i > j) {
                    out.write(s, j, i - j);
                }
                out.print("&apos;");
                j = i + 1;
            }
        }

        if (j == 0) {
            out.print(s);
        } else if (j < l) {
            out.write(s, j, l - j);
        }
    }

    public Map<String,String> getAttributes() {
        return m_attributes;
    }

    public void setAttributes(Map<String,String> attributes) {
        m_attributes = attributes;
    }

    public List<Element> getChildren() {
        return m_children;
    }

    public void setChildren(List<Element> children) {
        m_children = children;
    }

    public Element getParent() {
        return m_parent;
    }

    public void setParent(Element parent) {
        m_parent = parent;
    }

    public String getContent() {
        return m_content;
    }

    public void setContent(String content) {
        m_content = content;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getBase() {
        return m_base;
    }

    /**
     * setBase is the only method shown that writes both m_base and m_baseURI, keeping the string
     * and its parsed form paired.
     */
    public void setBase(String base) {
        m_base = base;
        m_baseURI = new BaseURI(base);
    }

    public BaseURI getBaseURI() {
        return m_baseURI;
    }

    public BaseUri getBaseUri() {
        return new BaseUri(m_base);
    }

    public String getLang() {
        return m_lang;
    }

    /**
     * Underscore separators become hyphens, for example "en_US" becomes "en-US".
     */
    public void setLang(String lang) {
        if (lang != null) {
            lang = lang.replace('_', '-');
        }
        m_lang = lang;
    }

    //
    // Fields
    //
    protected Map<String,String> m_attributes;
    /**
     * Generic children are created lazily with capacity 8 by setProperties; null means no children
     * and prints nothing.
     */
    protected List<Element> m_children;
    protected Element m_parent;
    protected String m_content;
    protected String m_name;
    /**
     * Parsed form of m_base, built whenever setBase is called.
     */
    protected BaseURI m_baseURI;
    protected String m_base;
    protected String m_lang;

    //
    // Classes
    //
    protected static class Property
    {
        /**
         * Public mutable key and value fields with no checks; both constructors leave any
         * combination, including nulls, allowed.
         */
        public Object key;
        public Object value;

        public Property() {
        }

        public Property(Object key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
