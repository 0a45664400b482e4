package com.talrero.rtl.markup.html.filter;

import com.talrero.rtl.markup.xml.filter.BaseFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This SAX filter parses HTML META elements to find 
 * character set information. 
 */
public class MetaCharsetFilter extends BaseFilter {
    
    //
    //
    //  INSTANCE-LEVEL MEMBERS
    //
    //
    
    /** 
     * The charset. 
     */
    protected String m_charset = null;

    
    //
    //
    //  SAX EVENT PROCESSING
    //  META is inspected for charset information.
    //  Everything else is ignored.
    //
    //
    
    /**
     * Receive notification of the beginning of the document.
     *
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void startDocument() throws SAXException {
        // The parent's start-of-document handling runs first, then the result is cleared so a
        // reused filter never reports a charset from an earlier document.
        super.startDocument();
        
        m_charset = null;
    }
    
    /**
     * Receive notification of the start of an element.
     * 
     * @param uri The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * @param atts The attributes attached to the element. If
     *        there are no attributes, it shall be an empty
     *        Attributes object.
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     *
     * @see org.xml.sax.ContentHandler#startElement
     */
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        super.startElement(uri, localName, qName, atts);
        
        // Only the exact spellings "meta" and "META" match; a mixed-case tag name such as "Meta"
        // is passed through without inspection.
        if ("meta".equals(qName) || "META".equals(qName)) {
            
            // Only the first deciding attribute is used: the method returns as soon as an
            // http-equiv or charset attribute is seen, even if that attribute yields no charset.
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i);
                if ("http-equiv".equalsIgnoreCase(name)) {
                    String value = atts.getValue(i);
                    if ("charset".equalsIgnoreCase(value)) {
                        // The content attribute may come before or after http-equiv, so the whole
                        // attribute list is scanned again from the start.
                        for (int j = 0; j < atts.getLength(); j++) {
                            name = atts.getQName(j);
                            if ("content".equalsIgnoreCase(name)) {
                                m_charset = atts.getValue(j);
                                return;
                            }
                        }
                        
                        // An http-equiv="charset" without a content attribute leaves any earlier
                        // charset from this document unchanged.
                        return;
                    } else if ("content-type".equalsIgnoreCase(value)) {
                        for (int j = 0; j < atts.getLength(); j++) {
                            name = atts.getQName(j);
                            if ("content".equalsIgnoreCase(name)) {
                                value = atts.getValue(j);
                                // The match is case sensitive: "Charset=" in the content value is
                                // not found and the charset stays unchanged.
                                int equals = value.indexOf("charset=");
                                if (equals != -1) {
                                    // For example "text/html; charset=utf-8; x=y" gives start just
                                    // after "charset=" and end at the second ';', yielding
                                    // "utf-8".
                                    int start = equals + "charset=".length();
                                    int end = value.indexOf(';', start);
                                    if (end != -1) {
                                        m_charset = value.substring(start, end).trim();
                                        return;
                                    } else {
                                        // Without a following ';' the rest of the value is taken,
                                        // so "text/html; charset= UTF-8 " yields "UTF-8".
                                        m_charset = value.substring(start).trim();
                                    }
                                }
                                return;
                            }
                        }
                        
                        return;
                    }
                    
                    return;
                } else if ("charset".equalsIgnoreCase(name)) {
                    m_charset = atts.getValue(i);
                    return;
                }
            }
            
            // Later META elements are still inspected, so the last matching META in the parsed
            // input wins.
            return;
        }
    }

    /**
     * Get the charset found in a META element.
     * Defaults to null.
     * 
     * @return the charset.
     */
    public String getCharset() { 
        return m_charset;
    }

    /**
     * Set the charset.
     * Defaults to null.
     * 
     * @param charset the charset to set
     */
    public void setCharset(String charset) { 
        m_charset = charset;
    }

}
