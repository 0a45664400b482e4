package com.talrero.rtl.markup.html.filter;

import com.talrero.rtl.markup.xml.filter.BaseFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This SAX filter parses HTML META element to find 
 * redirects.
 */
public class MetaRefreshFilter extends BaseFilter {
    
    //
    //
    //  INSTANCE-LEVEL MEMBERS
    //
    //
    
    /** 
     * The redirect. 
     */
    protected String m_redirect = null;

    
    //
    //
    //  SAX EVENT PROCESSING
    //  META is inspected for information.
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
        // reused filter never reports a redirect from an earlier document.
        super.startDocument();
        
        m_redirect = null;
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
        
        // Only the exact spellings "meta" and "META" are inspected.
        if ("meta".equals(qName) || "META".equals(qName)) {
            
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i);
                if ("http-equiv".equalsIgnoreCase(name)) {
                    String value = atts.getValue(i);
                    // Only the first http-equiv attribute is considered; a value other than
                    // "refresh" returns without change.
                    if ("refresh".equalsIgnoreCase(value)) {
                        for (int j = 0; j < atts.getLength(); j++) {
                            name = atts.getQName(j);
                            if ("content".equalsIgnoreCase(name)) {
                                value = atts.getValue(j);
                                // Only the exact spellings "URL=" and "url=" are recognised;
                                // "Url=" is not, and such a value is ignored unless the whole
                                // content starts with "http".
                                int urlIndex = value.indexOf("URL=");
                                if (urlIndex == -1) {
                                    urlIndex = value.indexOf("url=");
                                }
                                
                                // For example "5; URL=next.html" gives "next.html"; the target is
                                // relative here and is resolved by the caller.
                                if (urlIndex != -1) {
                                    // Skip past "URL=".
                                    m_redirect = value.substring(urlIndex + 4);
                                } else if (value.startsWith("http")) {
                                    // A content value that is a bare URL with no delay is used
                                    // whole; a plain delay such as "5" sets no redirect.
                                    m_redirect = value;
                                }
                                
                                return;
                            }
                        }
                        
                        return;
                    }
                    
                    return;
                }
            }
            
            return;
        }
    }

    /**
     * Get the redirect configured by meta.
     * Defaults to null.
     * 
     * @return the redirect.
     */
    public String getRedirect() { 
        return m_redirect;
    }

    /**
     * Set the redirect.
     * Defaults to null.
     * 
     * @param redirect the redirect to set
     */
    public void setRedirect(String redirect) { 
        m_redirect = redirect;
    }

    
}
