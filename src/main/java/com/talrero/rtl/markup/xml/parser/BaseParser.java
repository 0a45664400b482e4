/*
 * Gives XMLReader subclasses the shared handler registry, feature and property maps, and a way to
 * turn an InputSource into a character Reader. Handler setters and getters just store and return
 * fields. Features and properties are split into values explicitly set and recognized names with
 * their defaults, and lookups check the set values first. parse(String) wraps the system id in an
 * InputSource and hands it to parse(InputSource), which this abstract class leaves to subclasses.
 * getCharacterStream tries the supplied reader first, then the byte stream, then the entity
 * resolver, and finally opens a file or URL from the system id.
 */
package com.talrero.rtl.markup.xml.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * This class implements the basic structure of an XMLReader object.
 * You should use this class as a base class for all your custom parser implementations.
 *
 */
public abstract class BaseParser implements XMLReader {

  /** the special property name for the LexicalHandler */
  public static final String PROPERTY_LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

  /** the HTTP header name for acceptable charsets */
  protected static final String ACCEPT_CHARSET = "Accept-Charset";
  /** the substring of the HTTP Content-Type header that specifies the charset */
  protected static final String CONTENT_CHARSET = "charset=";
  /** the default charset to use */
  protected static final String DEFAULT_CHARSET = "utf-8";

  // instances of the members

  /** the registered handlers */
  protected EntityResolver	m_entityResolver	= null;
  protected DTDHandler		m_dtdHandler		= null;
  protected ContentHandler	m_contentHandler	= null;
  protected ErrorHandler	m_errorHandler		= null;
  protected LexicalHandler	m_lexicalHandler	= null;

  /** virtual maps of the supported features and properties */
  protected Map			m_features			= null;
  /**
   * Stays null here, so setFeature rejects every name until a subclass fills this map.
   */
  protected Map			m_recognizedFeatures	= null;
  protected Map			m_properties		= null;
  /**
   * A key mapped to null counts as recognized but having no default, which is how the lexical
   * handler is registered below.
   */
  protected Map			m_recognizedProperties	= null;

  /**
   * Initializes the members.
   */
  public BaseParser() {

    // Registering the lexical handler name lets setProperty accept it and makes getProperty return
    // null before it is set.
    m_recognizedProperties = new HashMap(16);
    m_recognizedProperties.put(PROPERTY_LEXICAL_HANDLER, null);
  }


  // implementation of the XMLReader interface

