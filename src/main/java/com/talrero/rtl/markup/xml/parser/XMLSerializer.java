package com.talrero.rtl.markup.xml.parser;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * XMLSerializer generates standard XML markup from a stream of SAX Events.
 * This serializer necessarily has to encode any special markup. Therefore,
 * this class has methods of the LexicalHandler interface.
 *
 */
public class XMLSerializer extends DefaultHandler implements LexicalHandler {

  // instances of the members
  /** the writer to write to */
  protected Writer		m_out			= null;

  /** the Locator instance this ContentHandler was initialized with */
  protected Locator	m_documentLocator	= null;

  /** array of namespace-uri namespace-id pairs */
  protected PrefixMapping[]	m_prefixes			= null;

  /** current number of mappings in the array */
  protected int		m_prefixesSize		= 0;

  /** number of mappings in the array of the latest element from the top of the array */
  protected int		m_newPrefixesSize	= 0;

  /** last opened element is empty. */
  protected boolean	m_emptyElement		= false;

  /** we are currently dealing with CDATA */
  protected boolean	m_cdata				= false;

  /** Constructor of this class.
  Note: This instance is not ready to be used until the
        setOut() method has been called
        */
  public XMLSerializer() {
    // Starts with room for 16 mappings. startPrefixMapping() grows the array in steps of 16.
    m_prefixes = new PrefixMapping[16];
  }

  /** Constructor of this class.
   * @param x the writer to get output character stream
  */
  public XMLSerializer(Writer x) {
    this();
    setOut(x);
  }

  public void setDocumentLocator(Locator x) {
    m_documentLocator = x;
  }
  public void startDocument() throws SAXException {
    // The state is reset so that one instance can serialize several documents; entries already
    // allocated in the array are kept for reuse.
    m_prefixesSize    = 0;
    m_newPrefixesSize = 0;
    m_emptyElement    = false;
    m_cdata           = false;
  }
  public void endDocument() throws SAXException {
  }
  public void startPrefixMapping(String prefix, String uri) throws SAXException {

    // "xml" and "xmlns" are reserved by the XML specification
    if("xml".equals(prefix)||("xmlns".equals(prefix))) {
      // Reserved prefixes are never written as xmlns declarations. endPrefixMapping() skips them
      // the same way, so the stack stays balanced.
      return;
    };

    // increase the size of the PrefixMapping array by 16 if full
    if(m_prefixes.length<=m_prefixesSize) {
      PrefixMapping		temp[];
      temp = new PrefixMapping[m_prefixes.length+16];
      System.arraycopy(m_prefixes, 0, temp, 0, m_prefixes.length);
      m_prefixes = temp;
    }

    // initialize the PrefixMapping if necessary
    if(m_prefixes[m_prefixesSize]==null) {
      // Slots are allocated once and then reused: endPrefixMapping() puts the removed object back
      // past the end of the stack.
      m_prefixes[m_prefixesSize] = this.new PrefixMapping();
    }

    // add the new prefix mapping
    m_prefixes[m_prefixesSize].prefix = prefix;
    m_prefixes[m_prefixesSize].uri    = uri;
    m_prefixesSize++;
    // This counts the mappings made since the last startElement(); that element writes exactly
    // these as xmlns attributes.
    m_newPrefixesSize++;
  }

  public void endPrefixMapping(String prefix) throws SAXException {

    // check whether we can trash this
    if("xml".equals(prefix)||("xmlns".equals(prefix))) {
      return;
    }

    // find the latest mapping of this prefix and delete it
    for(int i=m_prefixesSize-1; i>=0; i--) {
      // Searching from the top finds the innermost mapping of a prefix that was redeclared. An
      // unknown prefix is ignored, and a null prefix throws.
      if(prefix.equals(m_prefixes[i].prefix)) {
        PrefixMapping temp  = m_prefixes[i];
        // move the following entries up one slot
        int e = i+1;
        for(; e<m_prefixesSize; e++) {
          m_prefixes[e-1] = m_prefixes[e];
        }
        m_prefixesSize--;
        // reuse the just deleted entry
        m_prefixes[m_prefixesSize] = temp;
        break;
      }
    }
  }
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

    // This finishes the parent's pending start tag with '>' before the child's markup is written.
    closeStartElement();

