package com.talrero.caf.faces.servlet;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.rtl.encode.RegexpEncoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Implementation of <b>Filter</b> to perform gzip compression.  This filter
 * will look at the declaring <i>includeContentTypes</i> initialization parameter
 * and only perform gzip compression for the resource with the declared mime
 * type.
 * </p>
 */
public class GZIPFilter implements Filter {

    /**
     * The actual Jetty filter - if it should be used.
     */
    private Filter jetty7GzipFilter = null;

    /**
     * List of <code>Pattern</code> objects containing
     * the content types that should be compressed.  If this
     * parameter is not found, a default set will be used.
     */
    protected List<Pattern> fIncludeContentTypes = null;

    /**
     * This is read once at class load from a system property. Any value other than "true"
     * (case-insensitive) turns compression off for every instance.
     */
    public static final Boolean COMPRESS = Boolean
          .valueOf(System.getProperty("mws.http.response.compress", "true"));

    /**
     * <p>
     * Initializes the filter.  If the Jetty GzipFilter is available, it is
     * created and initialized here and does all processing.
     * </p>
     *
     * @param filterConfig {@link FilterConfig} for configuring
     *  this <code>Filter</code>
     *
     * @throws ServletException thrown if the initialization process
     *   encounters a problem.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void init(final FilterConfig filterConfig) throws ServletException
    {
        // Use the Jetty GzipFilter if it is present

        Class gzipFilterClass = null;
        
        // The class is looked up through the thread context class loader. ObjectUtil's previous
        // loader is restored in finally, even when the lookup fails.
        ClassLoader previousClassLoader = ObjectUtil.getClassLoader();

        try {
            ObjectUtil.setClassLoader(Thread.currentThread().getContextClassLoader());
            gzipFilterClass = ObjectUtil.getClass("org.eclipse.jetty.servlets.GzipFilter");
        } catch (ClassNotFoundException cnfe) {
            // nothing - gzipFilterClass is already null
        } finally {
            ObjectUtil.setClassLoader(previousClassLoader);
        }
        
        // When the Jetty filter is present it handles all requests, and the content type list
        // below is never built.
        if ((gzipFilterClass != null)
            &&  Filter.class.isAssignableFrom(gzipFilterClass)) {
            try {
                jetty7GzipFilter = (Filter) gzipFilterClass.newInstance();
            } catch (Exception e) {
                throw new ServletException("Unable to create the jetty GzipFilter object", e);
            }
            // The delegate is initialized with the same config, so these filter parameters apply
            // to it.
            jetty7GzipFilter.init(filterConfig);
        }
        
        // Now for the normal case ...
        
        if (jetty7GzipFilter == null) {
            String includeParam = filterConfig.getInitParameter("includeContentTypes");
            if (!StringTools.isEmpty(includeParam)) {
                List<?> listFromCsv = StringTools.getListFromCsv(includeParam);
                if (null != listFromCsv) {
                    fIncludeContentTypes = new ArrayList<Pattern>();
                    // A bare "*" anywhere in the list makes the other terms irrelevant, so only
                    // the match-all pattern is kept.
                    if (listFromCsv.contains("*")) {
                        // Just compress everything
                        fIncludeContentTypes.add(buildPatternForTerm("*"));
                    } else {
      
                        for (Object object : listFromCsv ) {
                            Pattern pattern = buildPatternForTerm((String)object);
                            if (null != pattern) {
                                fIncludeContentTypes.add(pattern);
                            }
                        }
                    }
                }
            }
            else {
                // These defaults apply when the parameter is absent or empty.
                fIncludeContentTypes = new ArrayList<Pattern>();
                fIncludeContentTypes.add(buildPatternForTerm("text/*"));
                fIncludeContentTypes.add(buildPatternForTerm("application/x-javascript"));
                fIncludeContentTypes.add(buildPatternForTerm("application/xml"));
            }
        }
    }

    /**
     * <p>
     * Method called by the servlet container when this <code>Filter</code> is
     * being taken out of service.
     * </p>
     */
    public void destroy()
    {
    }

    /**
     * Check if there is any chance that the response will be compressed,
     * and if not, forward the request along.  If compression is possible,
     * create an instance of {@link GZIPResponseWrapper} and allow
     * the request to continue.
     *
     * @param request the {@link ServletRequest} object.
     * @param response the {@link ServletResponse} object.
     * @param chain the {@link FilterChain}
     *
     * @throws IOException if an error occurs while the request is in progress
     * @throws ServletException if an error occurs while the request is in progress
     */
    public void doFilter(final ServletRequest request,
                         final ServletResponse response,
                         final FilterChain chain)
    throws IOException, ServletException
    {
        if (!COMPRESS) {
            chain.doFilter(request,response);
        } else if (jetty7GzipFilter != null) {
            jetty7GzipFilter.doFilter(request, response, chain);
        } else if (request instanceof HttpServletRequest) {
            HttpServletRequest req = (HttpServletRequest)request;
            HttpServletResponse res = (HttpServletResponse)response;
          // The encoding is set before the chain so that later parameter parsing decodes UTF-8.
          // The response encoding also sets the charset of the wrapper's writer.
          req.setCharacterEncoding("UTF-8");
          res.setCharacterEncoding("UTF-8");
            String ae = req.getHeader("accept-encoding");
            // This is a plain substring test: any header containing "gzip" qualifies.
            if (ae != null && ae.indexOf("gzip") != -1) {
                GZIPResponseWrapper wrappedResponse = new GZIPResponseWrapper(res, fIncludeContentTypes);
                chain.doFilter(request, wrappedResponse);
                // Closing writes out the remaining compressed data, so this must run after the
                // chain returns.
                wrappedResponse.finishResponse();
                return;
            }
            chain.doFilter(request, response);
        }

    }

    /**
     * Produces a {@link Pattern} instance for the given string term, where
     * <code>*</code> matches any sequence of characters.
     *
     * @param term the source term.
     *
     * @return the {@link Pattern} representing <code>term</code>.
     */
    protected Pattern buildPatternForTerm(final String term) {

        StringBuffer regexBuffer = new StringBuffer();
        regexBuffer.append("^");
        List<?> fragments = StringTools.getDelimitedList(term, "*", true);
        
        for (Iterator<?> fragmentIterator = fragments.iterator(); fragmentIterator.hasNext();) {
            String temp = (String) fragmentIterator.next();
            if ("*".equals(temp)) {
                regexBuffer.append(".*");
            }
            else {
                regexBuffer.append(RegexpEncoder.encoder().encode(temp));
            }
        }

        regexBuffer.append("$");

        return Pattern.compile(regexBuffer.toString());

    }

}
