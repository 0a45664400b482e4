package com.talrero.caf.faces.render.util;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.rtl.encode.URLEncoder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * URL helpers for renderers: shared resource URLs, image URLs, render URLs and URI component
 * encoding. Environments other than plain servlets (portlets) plug in through
 * {@link #registerURLFactory(IURLFactory, boolean)}.
 */
public class URLUtils
{
    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    /**
     * Name of the web application that serves the shared resources, when a renderer names none.
     */
    public static final String DEFAULT_SHARED_BASE = "wm_cafshared";

    /**
     * Prefix of the resource paths that a skin may replace.
     */
    protected static final String SKIN_IMAGES = "/skin/images/";

    /**
     * Characters that encodeURIComponent leaves as they are.
     */
    private static final String UNRESERVED = "-_.!~*'()";

    //-------------------------------------------------------------------------
    // URL factories
    //-------------------------------------------------------------------------

    /**
     * Builds URLs for one kind of environment (servlet, portlet...).
     */
    public static interface IURLFactory
    {
        /**
         * @return true when this factory builds render URLs for the given context
         */
        public boolean canHandle(FacesContext context);

        /**
         * @return a render URL to the current view
         */
        public IURL createRenderURL(FacesContext context);

        /**
         * @return true when the current request is a render (not an action) request
         */
        public boolean isRenderRequest(FacesContext context);

        /**
         * @return true when this factory makes encoders for the given delegate
         */
        public boolean canCreateURLEncoder(Object encoderDelegate);

        /**
         * @return an encoder for shared resource URLs
         */
        public ISharedResourceURLEncoder createURLEncoder(String frontEndUrl, String sharedContextPath,
            Object encoderDelegate);

        /**
         * @return the scheme, host and port of the front end, or null if unknown
         */
        public String getFrontEndURL(Object delegate);
    }

    /**
     * Encodes the URLs of shared resources through a delegate (a response object).
     */
    public static interface ISharedResourceURLEncoder
    {
        /**
         * @return the encoded URL of the given path under the shared context
         */
        public String encodeResourceURL(Object delegate, String path);

        /**
         * @return the locale of the response of the delegate
         */
        public Locale getResponseLocale(Object delegate);
    }

    /**
     * Base of the shared resource URL encoders: knows the shared context path.
     */
    public static abstract class BaseResourceURLEncoder implements ISharedResourceURLEncoder
    {
        /**
         * Kept for getRelativeURL; a null value means paths are returned as they are.
         */
        protected String m_sharedContextPath;

        public BaseResourceURLEncoder(String frontEndURL, String sharedContextPath)
        {
            m_sharedContextPath = sharedContextPath;
        }

        /**
         * @return the path under the shared context, relative to the server root
         */
        public String getRelativeURL(String path)
        {
            // No '/' is inserted between the context path and the path, so the path must start
            // with one: "/wm_cafshared" + "/a.png" gives "/wm_cafshared/a.png".
            if (m_sharedContextPath == null)
            {
                return path;
            }
            return m_sharedContextPath + path;
        }
    }

    /**
     * Encoder for servlet responses (or any other delegate: the URL is then left unencoded).
     */
    protected static class ServletResponseURLEncoder extends BaseResourceURLEncoder
    {
        public ServletResponseURLEncoder(String frontEndURL, String sharedContextPath)
        {
            super(frontEndURL, sharedContextPath);
        }

        public String encodeResourceURL(Object delegate, String path)
        {
            // A FacesContext is unwrapped to its response so that session rewriting still applies.
            if (delegate instanceof FacesContext)
            {
                delegate = ((FacesContext) delegate).getExternalContext().getResponse();
            }
            String url = getRelativeURL(path);
            // Any other delegate gets the relative URL without session encoding.
            if (delegate instanceof HttpServletResponse)
            {
                return ((HttpServletResponse) delegate).encodeURL(url);
            }
            return url;
        }

        public Locale getResponseLocale(Object delegate)
        {
            if (delegate instanceof FacesContext)
            {
                return ContextUtils.getResponseLocale((FacesContext) delegate);
            }
            if (delegate instanceof ServletResponse)
            {
                return ((ServletResponse) delegate).getLocale();
            }
            // Used when the delegate carries no response locale of its own.
            return Locale.getDefault();
        }
    }

    /**
     * The factory for plain servlet requests; it is asked last.
     */
    protected static class ServletURLFactory implements IURLFactory
    {
        /**
         * Accepts every context, which is why this factory must stay last: any factory behind it
         * would never be asked.
         */
        public boolean canHandle(FacesContext context)
        {
            return true;
        }

        public IURL createRenderURL(FacesContext context)
        {
            String viewId = context.getViewRoot().getViewId();
            String url = context.getApplication().getViewHandler().getActionURL(context, viewId);
            // The view handler maps the view id to a URL; the external context then adds session
            // rewriting.
            return new NonPortletURL(context.getExternalContext().encodeActionURL(url));
        }

        public boolean isRenderRequest(FacesContext context)
        {
            Object request = context.getExternalContext().getRequest();
            // Only an HTTP GET counts as a render request; a POST or a non-HTTP request does not.
            return (request instanceof HttpServletRequest)
                && "GET".equalsIgnoreCase(((HttpServletRequest) request).getMethod());
        }

        public boolean canCreateURLEncoder(Object encoderDelegate)
        {
            return true;
        }

        public ISharedResourceURLEncoder createURLEncoder(String frontEndUrl, String sharedContextPath,
            Object encoderDelegate)
        {
            return new ServletResponseURLEncoder(frontEndUrl, sharedContextPath);
        }

        public String getFrontEndURL(Object delegate)
        {
            if (delegate instanceof FacesContext)
            {
                delegate = ((FacesContext) delegate).getExternalContext().getRequest();
            }
            // Returning null lets getFrontEndURL move on to the next factory.
            if (!(delegate instanceof ServletRequest))
            {
                return null;
            }
            ServletRequest request = (ServletRequest) delegate;
            StringBuilder url = new StringBuilder(64).append(request.getScheme()).append("://")
                .append(request.getServerName());
            int port = request.getServerPort();
            if (port > 0 && port != 80 && port != 443)
            {
                url.append(':').append(port);
            }
            return url.toString();
        }
    }

    /**
     * Registered factories, asked in order; the servlet factory stays last.
     */
    private static final List<IURLFactory> s_factories = new ArrayList<IURLFactory>();

    static
    {
        // Placed before any registration so that registerURLFactory can always insert at size() -
        // 1.
        s_factories.add(new ServletURLFactory());
    }

    /**
     * Registers a URL factory.
     *
     * @param factory the factory
     * @param first true to ask it before the factories registered so far, false to ask it just
     *        before the servlet factory
     */
    protected static void registerURLFactory(IURLFactory factory, boolean first)
    {
        synchronized (s_factories)
        {
            if (first)
            {
                s_factories.add(0, factory);
            }
            else
            {
                // size() - 1 inserts just ahead of the servlet factory, keeping it last.
                s_factories.add(s_factories.size() - 1, factory);
            }
        }
    }

    private static IURLFactory[] getFactories()
    {
        synchronized (s_factories)
        {
            // Callers iterate over this copy outside the lock, so a concurrent registration cannot
            // disturb the loop.
            return s_factories.toArray(new IURLFactory[s_factories.size()]);
        }
    }

    private static IURLFactory getFactory(FacesContext context)
    {
        // The servlet factory is always in the list and accepts every context, so this loop always
        // returns before reaching null.
        for (IURLFactory factory : getFactories())
        {
            if (factory.canHandle(context))
            {
                return factory;
            }
        }
        return null;
    }

    //-------------------------------------------------------------------------
    // Render URLs
    //-------------------------------------------------------------------------

    /**
     * @return a render URL to the current view
     */
    public static IURL createRenderURL(FacesContext context)
    {
        return getFactory(context).createRenderURL(context);
    }

    /**
     * @return true when the current request renders the view (a GET, or a portlet render request)
     */
    public static boolean isRenderRequest(FacesContext context)
    {
        return getFactory(context).isRenderRequest(context);
    }

    /**
     * @return the scheme, host and port of the front end of the given request or context
     */
    public static String getFrontEndURL(Object delegate)
    {
        // The first non-null answer wins, so an earlier factory can override the servlet request's
        // own host.
        for (IURLFactory factory : getFactories())
        {
            String fe = factory.getFrontEndURL(delegate);
            if (fe != null)
            {
                return fe;
            }
        }
        return null;
    }

    //-------------------------------------------------------------------------
    // Shared resources
    //-------------------------------------------------------------------------

    /**
     * @return the context path of the web application serving the shared resources
     */
    public static String getSharedContextPath(FacesContext context)
    {
        return getSharedContextPath(context, null);
    }

    protected static String getSharedContextPath(FacesContext context, String base)
    {
        // The context is not consulted here; null or "" gives "/wm_cafshared", and "app" gives
        // "/app".
        if (base == null || base.length() == 0)
        {
            base = DEFAULT_SHARED_BASE;
        }
        return base.startsWith("/") ? base : "/" + base;
    }

    /**
     * @return an encoder for shared resource URLs working through the given delegate
     */
    public static ISharedResourceURLEncoder createSharedResourceURLEncoder(String frontEndUrl,
        String sharedContextPath, Object encoderDelegate)
    {
        for (IURLFactory factory : getFactories())
        {
            // The servlet factory accepts any delegate, so null is never returned while it is
            // last.
            if (factory.canCreateURLEncoder(encoderDelegate))
            {
                return factory.createURLEncoder(frontEndUrl, sharedContextPath, encoderDelegate);
            }
        }
        return null;
    }

    /**
     * @return the encoded URL of a resource of the shared web application
     */
    public static String createSharedResourceURL(FacesContext context, String path)
    {
        return createSharedResourceURL(context, null, path);
    }

    /**
     * @param base the name of the web application serving the resource (default: the shared one)
     * @return the encoded URL of the resource
     */
    public static String createSharedResourceURL(FacesContext context, String base, String path)
    {
        if (path == null)
        {
            return null;
        }
        // With a null base, "img/a.png" and "/img/a.png" both give "/wm_cafshared/img/a.png".
        String url = getSharedContextPath(context, base) + (path.startsWith("/") ? path : "/" + path);
        return context.getExternalContext().encodeResourceURL(url);
    }

    /**
     * @return the absolute (front-end) URL of a path under the shared context, or null when the
     *         path is not a shared resource
     */
    public static String createSharedResourceURLforFe(FacesContext context, String path)
    {
        String shared = getSharedContextPath(context);
        // The trailing '/' keeps "/wm_cafsharedX/a.png" from counting as shared.
        if (path == null || !path.startsWith(shared + "/"))
        {
            return null;
        }
        String fe = getFrontEndURL(context);
        String url = context.getExternalContext().encodeResourceURL(path);
        // With no front end known, the result stays relative to the server root.
        return (fe != null) ? fe + url : url;
    }

    /**
     * Appends the application version ("v") to a local URL, so cached copies change with it.
     */
    public static String addAppVersionToUrl(FacesContext context, String url)
    {
        String version = ContextUtils.getAppVersion(context);
        if (version == null || url == null)
        {
            return url;
        }
        // The extra 3 covers the separator and "v=". With version "1.2": "/a.js" becomes
        // "/a.js?v=1.2" and "/a.js?x=1" becomes "/a.js?x=1&v=1.2".
        return new StringBuilder(url.length() + version.length() + 3).append(url)
            .append(url.indexOf('?') != -1 ? '&' : '?').append("v=")
            .append(encodeURIComponent(version)).toString();
    }

    //-------------------------------------------------------------------------
    // Images
    //-------------------------------------------------------------------------

    /**
     * @return true when the skin supplies its own image of the given name
     */
    public static boolean isImageSkinned(FacesContext context, String name)
    {
        if (name == null)
        {
            return false;
        }
        String path = SKIN_IMAGES + name;
        String url = context.getApplication().getViewHandler().getResourceURL(context, path);
        // An unskinned image keeps the requested path at the end of its URL; a skin that supplies
        // the image rewrites it to a different path.
        return url != null && !url.endsWith(path);
    }

    /**
     * Encodes an image URL: a server-relative path goes through the view handler (which resolves
     * skinned images) and the external context; other URLs stay as they are.
     */
    public static String encodeImageURL(FacesContext context, String url)
    {
        // Absolute URLs and paths relative to the page are passed through without any encoding.
        if (url == null || !url.startsWith("/"))
        {
            return url;
        }
        ViewHandler viewHandler = context.getApplication().getViewHandler();
        return context.getExternalContext().encodeResourceURL(viewHandler.getResourceURL(context, url));
    }

    /**
     * @return true for a non-empty URL that has no scheme, or one that cannot run script
     *         (javascript:, vbscript:, data: and the like are refused)
     */
    public static boolean isSafeURLScheme(String url)
    {
        if (url == null)
        {
            return false;
        }
        // Trimming makes " javascript:..." be judged by its scheme.
        String s = url.trim();
        if (s.length() == 0)
        {
            return false;
        }
        int colon = s.indexOf(':');
        if (colon == -1)
        {
            return true;
        }
        // A ':' after the first '/', '?' or '#' belongs to the path, not to a scheme
        for (int i = 0; i < colon; i++)
        {
            char c = s.charAt(i);
            if (c == '/' || c == '?' || c == '#')
            {
                return true;
            }
        }
        // Locale.ENGLISH keeps "FILE" lowercasing to "file"; under a Turkish default locale the
        // 'I' would become a dotless i and the match would fail.
        String scheme = s.substring(0, colon).toLowerCase(Locale.ENGLISH);
        return "http".equals(scheme) || "https".equals(scheme) || "ftp".equals(scheme)
            || "mailto".equals(scheme) || "file".equals(scheme);
    }

    //-------------------------------------------------------------------------
    // Parameters
    //-------------------------------------------------------------------------

    /**
     * Appends parameters to a URL. Array values give one parameter per element; other values are
     * written with toString(); null values are left out.
     */
    public static String appendURLParameters(String url, Map<String, ?> parameters)
    {
        if (parameters == null || parameters.isEmpty())
        {
            return url;
        }
        // A null URL is treated as empty, so {a=1} gives "?a=1"; with no parameters the null is
        // returned.
        StringBuilder b = new StringBuilder(url != null ? url : "");
        // Chosen once from the incoming URL; after the first parameter it is always '&'.
        char amp = (b.indexOf("?") != -1) ? '&' : '?';
        for (Map.Entry<String, ?> entry : parameters.entrySet())
        {
            Object value = entry.getValue();
            if (value == null)
            {
                continue;
            }
            String name = encodeURIComponent(entry.getKey());
            // Each array element becomes its own parameter: {a=["1", null, "2"]} on "/p" gives
            // "/p?a=1&a=2".
            Object[] values = (value instanceof Object[]) ? (Object[]) value : new Object[] { value };
            for (Object v : values)
            {
                if (v == null)
                {
                    continue;
                }
                b.append(amp).append(name).append('=').append(encodeURIComponent(v.toString()));
                amp = '&';
            }
        }
        return b.toString();
    }

    /**
     * Encodes a URI component like JavaScript's encodeURIComponent (UTF-8).
     */
    public static String encodeURIComponent(String s)
    {
        if (s == null)
        {
            return null;
        }
        // Created only at the first character that needs escaping; until then the input is
        // returned unchanged.
        StringBuilder b = null;
        for (int i = 0, len = s.length(); i < len; i++)
        {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || UNRESERVED.indexOf(c) != -1)
            {
                if (b != null)
                {
                    b.append(c);
                }
                continue;
            }
            if (b == null)
            {
                b = new StringBuilder(len + 16).append(s, 0, i);
            }
            int end = i + 1;
            // A surrogate pair is encoded as one code point: U+1F600 becomes "%F0%9F%98%80". A
            // lone surrogate is encoded on its own, and UTF-8 encoding turns it into '?' ("%3F").
            if (Character.isHighSurrogate(c) && end < len && Character.isLowSurrogate(s.charAt(end)))
            {
                end++;
            }
            for (byte x : s.substring(i, end).getBytes(StandardCharsets.UTF_8))
            {
                // The mask also handles negative bytes: the byte 0xC3 is -61, and (-61 >> 4) & 0xF
                // is 0xC. So "é" gives "%C3%A9" and a space gives "%20".
                b.append('%').append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
            }
            // Moves past the second half of a surrogate pair; the loop then adds one more.
            i = end - 1;
        }
        return (b != null) ? b.toString() : s;
    }

    /**
     * Decodes a URI component: %XX escapes (UTF-8) and '+' as a space.
     */
    public static String decodeURIComponent(String s)
    {
        return (s != null) ? URLEncoder.encoder().decode(s) : null;
    }
}