    try {
      m_out.write('<');                                 // <

      if((qName!=null)&&(qName.length()>0)) {
        m_out.write(qName);                             // <qName
      } else {
        if(uri!=null) {
          // A name is prefixed only when qName is empty; the innermost prefix bound to the uri is
          // used, and an unbound uri or the default namespace writes the plain local name.
          String prefix = lookupPrefix(uri);
          if((prefix!=null)&&(prefix.length()>0)) {     // <prefix:
            m_out.write(prefix);
            m_out.write(':');
          }
        }
        m_out.write(localName);                         // <localName
      }

      // These are the last m_newPrefixesSize entries of the stack, which are the mappings reported
      // just before this element; an empty prefix gives a plain xmlns declaration.
      for(int i=m_prefixesSize-m_newPrefixesSize; i<m_prefixesSize; i++) { // namespace declaration part
        m_out.write(' ');                              // <...
        m_out.write("xmlns");                          //   xmlns
        if(m_prefixes[i].prefix.length()>0) {          //        :
          m_out.write(':');
          m_out.write(m_prefixes[i].prefix);           //         prefix
        }                                              //               =
        m_out.write('=');
        m_out.write('"');                              //                "
        escapeAttrValue(m_prefixes[i].uri);            //                 ATTRIBUTE_VALUE
        m_out.write('"');                              //                               "
      }

      for(int i=0; i<atts.getLength(); i++) {           // attribute specification part
        uri = atts.getURI(i);
        localName = atts.getLocalName(i);
        qName = atts.getQName(i);

        m_out.write(' ');                               // <...
        if((qName!=null)&&(qName.length()>0)) {         //   qName
          m_out.write(qName);
        } else {
          if(uri!=null) {
            String prefix = lookupPrefix(uri);
            if((prefix!=null)&&(prefix.length()>0)) {   // prefix:
              m_out.write(prefix);
              m_out.write(':');
            }
          }
          m_out.write(localName);                       // localName
        }                                               // qName=
        m_out.write('=');
        m_out.write('"');                               //       "
        escapeAttrValue(atts.getValue(i));              //        ATTRIBUTE_VALUE
        m_out.write('"');                               //                      "
      }

    } catch(IOException e) {
      throw new SAXException(e);
    }

