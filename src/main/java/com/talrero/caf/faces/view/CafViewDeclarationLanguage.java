package com.talrero.caf.faces.view;

import com.sun.faces.config.WebConfiguration;
import com.sun.faces.util.Util;
import com.talrero.caf.faces.component.message.MessagesInjector;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.view.xml.XMLViewBuilder;

import java.beans.BeanInfo;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.Resource;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.view.StateManagementStrategy;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewMetadata;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * View declaration language that builds views from XML view definitions using cached view builders.
 * 
 */
public class CafViewDeclarationLanguage extends ViewDeclarationLanguage
{

  /**
   * Logger.
   */
  private static final Logger             LOGGER                = LoggerFactory.getLogger(CafViewDeclarationLanguage.class);
  
  /**
   * Context initialization parameter specifying if the builder cache should be used.
   */
  public static final String INIT_PARAM_CACHE = "com.talrero.caf.faces.view.CACHE";
  
  /**
   * Max number of view handled by the builder map.
   */
  protected final static int MAX_VIEWS = 20;
  /**
   * Cache of view builders.
   */
  protected Map<String, ViewBuilder> m_builders = new HashMap<String, ViewBuilder>(MAX_VIEWS);
  
  
  /**
   * Use view cache option.
   */
  protected Boolean m_useCache = null;
  
  /**
   * Used as the declared encoding of every view source; see getInputSource.
   */
  protected static final String DEFAULT_CHARACTER_ENCODING = "utf-8";
  
  protected SAXParserFactory m_parserFactory = null;
  
  protected WebConfiguration webConfig;

