package com.talrero.caf.faces.view;

import com.talrero.caf.faces.render.util.URLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Wraps another view handler and builds views for ids matching the INIT_PARAM_FILTER regex; every
 * other id goes to the wrapped handler. Builders are cached per view id when INIT_PARAM_CACHE is
 * "true".
 */
public abstract class BaseViewHandler extends ViewHandlerWrapper
{

  /**
   * Context initialization parameter for setting the view path to be used as a filter for views to be handles by this construct.
   */
  public static final String INIT_PARAM_FILTER = "com.talrero.caf.faces.view.FILTER";

  /**
   * Context initialization parameter specifying if the builder cache should be used.
   */
  public static final String INIT_PARAM_CACHE = "com.talrero.caf.faces.view.CACHE";

  /**
   * Request parameter indicating what view fragment should be rendered
   */
  public static final String VIEW_FRAGMENT = "__vf";

  /**
   * Request parameter indicating the clientid of the view fragment that will be rendered.
   * 
   * @deprecated
   */
  @Deprecated
  public static final String VIEW_FRAGMENT_CLIENT_ID = "__vfid";

  /**
   * Request parameter indicating if we are rendering a POST request as part of an view injection process
   */
  public static final String INJECT_STATE = "__injectstate";

  /**
   * Request parameter indicating that we only want to update the state
   */
  public static final String NO_RENDER = "__norender";

  /**
   * Max number of view handled by the builder map.
   */
  protected final static int MAX_VIEWS = 20;

  /**
   * FilterKey that we store in requestmap
   */
  public static final String FILTER_KEY = "com.talrero.caf.faces.view.FILTER_KEY";

  /**
   * Parent view handler.
   */
  protected ViewHandler m_parent;

  /**
   * Cache of view builders.
   */
  protected Map<String, ViewBuilder> m_builders = new HashMap<String, ViewBuilder>(MAX_VIEWS);

  /**
   * Pattern used to filter view paths.
   */
  protected Pattern m_filter = null;

  /**
   * Use view cache option.
   */
  protected Boolean m_useCache = null;

