package com.talrero.rtl.markup.xml.filter;

import com.talrero.rtl.markup.xml.parser.BaseParser;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * This class implements the basic structure of an XMLFilter object. You should
 * use this class as a base class for all your custom filter implementations.
 *
 */
public class BaseFilter extends BaseParser
    implements XMLFilter, ContentHandler, DTDHandler, ErrorHandler, LexicalHandler {

  // instances of the members

    /** virtual reference to the parent XMLReader */
    protected XMLReader		m_parent	= null;

  // implementation of the XMLReader interface

  /**
   * Just passes the parsing to the parent.
   */
  public void parse(InputSource input) throws IOException, SAXException {
    // The parent must be set with setParent() before parsing, since there is no null check here
    // and a missing parent ends in a NullPointerException.
    m_parent.parse(input);
  }

  public void parse(String systemId) throws IOException, SAXException {
    m_parent.parse(systemId);
  }

  public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
    super.setProperty(name, value);
    // The base class runs first so that an unrecognized name throws before the parent is touched;
    // it also stores the given value as m_lexicalHandler for forwarding.
    if(PROPERTY_LEXICAL_HANDLER.equals(name) && m_parent!=null) {
      // The parent's lexical handler is always this filter, not the value passed in, so lexical
      // events come through this filter before reaching the stored handler.
      m_parent.setProperty(name, this);
    }
  }

  // --- handler management

  public void setEntityResolver(EntityResolver x) {
    super.setEntityResolver(x);
    // The entity resolver is handed to the parent as it is, because resolution gives back a value
    // and there is no event for the filter to relay.
    if(m_parent!=null)
      m_parent.setEntityResolver(x);
  }

  public void setDTDHandler(DTDHandler x) {
    super.setDTDHandler(x);
    // The parent gets this filter rather than the given handler, so DTD events pass through the
    // filter's methods. If the parent is not set yet, setParent() passes the filter on to it
    // later.
    if(m_parent!=null)
      m_parent.setDTDHandler(this);
  }

  public void setContentHandler(ContentHandler x) {
    super.setContentHandler(x);
    // The content handler may be set before or after setParent(); either way the parent ends up
    // with this filter as its handler.
    if(m_parent!=null)
      m_parent.setContentHandler(this);
  }

  public void setErrorHandler(ErrorHandler x) {
    super.setErrorHandler(x);
    // Errors are routed through this filter, and each callback then forwards to m_errorHandler,
    // which must not be null once parsing starts.
    if(m_parent!=null)
      m_parent.setErrorHandler(this);
  }

  // implementation of the XMLFilter interface

  public void setParent(XMLReader x) {
    // The reference is stored, and the filter is handed to the new parent for each content,
    // DTD, error or lexical handler that was set earlier.
    m_parent = x;
    if(x!=null) {
      if(m_contentHandler!=null)
        x.setContentHandler(this);
      if(m_dtdHandler!=null)
        x.setDTDHandler(this);
      if(m_errorHandler!=null)
        x.setErrorHandler(this);
      if(m_lexicalHandler!=null) {
        try {
          x.setProperty(PROPERTY_LEXICAL_HANDLER, this);
        } catch(SAXException e) {
          // a parent without lexical events leaves the lexical handler unused
        }
      }
    }
  }

  public XMLReader getParent() {
    return m_parent;
  }

  // implementation of the ContentHandler interface

  /**
   * Just passes the event to the ContentHandler.
   */
  public void setDocumentLocator(Locator x) {
    // Each forwarding method below assumes its target handler is set; a null handler gives a
    // NullPointerException on the first event.
    m_contentHandler.setDocumentLocator(x);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void startDocument() throws SAXException {
    m_contentHandler.startDocument();
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void endDocument() throws SAXException {
    m_contentHandler.endDocument();
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
    m_contentHandler.startPrefixMapping(prefix, uri);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void endPrefixMapping(String prefix) throws SAXException {
    m_contentHandler.endPrefixMapping(prefix);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    m_contentHandler.startElement(uri, localName, qName, atts);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void endElement(String uri, String localName, String qName) throws SAXException {
    m_contentHandler.endElement(uri, localName, qName);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    m_contentHandler.characters(ch, start, length);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    m_contentHandler.ignorableWhitespace(ch, start, length);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void processingInstruction(String target, String data) throws SAXException {
    m_contentHandler.processingInstruction(target, data);
  }

  /**
   * Just passes the event to the ContentHandler.
   */
  public void skippedEntity(String name) throws SAXException {
    m_contentHandler.skippedEntity(name);
  }

  // implementation of the DTDHandler interface

  /**
   * Just passes the event to the DTDHandler.
   */
  public void notationDecl(String name, String publicId, String systemId) throws SAXException {
    m_dtdHandler.notationDecl(name, publicId, systemId);
  }

  /**
   * Just passes the event to the DTDHandler.
   */
  public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
    m_dtdHandler.unparsedEntityDecl(name, publicId, systemId, notationName);
  }

  // implementation of the ErrorHandler interface

  /**
   * Just passes the event to the ErrorHandler.
   */
  public void warning(SAXParseException exception) throws SAXException {
    m_errorHandler.warning(exception);
  }

  /**
   * Just passes the event to the ErrorHandler.
   */
  public void error(SAXParseException exception) throws SAXException {
    m_errorHandler.error(exception);
  }

  /**
   * Just passes the event to the ErrorHandler.
   */
  public void fatalError(SAXParseException exception) throws SAXException {
    m_errorHandler.fatalError(exception);
  }

  // implementation of the LexicalHandler interface

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void startDTD(String name, String publicId, String systemId) throws SAXException {
    m_lexicalHandler.startDTD(name, publicId, systemId);
  }

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void endDTD() throws SAXException {
    m_lexicalHandler.endDTD();
  }

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void startEntity(String name) throws SAXException {
    m_lexicalHandler.startEntity(name);
  }

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void endEntity(String name) throws SAXException {
    m_lexicalHandler.endEntity(name);
  }

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void startCDATA() throws SAXException {
    m_lexicalHandler.startCDATA();
  }

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void endCDATA() throws SAXException {
    m_lexicalHandler.endCDATA();
  }

  /**
   * Just passes the event to the LexicalHandler.
   */
  public void comment(char[] ch, int start, int length) throws SAXException {
    m_lexicalHandler.comment(ch, start, length);
  }

} // class BaseFilter