  /**
   * Instantiate.
   */
  public CafViewDeclarationLanguage()
  {
    FacesContext ctx = FacesContext.getCurrentInstance();
    
    // Requires a current FacesContext when constructed. The factory creates this instance in a
    // field initializer, so the factory must also be built while a request is active.
    webConfig = WebConfiguration.getInstance(ctx.getExternalContext());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void buildView(FacesContext ctx, UIViewRoot root) throws IOException
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Completed building view for : \n" + root.getViewId());
    }
    // Marks the root as already populated and fires PostAddToViewEvent. The real construction
    // happens earlier, in createView.
    Util.setViewPopulated(ctx, root);
    ctx.getApplication().publishEvent(ctx, PostAddToViewEvent.class, UIViewRoot.class, root);
  }

  @Override
  public UIViewRoot createView(FacesContext ctx, String viewId)
  {
    ViewBuilder builder = getBuilderFromCache(viewId);

    if (builder == null)
    {
      builder = createBuilder(ctx, viewId);
      // cache view builder
      putBuilderIntoCache(viewId, builder);
    }

    // The render kit id comes from the application's outermost view handler, so any handler
    // wrapping this one still takes part in choosing it.
    ViewHandler outerViewHandler = ctx.getApplication().getViewHandler();
    String renderKitId = outerViewHandler.calculateRenderKitId(ctx);

    UIViewRoot root = builder.buildView(ctx, viewId);

    // set renderKitId
    root.setRenderKitId(renderKitId);

    // set viewId
    root.setViewId(viewId);

    // return built view root
    return root;
  }
  
  /**
   * True only when the state-saving method parameter is exactly "server", in lowercase.
   */
  private boolean isServerStateSaving() {
    boolean result = false;
    String stateMode =
      webConfig.getOptionValue(WebConfiguration.WebContextInitParameter.StateSavingMethod);
    if ("server".equals(stateMode)) {
      result = true;
    }
    return result;
  }
  
  private HttpSession getSession(FacesContext context) {
    HttpSession result = null;
    // getSession(true) creates the session if none exists; that side effect is what renderView
    // relies on.
    Object sessionObj = context.getExternalContext().getSession(true);
    if (sessionObj instanceof HttpSession) {
      result = (HttpSession) sessionObj;
    }
    return result;
  }

 
  @Override
  public void renderView(FacesContext ctx, UIViewRoot viewToRender)
      throws IOException {

    // A root that is not rendered produces no output at all, not even the document start.
    if (!viewToRender.isRendered()) {
      return;
    }
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Rendering View: " + viewToRender.getViewId());
    }
    ResponseWriter origWriter;
    CafWriteBehindStateWriter stateWriter = null;
    try {
      // The result is discarded; this call only makes sure a response writer exists before
      // getResponseWriter is read just below.
      initResponse(ctx, viewToRender);
      ExternalContext extContext = ctx.getExternalContext();

      origWriter = ctx.getResponseWriter();
      if (origWriter == null) {
        origWriter = initResponse(ctx, viewToRender);
      }

      ResponseWriter writer;

      // with server side state saving, make sure a session exists
      if (isServerStateSaving() && !viewToRender.isTransient())
      {
        // The session is created before any output, because once the response is committed a
        // session cookie can no longer be added.
        getSession(ctx);
      }

      // create a Writer implementation proxy that buffers
      // the output until the state is rendered, at which
      // time the buffer is flushed to the Writer of the
      // ResponseWriter.
      Writer outputWriter = extContext.getResponseOutputWriter();
      // Output is buffered in 1024-char chunks until the state marker is written. Only then can
      // the buffered content be flushed with the real state inserted.
      stateWriter = new CafWriteBehindStateWriter(outputWriter,
          ctx, 1024);
      // The original writer is flushed first so its pending output lands before anything written
      // through the clone.
      origWriter.flush();
      // Create a ResponseWriter wrapping our Writer proxy
      writer = origWriter.cloneWithWriter(stateWriter);

      ctx.setResponseWriter(writer);

      if (ctx.getPartialViewContext().isPartialRequest()) {
        viewToRender.encodeAll(ctx);

        try {
          ctx.getExternalContext().getFlash().doPostPhaseActions(ctx);
        } catch (UnsupportedOperationException uoe) {
          // Flash unavailable
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExternalContext.getFlash() throw "
                + "UnsupportedOperationException -> Flash unavailable");
          }
        }

      } else {
        // Actually write the view to the response.

        String XMLDECL = Util.getXMLDECLFromFacesContextAttributes(ctx);
        if (null != XMLDECL) {
          writer.writePreamble(XMLDECL);
        }
        String DOCTYPE = Util.getDOCTYPEFromFacesContextAttributes(ctx);
        if (null != DOCTYPE) {
          writer.writeDoctype(DOCTYPE);
        }

        writer.startDocument();

        viewToRender.encodeAll(ctx);

        // Messages are injected unless the root's attribute is exactly Boolean.TRUE. A missing
        // attribute, or a string "true", still injects them.
        Object disableMessageUpdate = viewToRender.getAttributes().get("disableDynamicMessageUpdate");

        if (!Boolean.TRUE.equals(disableMessageUpdate)) {
          MessagesInjector msgInjector = new MessagesInjector();

          msgInjector.setRedisplay(false);
          ComponentUtils.renderComponent(ctx, msgInjector);
        }

        // process any flash scope actions
        try {
          // A container without Flash support throws UnsupportedOperationException here. That is
          // logged at debug level and rendering continues.
          ctx.getExternalContext().getFlash().doPostPhaseActions(ctx);
        } catch (UnsupportedOperationException uoe) {
          // Flash unavailable
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("ExternalContext.getFlash() throw "
                + "UnsupportedOperationException -> Flash unavailable");
          }
        }

        writer.endDocument();

      }

      writer.close();

      // If no state was written, the buffered content is never flushed here; output then depends
      // on what close() and release() push through.
      boolean writtenState = stateWriter.stateWritten();


      if (writtenState) {
        stateWriter.flushToWriter();
      }

    } finally {

      // release runs even when rendering throws, so the reflective writer's buffers are always
      // freed.
      if (stateWriter != null) {
        // be sure to release
        stateWriter.release();
      }
    }
  }
  
  @Override
  public UIViewRoot restoreView(FacesContext context, String viewId) {

    ViewHandler outerViewHandlerRes = context.getApplication().getViewHandler();
    String renderKitId = outerViewHandlerRes.calculateRenderKitId(context);

    StateManager sm = context.getApplication().getStateManager();

    // Restoring is handed entirely to the application's StateManager, using the same outer render
    // kit id that createView uses.
    UIViewRoot root = sm.restoreView(context, viewId, renderKitId);
    return root;
  }




  /**
   * Get the <code>ResponseWriter</code> of the <code>FacesContext</code>. If not present,
   * initialize it through <code>ContextUtils.initializeResponseWriter</code>.
   *
   * @param context
   *            the <code>FacesContext</code>
   * @param root
   *            the view root being rendered
   *
   * @return the initialized <code>ResponseWriter</code>
   *
   * @throws IOException
   *             if the operation fails
   * @throws FacesException
   *             if there is a problem initializing the <code>ResponseWriter</code>
   */
  protected ResponseWriter initResponse(FacesContext context, UIViewRoot root)
      throws IOException, FacesException {
    ResponseWriter rw = context.getResponseWriter();
    // We may not have a ResponseWriter at this point in time, for
    // example, AjaxHandling-created views.
    if (rw == null) {
      ContextUtils.initializeResponseWriter(context);
      rw = context.getResponseWriter();
    }

    // Still null after initialization means the response cannot be written to at all, so this
    // fails with a localized message that includes the response object.
    if (rw == null) {
      Object response = context.getExternalContext().getResponse();
      throw new FacesException(ContextUtils.localizeMessage("POP.016.0031",
          new Object[] { response }, true));
    }

    return rw;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public BeanInfo getComponentMetadata(FacesContext facesContext, Resource resource) {
    // not supported
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Resource getScriptComponentResource(FacesContext facesContext, Resource resource) {
    // not supported
    throw new UnsupportedOperationException();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public StateManagementStrategy getStateManagementStrategy(FacesContext facesContext, String viewId) {
    // no specific state management strategy
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ViewMetadata getViewMetadata(FacesContext facesContext, String viewId) {
    // Metadata views are built through the application view handler, which leads back through the
    // filter and cache in this class.
    return new CAFViewMetadataImpl(viewId);
  }

  /**
   * Attempt to get the view builder from the cache.
   * 
   * @param viewId
   *          the view id to for which the view builder must be retrieved
   */
  public synchronized ViewBuilder getBuilderFromCache(String viewId)
  {
    if (useCache())
    {
      return m_builders.get(viewId);
    }
    return null;
  }

  /**
   * Attempt to put a view builder in the cache.
   * <p>
   * The builder is only cached if the cache is enabled and the builder is cacheable.
   * 
   * @param viewId
   *          the view id associated to the view builder
   * @param builder
   *          the view builder to cache
   */
  public synchronized void putBuilderIntoCache(String viewId, ViewBuilder builder)
  {
    if (useCache() && builder.isCacheable())
    {
      m_builders.put(viewId, builder);
    }
  }

  /**
   * Remove a view builder from the cache. If no view is cached for the view id, nothing will be done.
   * 
   * @param viewId
   *          the view id for which the view builder should be removed.
   */
  public synchronized void clearBuilderFromCache(String viewId)
  {
    m_builders.remove(viewId);
  }

  /**
   * Clear the cache
   */
  public synchronized void clearBuilderCache()
  {
    m_builders.clear();
  }
  
  /**
   * A boolean indicating if the cache should be used based on the
   * INIT_PARAM_CACHE web.xml context parameter.
   * <p>
   * If this value is null, it will be resolved using the current
   * request FacesContext. If no FacesContext instance is available
   * (most likely because this function happens to be called outside
   * of the FacesServlet execution) and m_useCache is null, function
   * will return false.
   */
  public boolean useCache() {
    if (m_useCache == null) {
      FacesContext ctx = FacesContext.getCurrentInstance();

      if (ctx == null) {
        return false;
      }

      String cache = ctx.getExternalContext().getInitParameter(INIT_PARAM_CACHE);
      m_useCache = "true".equalsIgnoreCase(cache) ? Boolean.TRUE : Boolean.FALSE;
    }

    return m_useCache;
  }
  
  /**
   * Instantiate an XMLViewRoot builder.
   * 
   * @param ctx
   *          the current faces context
   * @param viewId
   *          the view id of the view to process
   */
  public ViewBuilder createBuilder(FacesContext ctx, String viewId) {
    // The builder is the SAX content handler, so it is filled in while parsing. A parse failure
    // discards it before it can reach the cache.
    XMLViewBuilder builder = new XMLViewBuilder(ctx, viewId);

    InputSource src = getInputSource(ctx, viewId);

    try {
      SAXParser parser = getParser(ctx);

      // Use the saxParser instance to parse the XML and get our viewroot
      parser.parse(src, builder);
    } catch (Exception e) {
      Exception cause = e;
      // A SAXException that wraps another exception is unwrapped, so the logged and rethrown error
      // is the underlying cause.
      if (cause instanceof SAXException && ((SAXException) cause).getException() != null) {
        cause = ((SAXException) cause).getException();
      }
      ctx.getExternalContext().log("error loading " + viewId, cause);


      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      } else {
        throw new RuntimeException(cause);
      }

    } finally {
      try {
        // The stream is closed on both success and failure. Errors from close are ignored so they
        // cannot hide the parse result or the parse exception.
        src.getByteStream().close();
      } catch (Exception ignore) {
      }
    }

    return builder;
  }
  
  /**
   * Setup and return the SAX parser.
   * 
   * @param ctx
   *          the current FacesContext
   */
  protected SAXParser getParser(FacesContext ctx) throws ParserConfigurationException, SAXException {
    if (m_parserFactory == null) {
      // The factory is created lazily without synchronization. Two threads may each create one,
      // which only wastes an instance. A new parser is made per call, because SAX parsers are not
      // thread-safe.
      m_parserFactory = SAXParserFactory.newInstance();
      // blank out namespaces for now.
      m_parserFactory.setNamespaceAware(false);
      m_parserFactory.setValidating(false);
    }

    SAXParser parser = m_parserFactory.newSAXParser();

    return parser;
  }
  
  /**
   * Obtain a datastream for the specified viewId
   * <p>
   * The stream encoding is set to DEFAULT_CHARACTER_ENCODING.
   * 
   * @param ctx
   *          the current FacesContext
   * @param viewId
   *          the view id to return the stream for
   * @throws RuntimeException
   *           exception thrown if the view is not found.
   */
  protected InputSource getInputSource(FacesContext ctx, String viewId) {
    InputStream is = ctx.getExternalContext().getResourceAsStream(viewId);

    // A view id with no resource behind it fails here with a localized message naming the view id.
    if (is == null) {
      String message = ContextUtils.localizeMessage(ctx, (String) null, "POP.016.0006", new Object[] { viewId }, true);
      throw new RuntimeException(message);
    }

    InputSource src = new InputSource(is);

    // Set the encoding to support internationalization
    src.setEncoding(DEFAULT_CHARACTER_ENCODING);

    return src;
  }
  
  // View metadata that creates the view through the application view handler
  class CAFViewMetadataImpl extends ViewMetadata {

    private String viewId;

    public CAFViewMetadataImpl(String viewId) {
      this.viewId = viewId;
    }

    @Override
    public String getViewId() {
      return viewId;
    }

    @Override
    public UIViewRoot createMetadataView(FacesContext context) {
      UIViewRoot result = null;

      ViewHandler vh = context.getApplication().getViewHandler();
      result = vh.createView(context, viewId);
      return result;
    } 

  }

}
