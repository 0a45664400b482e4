package com.talrero.rtl.markup.html.parser;

import com.talrero.rtl.markup.xml.parser.XMLSerializer;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This SAX serializer serializes SAX events to an output stream
 * or character stream.  It provides smart filtering.
 */
public class HTMLSerializer extends XMLSerializer {
    
    //
    //    
    //  CLASS MEMBERS
    //
    //
    
    
    /**
     * The default script elements.
     */
    public static Map SCRIPT_ELEMENTS = new HashMap(16);
    static {
        // Both lower- and upper-case spellings are keys, since lookups use the exact qName.
        SCRIPT_ELEMENTS.put("script", Boolean.TRUE);
        SCRIPT_ELEMENTS.put("SCRIPT", Boolean.TRUE);
        SCRIPT_ELEMENTS.put("style", Boolean.TRUE);
        SCRIPT_ELEMENTS.put("STYLE", Boolean.TRUE);
    }
    
    
    /**
     * The default not empty elements.
     */
    public static Map NOT_EMPTY_ELEMENTS = new HashMap(16);
    static {
        // These elements must not be written in self-closing form, so their start tag is always
        // closed.
        NOT_EMPTY_ELEMENTS.put("iframe", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("IFRAME", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("script", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("SCRIPT", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("style", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("STYLE", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("textarea", Boolean.TRUE);
        NOT_EMPTY_ELEMENTS.put("TEXTAREA", Boolean.TRUE);
    }
    

    //
    //    
    //  INSTANCE-LEVEL MEMBERS
    //
    //
    

    /** True if processing in SCRIPT. */
    protected boolean m_script = false;
    
    /** True if processing in entity. */
    protected boolean m_entity = false;

    
    
    //
    //    
    //  OBJECT LIFECYCLE
    //
    //

    /**
     * Empty constructor
     */
    public HTMLSerializer() {
    }

    /**
     * Constructor with writer.
     * @param out the writer.
     */
    public HTMLSerializer(Writer out) {
        super(out);
    }


    
    //
    //    
    //  SAX EVENT HANDLERS 
    //
    //
    

    /**
     * Receive notification of the beginning of the document.
     *
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     *            
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        super.startDocument();
        
        m_script = false;
        m_entity = false;
    }

    /**
     * Receive notification of the start of an element.
     * 
     * <p>Script and style elements switch to unescaped content;
     * elements that may not be empty always get a closed start tag.</p>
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
        
        // Inside script and style, content is written unescaped, because the parent serializer's
        // m_cdata flag is set.
        if (SCRIPT_ELEMENTS.containsKey(qName)) {
            m_script = true;
            m_cdata = true;
        }
        
        if (NOT_EMPTY_ELEMENTS.containsKey(qName)) {
            // Forces no empty element.
            closeStartElement();
        }
    }

    /**
     * Receive notification of the end of an element.
     * 
     * @param uri The Namespace URI, or the empty string if the
     *        element has no Namespace URI or if Namespace
     *        processing is not being performed.
     * @param localName The local name (without prefix), or the
     *        empty string if Namespace processing is not being
     *        performed.
     * @param qName The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
     *       java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        
        // Every end tag clears both flags, so an element nested inside a script or style element
        // would switch unescaped output off early.
        m_script = false;
        m_cdata = false;
    }

    /**
     * Receive notification of character data.
     * 
     * <p>Characters inside an entity are dropped, since the
     * entity reference itself has already been written.</p>
     *
     * @param ch   The characters from the XML document.
     * @param start The start position in the array.
     * @param length The number of characters to read from the array.
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     *
     * @see org.xml.sax.ContentHandler#characters
     */
    public void characters(char ch[], int start, int length)
            throws SAXException {
        // Characters reported inside an entity are dropped because startEntity has already written
        // the reference.
        if (m_entity) {
            return;
        }
        
        super.characters(ch, start, length);
    }

    /**
     * Check for skipped entities.
     * 
     * @param name The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     *
     * @see org.xml.sax.ContentHandler#skippedEntity
     */
    public void skippedEntity(String name) throws SAXException {
        closeStartElement();
           
        try {
            // The DTD pseudo-entity and parameter entities (names starting with "%") write
            // nothing; general entities are written back as "&name;".
            if (!("[dtd]".equals(name) || name.startsWith("%"))) {
                m_out.write('&');
                m_out.write(name);
                m_out.write(';');
            } 
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Start the entity.
     * 
     * @param name The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     *
     * @see org.xml.sax.ext.LexicalHandler#startEntity
     */
    public void startEntity(String name) throws SAXException {
        closeStartElement();
        
        try {
            if (!("[dtd]".equals(name) || name.startsWith("%"))) {
                m_out.write('&');
                m_out.write(name);
                m_out.write(';');
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
        // Set after the reference is written, so the entity's own characters are suppressed until
        // endEntity.
        m_entity = true;
    }

    /**
     * Receive notification of the end of an entity.
     * 
     * @param name The qualified name (with prefix), or the
     *        empty string if qualified names are not available.
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     *
     * @see org.xml.sax.ext.LexicalHandler#endEntity
     */
    public void endEntity(String name) throws SAXException {
        m_entity = false;
    }

    /**
     * Receive notification of the start of a CDATA section.
     *
     * <p>No CDATA section is written inside script contents.</p>
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void startCDATA() throws SAXException {
        // Inside script or style, CDATA markers are not written, so the content is output as it
        // stands.
        if (!m_script) {
            super.startCDATA();
        }
    }

    /**
     * Receive notification of the end of a CDATA section.
     *
     * <p>No CDATA section is written inside script contents.</p>
     * 
     * @throws SAXException Any SAX exception, possibly
     *            wrapping another exception.
     */
    public void endCDATA() throws SAXException {
        if (!m_script) {
            super.endCDATA();
        }
    }

    
    //
    //    
    //  PROTECTED METHODS
    //    
    //

    /**
     * Escape the attribute value according to HTML rules.
     * 
     * Only the characters that need it are replaced:
     *  : '&lt;' and '"' are escaped as entities.
     *  : '&amp;' is escaped unless it looks like the start of an
     *        existing entity reference, to avoid double-escaping.
     *  : control characters other than carriage return, newline
     *        and tab, and DEL (127), are written as numeric references.
     *  
     * @param value Attribute value.
     * @throws SAXException Any SAX exception, possibly wrapping another
     * exception.
     */
    protected void escapeAttrValue(String value) throws SAXException {
        // A null or empty value writes nothing.
        if (value == null || value.length() < 1) {
            return;
        }
        
        try {
            // Metacharacters.
            int last = 0;
            int length = value.length();
            for (int i = 0; i < length; i++) {
                int ch = value.charAt(i);
                
                if (ch == '<') {
                    m_out.write(value.substring(last, i));
                    m_out.write("&lt;");
                    last = i + 1;
                } else if (ch == '&') {
                    // Lookup entity following &
                    boolean entity = false;
                    // A valid reference must close within 9 characters after '&'; for example
                    // "&amp;" and "&#169;" are kept, but "& x" gets escaped.
                    int max = (length < i + 10 ? length : i + 10);
                    for (int j = i + 1; j < max; j++) {
                        ch = value.charAt(j);
                        if (ch == ';') {
                            entity = true;
                            break;
                        } else if (!((ch >= '0' && ch <= '9') ||
                                (ch >= 'A' && ch <= 'Z') ||
                                (ch >= 'a' && ch <= 'z') ||
                                (ch >= '\u00c0'))) {
                            break;
                        }
                    }
                    
                    // Not an entity reference, so escape the ampersand.
                    if (!entity) {
                        m_out.write(value.substring(last, i));
                        m_out.write("&amp;");
                        last = i + 1;
                    }
                } else if (ch == '\"') {
                    m_out.write(value.substring(last, i));
                    m_out.write("&quot;");
                    last = i + 1;
                } else if ((ch < 32 && ch != '\n' && ch != '\r' && ch != '\t') || ch == 127) {
                    // Invalid characters.
                    m_out.write(value.substring(last, i));
                    m_out.write("&#");
                    // The code is written in decimal, for example U+0001 becomes "&#1;".
                    m_out.write(Integer.toString(ch));
                    m_out.write(";");
                    last = i + 1;
                }
            }
            
            // Remaining string.
            if (last > 0) {
                m_out.write(value.substring(last));
            } else {
                m_out.write(value);
            }
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

}
