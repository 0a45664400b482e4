package com.talrero.caf.faces.view.xml;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.view.BaseViewHandler;
import com.talrero.caf.faces.view.ViewBuilder;

import java.io.InputStream;

import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles loading views from XML files.
 * <p>
 * Parses the files using a SAX parser and {@link XMLViewBuilder}.
 */
public class XMLViewHandler
  extends BaseViewHandler
{
  protected static final String DEFAULT_CHARACTER_ENCODING = "utf-8";

  protected SAXParserFactory m_parserFactory = null;

  /**
   * Constructs a new XMLViewHandler with the specified parent.
   *
   * @param parent the parent.
   */
  public XMLViewHandler (ViewHandler parent)
  {
    super(parent);
  }

  /**
   * Creates a new {@link ViewBuilder} that can be used to load a view.
   *
   * @param ctx the current faces context.
   * @param viewId the view id.
   *
   * @return the view builder.
   */
  @Override
  public ViewBuilder createBuilder( FacesContext ctx, String viewId )
  {
    XMLViewBuilder builder = new XMLViewBuilder(ctx, viewId);

    // open the view resource
    InputSource src = getInputSource(ctx,viewId);

    // Any parse failure is logged against the view id and rethrown unchecked; a checked cause is
    // wrapped in a RuntimeException, and one nested inside a SAXException is unwrapped first so
    // the log shows the real error.
    try
    {
      SAXParser parser = getParser(ctx);
      parser.parse(src,builder);
    }
    catch ( Exception e )
    {
      Exception e1 = e;
      // unwrap exceptions wrapped by the parser
      if ( (e1 instanceof SAXException) && (((SAXException)e1).getException() != null) )
      {
        e1 = ((SAXException)e).getException();
      }
      ctx.getExternalContext().log("error loading " + viewId,e1);
      if ( e1 instanceof RuntimeException )
      {
        throw ((RuntimeException)e1);
      }
      else
      {
        throw new RuntimeException(e1);
      }
    }
    finally
    {
      // The stream opened by getInputSource is closed whether or not parsing succeeded; a failure
      // while closing is ignored so it cannot hide the parse result or its exception.
      try
      {
        src.getByteStream().close();
      }
      catch (Exception e)
      {
      }
    }

    return builder;
  }

  // gets a parser
  protected SAXParser getParser( FacesContext ctx )
    throws ParserConfigurationException, SAXException
  {
    // The factory is created once per handler and reused, but a fresh parser is made on every
    // call.
    if ( m_parserFactory == null )
    {
      m_parserFactory = SAXParserFactory.newInstance();
      m_parserFactory.setNamespaceAware(false);
      m_parserFactory.setValidating(false);
    }
    SAXParser parser = m_parserFactory.newSAXParser();
    return parser;
  }

  // gets the input source for this view
  protected InputSource getInputSource(FacesContext ctx, String viewId)
  {
    InputStream is = ctx.getExternalContext().getResourceAsStream(viewId);
    // A view id with no matching resource fails at once with a localized message rather than
    // handing a null stream to the parser.
    if (is == null)
    {
      String message = ContextUtils.localizeMessage(ctx, (String) null, "POP.016.0006", new Object[] { viewId }, true );
      throw new RuntimeException(message);
    }

    InputSource src = new InputSource(is);
    // The encoding is always forced to UTF-8, which overrides the XML declaration, so view files
    // in another encoding will be misread.
    src.setEncoding(DEFAULT_CHARACTER_ENCODING);
    return src;
  }

}
