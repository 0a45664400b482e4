package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.export.atom.Synonyms;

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
import javax.faces.component.UIColumn;
import javax.faces.component.UIData;

/**
 * A {@link DataTableExportProvider} that exposes the table rows as Atom entries. If the table has no
 * &quot;content&quot; or &quot;link&quot; column, these are generated: &quot;content&quot; as an HTML
 * definition list of the column labels and rendered columns, and &quot;link&quot; as the list of links
 * found in that HTML. Other Atom entry properties are mapped to table columns through {@link Synonyms}.
 */
public class AtomEntriesTableExportProvider extends DataTableExportProvider {

    /**
     * Removes each script block, across lines and in any case, up to its first closing tag.
     */
    static protected final Pattern RE_SCRIPTS = Pattern.compile("<script.*?</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Only double-quoted href values starting with http or a slash are collected.
     */
    static protected final Pattern RE_LINKS = Pattern.compile("href=\"((?:http|/)[^\"]+)\"");
    protected boolean m_generateContent;
    protected boolean m_generateLinks;
    protected Object[] m_atomPropertyKeys;
    protected Map<String, String> m_atomKeysToDataKeys;
    protected String m_content;

    /**
     * Constructs a new instance with null values.
     */
    public AtomEntriesTableExportProvider() {
    }

    /**
     * Constructs a new instance exporting the parameter's columns and column labels, using the
     * parameter's data model.
     * @param table The table to export.
     */
    public AtomEntriesTableExportProvider(UIData table) {
        super(table);
    }

    /**
     * Returns the property keys of the underlying table, plus &quot;content&quot; and &quot;link&quot;
     * if the table does not define them, and the Atom entry properties for which
     * {@link Synonyms#findBestMatch} finds a matching table key.
     */
    @Override
    public Object[] getPropertyKeys() {
        // Builds the keys and the Atom-to-table key map together; both stay cached until refresh.
        // The map must exist before any remapProperty call.
        if (m_atomPropertyKeys == null) {
            m_atomKeysToDataKeys = new HashMap<String, String>(32);
            Set<String> keys = new LinkedHashSet<String>();
            for (Object k : super.getPropertyKeys()) {
                if (k != null) {
                    keys.add(k.toString());
                }
            }
            // allow for conditional auto-generated properties
            Set<String> originalKeys = new LinkedHashSet<String>(keys);
            if (!originalKeys.contains("content")) {
                keys.add("content");
                m_generateContent = true;
            } else {
                remapProperty("content", originalKeys, keys);
            }
            if (!originalKeys.contains("link")) {
                keys.add("link");
                m_generateLinks = true;
            } else {
                remapProperty("link", originalKeys, keys);
            }
            // move remappable properties to the "end" of the keys set
            remapProperty("author", originalKeys, keys);
            remapProperty("category", originalKeys, keys);
            remapProperty("contributor", originalKeys, keys);
            remapProperty("id", originalKeys, keys);
            remapProperty("published", originalKeys, keys);
            remapProperty("rights", originalKeys, keys);
            remapProperty("source", originalKeys, keys);
            remapProperty("summary", originalKeys, keys);
            remapProperty("title", originalKeys, keys);
            remapProperty("updated", originalKeys, keys);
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
        // A table key chosen by Synonyms stands in for the Atom name in type, value and property
        // lookups.
        String remappedKey = getRemappedKeys().get(propertyKey);
        if (remappedKey != null) {
            propertyKey = remappedKey;
        }
        return super.getType(propertyKey);
    }

    /**
     * Auto-generated &quot;content&quot; is returned as a map with the &quot;type&quot; (html) and the
     * &quot;content&quot; HTML; auto-generated &quot;link&quot; is returned as a list of link URLs.
     * Other properties are looked up through their remapped key, if any, and a non-null value is
     * returned wrapped in a map under &quot;content&quot;.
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
        String remappedKey = getRemappedKeys().get(propertyKey);
        if (remappedKey != null) {
            propertyKey = remappedKey;
        }
        // The underlying value must be a String or null; any other type throws ClassCastException
        // here.
        String value = (String) super.getValue(propertyKey);
        // Null passes through unwrapped; a string v becomes the map {content=v}.
        if (value == null) {
            return value;
        }
        Map<String, String> wrapper = new HashMap<String, String>(1);
        wrapper.put("content", value);
        return wrapper;
    }

    /**
     * &quot;content&quot; and &quot;link&quot; are always available; other properties are looked up
     * through their remapped key, if any.
     */
    @Override
    public boolean hasProperty(Object propertyKey) {
        if ("content".equals(propertyKey) || "link".equals(propertyKey)) {
            return true;
        }
        String remappedKey = getRemappedKeys().get(propertyKey);
        if (remappedKey != null) {
            propertyKey = remappedKey;
        }
        return super.hasProperty(propertyKey);
    }

    /**
     * Resets auto-generated values upon row set.
     */
    @Override
    public void setRowIndex(int index) {
        // Cleared before moving so content is rendered for the new row.
        m_content = null;
        super.setRowIndex(index);
    }

    @Override
    public void refresh() throws ContentProviderException {
        m_atomPropertyKeys = null;
        // The old map is cleared as well, since getRemappedKeys hands out the live instance.
        if (m_atomKeysToDataKeys != null) {
            m_atomKeysToDataKeys.clear();
        }
        m_atomKeysToDataKeys = null;
        super.refresh();
    }

    protected String generateContent() {
        if (m_content == null) {
            StringBuilder html = new StringBuilder(1024);
            html.append("\n<dl>\n");
            // One dt/dd pair per column, in the column map's order; a missing label prints as
            // "null". Script blocks are stripped from the finished list.
            for (Map.Entry<String, UIColumn> columnEntry : getColumnMap().entrySet()) {
                String label = getColumnLabelMap().get(columnEntry.getKey());
                String content = renderAsHTML(columnEntry.getValue());
                html.append("<dt>").append(label).append("</dt>");
                html.append("<dd>").append(content).append("</dd>\n");
            }
            html.append("</dl>\n");
            m_content = RE_SCRIPTS.matcher(html.toString()).replaceAll("");
        }
        return m_content;
    }

    protected List<String> generateLinks() {
        List<String> links = new ArrayList<String>(4);
        String content = generateContent();
        Matcher m = RE_LINKS.matcher(content);
        while (m.find()) {
            links.add(m.group(1));
        }
        return links;
    }

    protected Map<String, String> getRemappedKeys() {
        // Building the property keys also fills the map, so lookups work before getPropertyKeys is
        // first called.
        if (m_atomKeysToDataKeys == null) {
            getPropertyKeys();
        }
        return m_atomKeysToDataKeys;
    }

    /**
     * On a match, records it and moves the property to the end of remapped, adding it if absent.
     * The Atom name leaves original, but the matched table key stays available to later calls.
     */
    protected void remapProperty(String property, Set<String> original, Set<String> remapped) {
        String match = Synonyms.findBestMatch(property, original);
        if (match == null) {
            return;
        }
        m_atomKeysToDataKeys.put(property, match);
        // move remapped property to end of remapped keys set
        original.remove(property);
        remapped.remove(property);
        remapped.add(property);
    }
}
