package com.talrero.rtl.markup.html.filter;

import com.talrero.rtl.markup.xml.filter.BaseFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This SAX filter parses HTML META and HTML elements to find 
 * language information. 
 */
public class MetaLangFilter extends BaseFilter {
    
    //
    //
    //  INSTANCE-LEVEL MEMBERS
    //
    //
    
    /** 
     * The language. 
     */
    protected String m_language = null;

    
    //
    //
    //  SAX EVENT PROCESSING
    //  META and HTML are inspected for information.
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
        // reused filter never keeps a language from an earlier document.
        super.startDocument();
        
        m_language = null;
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
        
        // Only the exact spellings "meta"/"META" and "html"/"HTML" are recognised; mixed-case tag
        // names are ignored.
        if ("meta".equals(qName) || "META".equals(qName)) {
            
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i);
                // The first http-equiv attribute decides the outcome; any other http-equiv value
                // returns without change.
                if ("http-equiv".equalsIgnoreCase(name)) {
                    String value = atts.getValue(i);
                    if ("content-language".equalsIgnoreCase(value)) {
                        // The content attribute may appear before http-equiv, so all attributes
                        // are scanned again.
                        for (int j = 0; j < atts.getLength(); j++) {
                            name = atts.getQName(j);
                            if ("content".equalsIgnoreCase(name)) {
                                // The value is stored as given, including a list such as "en, de";
                                // the caller keeps only the first entry.
                                m_language = atts.getValue(j);
                                return;
                            }
                        }
                        
                        return;
                    }
                             
                    // Falls through to the remaining checks only for attributes that are not
                    // http-equiv.
                    return;
                }
            }
            
            return;
        } else if ("html".equals(qName) || "HTML".equals(qName)) {
            // The lang attribute on HTML and a later content-language META both write the same
            // field, so whichever element comes later in the parsed input wins.
            for (int i = 0; i < atts.getLength(); i++) {
                String name = atts.getQName(i);
                
                if ("lang".equalsIgnoreCase(name)) {
                    m_language = atts.getValue(i);
                    return;
                }
            }
            
            return;
        }
    }

    /**
     * Get the language configured by meta.
     * Defaults to null.
     * 
     * @return the language.
     */
    public String getLanguage() { 
        return m_language;
    }

    /**
     * Set the language.
     * Defaults to null.
     * 
     * @param language the language to set
     */
    public void setLanguage(String language) { 
        m_language = language;
    }

}