  public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    Boolean temp;
    // A non-null explicitly set value wins; otherwise the recognized default is used, and if
    // neither is non-null the name is reported as not recognized.
    if(m_features!=null) {
      temp = (Boolean)m_features.get(name);
      if(temp!=null) {
        return temp.booleanValue();
      }
    }
    if(m_recognizedFeatures!=null) {
      temp = (Boolean)m_recognizedFeatures.get(name);
      if(temp!=null) {
        return temp.booleanValue();
      }
    }
    throw new SAXNotRecognizedException("feature not recognized: "+name);
  }

  public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
    // Only names already keyed in the recognized map may be set, whatever value they map to.
    if((m_recognizedFeatures==null) || (!m_recognizedFeatures.containsKey(name))) {
      throw new SAXNotRecognizedException("feature not recognized: "+name);
    } else {
      if(m_features==null) {
        m_features = new HashMap(16);
      }
      // The boolean is autoboxed to Boolean, which getFeature casts back.
      m_features.put(name, value);
    }
  }

  public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    Object temp;
    if(m_properties!=null) {
      temp = m_properties.get(name);
      if(temp!=null) {
        return temp;
      } else if(m_properties.containsKey(name)) {
        return null;
      }
    }
    if(m_recognizedProperties!=null) {
      temp = m_recognizedProperties.get(name);
      if(temp!=null) {
        return temp;
      } else if(m_recognizedProperties.containsKey(name)) {
        return null;
      }
    }
    throw new SAXNotRecognizedException("property not recognized: "+name);
  }

  public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
    if((m_recognizedProperties==null) || (!m_recognizedProperties.containsKey(name))) {
      throw new SAXNotRecognizedException("property not recognized: "+name);
    } else {
      if(m_properties==null) {
        m_properties = new HashMap(16);
      }
      m_properties.put(name, value);
      // The handler is also kept in its own field so event forwarding needs no map lookup; a value
      // that is not a LexicalHandler fails the cast with ClassCastException.
      if(PROPERTY_LEXICAL_HANDLER.equals(name)) {
        m_lexicalHandler = (LexicalHandler)value;
      }
    }
  }

  public void setEntityResolver(EntityResolver x) {
    m_entityResolver = x;
  }
  public EntityResolver getEntityResolver() {
    return m_entityResolver;
  }

  public void setDTDHandler(DTDHandler x) {
    m_dtdHandler = x;
  }
  public DTDHandler getDTDHandler() {
    return m_dtdHandler;
  }

  public void setContentHandler(ContentHandler x) {
    m_contentHandler = x;
  }
  public ContentHandler getContentHandler() {
    return m_contentHandler;
  }

  public void setErrorHandler(ErrorHandler x) {
    m_errorHandler = x;
  }
  public ErrorHandler getErrorHandler() {
    return m_errorHandler;
  }

  public void parse(String systemId) throws IOException, SAXException {
    InputSource		is;

    is = new InputSource(systemId);
    parse(is);
  }
  // method to get a character stream out of an InputSource
  protected Reader getCharacterStream(InputSource input) throws IOException, SAXException {

    // local variables
    String		charset;
    InputStream		in;
    Reader		reader;

    // Precedence is character stream, then byte stream, then resolver, then system id; the
    // encoding is only used when a Reader has to be built.
    charset = input.getEncoding();
    in      = input.getByteStream();
    reader  = input.getCharacterStream();

    if(reader==null) {
      if(in==null) {
        EntityResolver resolver = getEntityResolver();
        if(resolver!=null) {
          // The resolved source goes through the same steps recursively, so the original's
          // encoding is not carried over to it.
          InputSource resolved = resolver.resolveEntity(input.getPublicId(), input.getSystemId());
          if(resolved!=null) {
            return getCharacterStream(resolved);
          }
        }

        // get the file name or throw an exception
        File file;

        String systemId = input.getSystemId();
        if(systemId==null)
        {
          throw new SAXException("can't resolve input source: "+input.getPublicId());
        }

        int colonIndex = systemId.indexOf(':');
        int slashIndex = systemId.indexOf('/');

        // if the system id doesn't contain a protocol, 
        // then we open a file, otherwise, we open a URL connection
        if((colonIndex==-1)||(colonIndex>slashIndex)||(colonIndex==1))
        {
          file = new File(systemId);
          in = new FileInputStream(file);
        }
        else
        {

          URL url = new URL(systemId);
          URLConnection conn = url.openConnection();
          if((charset==null)||(charset.length()<1)) {
            charset = DEFAULT_CHARSET;
          }
          // With no encoding given this sends "utf-8,*;q=0.5", which prefers that charset but
          // accepts any other at lower weight.
          conn.setRequestProperty(ACCEPT_CHARSET, charset+",*;q=0.5");
          in = conn.getInputStream();
          String contentType = conn.getContentType();
          if(contentType!=null) {
            // The server's charset overrides the requested one. For example, "text/xml;
            // charset=UTF-16" yields "UTF-16", and "text/xml; charset=UTF-16; x=y" is cut at the
            // next ';'.
            int offset = contentType.indexOf(CONTENT_CHARSET);
            if(offset!=-1) {
              offset += CONTENT_CHARSET.length();
              // the charset value ends at the next parameter separator, if any
              int tail = contentType.indexOf(';', offset);
              if(tail!=-1) {
                charset = contentType.substring(offset, tail).trim();
              } else {
                charset = contentType.substring(offset).trim();
              }
            }
          }
        }
      }
      // Files and bare byte streams without a declared encoding fall back to utf-8.
      if((charset==null)||(charset.length()<1)) {
        charset = DEFAULT_CHARSET;
      }
      // An unknown charset name makes this constructor throw UnsupportedEncodingException, which
      // is an IOException.
      reader = new InputStreamReader(in, charset);
    }
    return reader;
  }

  // end of basic parser infrastructure

} // class BaseParser