  /**
   * Create a view handler instance wrapping an existing one.
   * 
   * @param parent the parent view handler
   */
  public BaseViewHandler(ViewHandler parent)
  {
    m_parent = parent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ViewHandler getWrapped()
  {
    return m_parent;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public UIViewRoot createView(FacesContext ctx, String viewId)
  {

    // if the view id doesn't match the filter, delegate to the wrapped view handler
    if (!matchesFilter(ctx, viewId))
    {
      // Views outside the filter are built entirely by the wrapped handler, with no cache lookup.
      return getWrapped().createView(ctx, viewId);
    }

    // try to get ViewBuilder instance from cache via getBuilderFromCache
    ViewBuilder builder = getBuilderFromCache(viewId);

    // if builder is null
    if (builder == null)
    {
      // call createBuilder
      // then put it in cache with putBuilderIntoCache
      builder = createBuilder(ctx, viewId);
      // cache view builder
      putBuilderIntoCache(viewId, builder);
    }

    // build view with builder
    UIViewRoot root = builder.buildView(ctx, viewId);

    // set renderKitId
    root.setRenderKitId(calculateRenderKitId(ctx));
    // set viewId
    root.setViewId(viewId);

    // return built view root
    return root;

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getResourceURL(FacesContext ctx, String path)
  {
    String url = null;

    // A null path skips the shared resource lookup and goes straight to the wrapped handler.
    if (path != null)
    {
      url = URLUtils.createSharedResourceURLforFe(ctx, path);
    }

    // Falls back to the wrapped handler whenever no shared resource URL is produced.
    if (url == null)
    {
      url = getWrapped().getResourceURL(ctx, path);
    }

    return url;
  }

  /**
   * Attempt to get the view builder from the cache.
   * 
   * @param viewId the view id to for which the view builder must be retrieved
   */
  public synchronized ViewBuilder getBuilderFromCache(String viewId)
  {
    // With caching off this always returns null, so a builder is created on every request.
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
   * @param viewId the view id associated to the view builder
   * @param builder the view builder to cache
   */
  public synchronized void putBuilderIntoCache(String viewId, ViewBuilder builder)
  {
    // Builders that report themselves as not cacheable are never stored, even with caching on.
    // MAX_VIEWS only sets the map's initial capacity and does not limit its size.
    if (useCache() && builder.isCacheable())
    {
      m_builders.put(viewId, builder);
    }
  }

  /**
   * Remove a view builder from the cache. If no view is cached for the view id, nothing will be done.
   * 
   * @param viewId the view id for which the view builder should be removed.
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
   * A boolean indicating if the cache should be used based on the INIT_PARAM_CACHE web.xml context parameter.
   * <p>
   * If this value is null, it will be resolved using the current request FacesContext. If no FacesContext instance is available (most likely because this function happens to be called outside of the
   * FacesServlet execution) and m_useCache is null, function will return false.
   */
  public boolean useCache()
  {
    // The setting is read from the context once and then kept. With no FacesContext, false is
    // returned but nothing is stored, so a later call with a context still reads the parameter.
    if (m_useCache == null)
    {
      FacesContext ctx = FacesContext.getCurrentInstance();

      if (ctx == null)
      {
        return false;
      }

      String cache = ctx.getExternalContext().getInitParameter(INIT_PARAM_CACHE);
      // Only "true", in any letter case, turns caching on; a missing or other value turns it off.
      m_useCache = "true".equalsIgnoreCase(cache) ? Boolean.TRUE : Boolean.FALSE;
    }

    return m_useCache;
  }

  /**
   * Create the view builder for the specified view id.
   * 
   * @param ctx the current faces context
   * @param viewId the viewId of the view for which we need a builder
   */
  public abstract ViewBuilder createBuilder(FacesContext ctx, String viewId);

  /**
   * Indicate if a given view should be handled by this view handler.
   * <p>
   * The decision is based on the INIT_PARAM_FILTER parameter defined in the web.xml descriptor. Value specified for this parameter will be treated as a java regular expression which will be used to
   * match view ids.
   * 
   * @param ctx the faces context
   * @param viewId the view id view
   */
  public boolean matchesFilter(FacesContext ctx, String viewId)
  {
    // the result is kept in the request map together with the view id it was computed for;
    // if no filter is defined, the view doesn't match
    Map<String, Object> requestMap = ctx.getExternalContext().getRequestMap();
    Boolean matches = viewId != null && viewId.equals(requestMap.get(FILTER_KEY + ".viewId")) ? (Boolean) requestMap.get(FILTER_KEY) : null;
    // The cached result is only reused when it was computed for the same view id; any other id
    // checked later in the request is matched again.
    if (matches == null)
    {
      Pattern filter = getFilter(ctx);
      // With no filter parameter, nothing matches and every view goes to the wrapped handler. The
      // regex must match the whole view id, not just part of it.
      matches = filter != null && filter.matcher(viewId).matches() ? Boolean.TRUE : Boolean.FALSE;

      requestMap.put(FILTER_KEY, matches);
      requestMap.put(FILTER_KEY + ".viewId", viewId);
    }
    return matches;
  }

  /**
   * Return view path filter defined in the web.xml descriptor.
   * 
   * @param ctx the current faces context
   */
  protected Pattern getFilter(FacesContext ctx)
  {
    // create a pattern using the regex defined in
    // INIT_PARAM_FILTER
    if (m_filter == null)
    {
      String filter = ctx.getExternalContext().getInitParameter(INIT_PARAM_FILTER);

      if (filter != null)
      {
        // An invalid regex throws PatternSyntaxException here. Because m_filter stays null, the
        // same failure repeats on each call.
        m_filter = Pattern.compile(filter);
      }
    }
    return m_filter;
  }

}