    // The start tag is left open without '>', so that endElement() can write " />" if no content
    // follows.
    m_emptyElement    = true;
    // This is cleared so that the next element declares only mappings reported after this one.
    m_newPrefixesSize = 0;
  }
  /** We close an element by simply writing it in associative mode if possible: <.../>
   */
  public void endElement(String uri, String localName, String qName) throws SAXException {
    try {
      if(m_emptyElement) {                           // <elementName attribce_spec ... />
        // The tag was left open, so the element is closed as empty instead of writing a separate
        // end tag.
        m_out.write(" />");
      } else {
        m_out.write('<');                            // <
        m_out.write('/');                            //  /
        if((qName!=null)&&(qName.length()>0)) {
          m_out.write(qName);
        } else {
          if(uri!=null) {
            String prefix = lookupPrefix(uri);
            if((prefix!=null)&&(prefix.length()>0)) {
              m_out.write(prefix);
              m_out.write(':');
            }
          }
          m_out.write(localName);
        }
        m_out.write('>');                            //       >
      }
    } catch(IOException e) {
      throw new SAXException(e);
    }
    m_emptyElement = false;
  }
  /** Just writes the character data but escapes the necessary characters.
   */
  public void characters(char[] ch, int start, int length) throws SAXException {

    closeStartElement();

    try {
      if(m_cdata) {
        // Inside CDATA the text is written unescaped. Text that contains "]]>" would end the
        // section early.
        m_out.write(ch, start, length);
      } else {
        int last = start;
        for(int i=start; i<start+length; i++) {
          char c=ch[i];
          // Only '<', '&' and control characters are escaped, because '>' and quotes are legal in
          // text content. For example "a<b" is written as "a&lt;b".
          if(c=='<') {
            m_out.write(ch, last, i-last);
            m_out.write("&lt;");
            last = i+1;
          } else if(c=='&') {
            m_out.write(ch, last, i-last);
            m_out.write("&amp;");
            last = i+1;
          } else if(((c<0x20)&&(c!=0x0A)&&(c!=0x0D)&&(c!=0x09))||(c==0x7F)) {
            m_out.write(ch, last, i-last);
            m_out.write("&#");
            m_out.write(Integer.toString(c));
            m_out.write(";");
            last = i+1;
          }
        }
        // This writes the part after the last escaped character; the count is the chars left in
        // the range, which is the whole range if nothing was escaped.
        m_out.write(ch, last, length-(last-start));
      }
    } catch(IOException e) {
      throw new SAXException(e);
    }
  }
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    closeStartElement();
    try {
      m_out.write(ch, start, length);
    } catch(IOException e) {
      throw new SAXException(e);
    }
  }
  public void processingInstruction(String target, String data) throws SAXException {
    closeStartElement();
    try {
      m_out.write("<?");
      m_out.write(target);
      m_out.write(' ');
      // The space is always written, so an empty data gives "<?target ?>". A null target or data
      // throws.
      m_out.write(data);
      m_out.write("?>");
    } catch(IOException e) {
      throw new SAXException(e);
    }
  }
  public void skippedEntity(String name) throws SAXException {
    // not possible to handle this here
  }

  // implementation of lexical handler
  public void startDTD(String name, String publicId, String systemId) throws SAXException {
  }
  public void endDTD() throws SAXException {
  }
  public void startEntity(String name) throws SAXException {
  }
  public void endEntity(String name) throws SAXException {
  }
  /**
   * Any open start tag is closed here. endCDATA() does not close one, because the section always
   * sits inside content.
   */
  public void startCDATA() throws SAXException {

    closeStartElement();

    try {
      m_out.write("<![CDATA[");
    } catch(IOException e) {
      throw new SAXException(e);
    }
    m_cdata = true;
  }
  public void endCDATA() throws SAXException {
    try {
      m_out.write("]]>");
    } catch(IOException e) {
      throw new SAXException(e);
    }
    m_cdata = false;
  }
  public void comment(char[] ch, int start, int length) throws SAXException {

    closeStartElement();

    try {
      m_out.write("<!--");
      // The text is written as it is. Text containing "--" gives a comment that is not
      // well-formed.
      m_out.write(ch, start, length);
      m_out.write("-->");
    } catch(IOException e) {
      throw new SAXException(e);
    }
  }
  // end of lexical handler

  /** Get the stream where the XMLSerializer writes to.
   * @return the writer
   */
  public Writer getOut() {
    return m_out;
  }

  /** Set the Writer to be used by the serializer.
   * @param x the writer
   */
  public void setOut(Writer x) {
    m_out = x;
  }

  /**
   *Return the current Locator.
   */
  public Locator getDocumentLocator() {
    return m_documentLocator;
  }

  /**
  * Look up the Prefix of a Namespace
  */
  public String lookupPrefix(String namespace) {
    for(int i=m_prefixesSize-1; i>=0; i--) {
      // Searching from the top returns the innermost binding. A null namespace throws a
      // NullPointerException.
      if(namespace.equals(m_prefixes[i].uri)) {
        return m_prefixes[i].prefix;
      }
    }
    return null;
  }

  protected void closeStartElement() throws SAXException {

    if(m_emptyElement) {
      try {
        // This turns a pending empty tag into an ordinary start tag; once content follows,
        // endElement() writes a full end tag.
        m_out.write('>');
      } catch(IOException e) {
        throw new SAXException(e);
      }
      m_emptyElement = false;
    }
  }

  protected void escapeAttrValue(String value) throws SAXException {

    // Null and empty values both write nothing, so the attribute comes out as name="".
    if((value==null)||(value.length()<=0)) {
      return;
    }

    try {
      int last = 0;
      int length = value.length();
      for(int i=0; i<length; i++) {
        int ch = value.charAt(i);
        if(ch==(int)'<') {
          m_out.write(value.substring(last, i));
          m_out.write("&lt;");
          last = i+1;
        } else if(ch==(int)'&') {
          m_out.write(value.substring(last, i));
          m_out.write("&amp;");
          last = i+1;
        } else if(ch==(int)'"') {
          m_out.write(value.substring(last, i));
          m_out.write("&quot;");
          last = i+1;
        } else if(((ch<0x20)&&(ch!=0x0A)&&(ch!=0x0D)&&(ch!=0x09))||(ch==0x7F)) {
          m_out.write(value.substring(last, i));
          m_out.write("&#");
          m_out.write(Integer.toString(ch));
          m_out.write(";");
          last = i+1;
        }
      }
      // last stays 0 when nothing was escaped; the whole value is then written without making a
      // substring.
      if(last>0) {
        m_out.write(value.substring(last));
      } else {
        m_out.write(value);
      }
    } catch(IOException e) {
      throw new SAXException(e);
    }
  }

  /** Helper class for converting namespace prefixes to uris */
  public class PrefixMapping {
    public String	prefix;
    public String	uri;

    public PrefixMapping()
    {
      // Empty strings rather than null, because startElement() calls prefix.length() on every
      // mapping.
      prefix = "";
      uri	   = "";
    }
  }

} // class XMLSerializer
