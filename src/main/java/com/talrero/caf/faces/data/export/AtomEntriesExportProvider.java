package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ITableContentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * A {@link PageableExportProvider} that exposes its rows as Atom entries. If the underlying
 * provider has no &quot;content&quot; or &quot;link&quot; property, these are generated:
 * &quot;content&quot; as an HTML definition list of all property keys and values, and
 * &quot;link&quot; as the list of links found in that HTML.
 */
public class AtomEntriesExportProvider extends PageableExportProvider {

    /**
     * Non-greedy and DOTALL, so each script block is removed up to its first closing tag, across
     * lines and in any letter case.
     */
    static protected final Pattern RE_SCRIPTS = Pattern.compile("<script.*?</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Captures only double-quoted href values starting with http or a slash; for href="/a/b" the
     * link is /a/b.
     */
    static protected final Pattern RE_LINKS = Pattern.compile("href=\"((?:http|/)[^\"]+)\"");
    protected boolean m_generateContent;
    protected boolean m_generateLinks;
    protected Object[] m_atomPropertyKeys;
    protected String m_content;

    /**
     * Constructs a new instance with null values.
     */
    public AtomEntriesExportProvider() {
    }

    /**
     * Constructs a new instance with the specified values.
     * @param provider The content provider for entries.
     * @param keys The bound property keys.
     * @param var The variable name.
     */
    public AtomEntriesExportProvider(ITableContentProvider provider, Map<String, ?> keys, String var) {
        super(provider, keys, var);
    }

    /**
     * Returns the property keys of the underlying provider, plus &quot;content&quot; and &quot;link&quot;
     * if the underlying provider does not define them; these are then auto-generated.
     */
    @Override
    public Object[] getPropertyKeys() {
        // Built once and cached until refresh. Null keys are dropped and duplicates collapse by
        // string form, keeping the provider's order.
        if (m_atomPropertyKeys == null) {
            Set<String> keys = new LinkedHashSet<String>();
            for (Object k : super.getPropertyKeys()) {
                if (k != null) {
                    keys.add(k.toString());
                }
            }
            // generate the Atom content and links at a later time
            if (!keys.contains("content")) {
                keys.add("content");
                m_generateContent = true;
            }
            if (!keys.contains("link")) {
                keys.add("link");
                m_generateLinks = true;
            }
            m_atomPropertyKeys = keys.toArray();
        }
        return m_atomPropertyKeys;
    }

    /**
     * {@inheritDoc}
     * If property key represents auto-generated content, its type will be assumed {@link java.lang.String}.
     */
    @Override
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        if ("content".equals(propertyKey) && m_generateContent || "link".equals(propertyKey) && m_generateLinks) {
            return String.class;
        }
        return super.getType(propertyKey);
    }

    /**
     * Auto-generated &quot;content&quot; is returned as a map with the &quot;type&quot; (html) and the
     * &quot;content&quot; HTML; auto-generated &quot;link&quot; is returned as a list of link URLs.
     * All other properties are returned from the underlying provider.
     */
    @Override
    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        if ("content".equals(propertyKey) && m_generateContent) {
            Map<String, String> content = new HashMap<String, String>(4);
            content.put("type", "html");
            content.put("content", generateContent());
            return content;
        }
        if ("link".equals(propertyKey) && m_generateLinks) {
            return generateLinks();
        }
        return super.getValue(propertyKey);
    }

    /**
     * &quot;content&quot; and &quot;link&quot; are always available.
     */
    @Override
    public boolean hasProperty(Object propertyKey) {
        if ("content".equals(propertyKey) || "link".equals(propertyKey)) {
            return true;
        }
        return super.hasProperty(propertyKey);
    }

    /**
     * Resets auto-generated values upon row set.
     */
    @Override
    public void setRowIndex(int index) {
        // Cleared before moving so generateContent builds HTML for the new row.
        m_content = null;
        super.setRowIndex(index);
    }

    /**
     * Resets all property keys upon refreshing this provider.
     */
    public void refresh() throws ContentProviderException {
        // The next getPropertyKeys call rebuilds the keys; the generate flags keep their values.
        m_atomPropertyKeys = null;
    }

    protected String generateContent() {
        if (m_content == null) {
            StringBuilder html = new StringBuilder(1024);
            html.append("\n<dl>\n");
            // Iterates the underlying keys rather than this class's, so generated content and link
            // never feed into themselves. Values are appended by string form, null as "null".
            for (Object key : super.getPropertyKeys()) {
                html.append("<dt>").append(key).append("</dt>");
                html.append("<dd>").append(super.getValue(key)).append("</dd>\n");
            }
            html.append("</dl>\n");
            m_content = RE_SCRIPTS.matcher(html.toString()).replaceAll("");
        }
        return m_content;
    }

    /**
     * A new list on each call, in order of appearance with duplicates kept; only the HTML is
     * cached per row.
     */
    protected List<Object> generateLinks() {
        List<Object> links = new ArrayList<Object>(4);
        String content = generateContent();
        Matcher m = RE_LINKS.matcher(content);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }
}
