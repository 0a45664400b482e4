package com.talrero.caf.script.servlet;

import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.caf.script.util.JavascriptStripper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Servlet that serves JavaScript resources from the servlet context,
 * optionally localized, stripped of comments and white space and GZIP
 * compressed, with the built responses cached in memory.
 * <p>
 * This is the general-use version of the servlet which other servlets
 * subclass.
 * <p>
 * The following initialization parameters are supported:
 * <ul>
 * <li><code>INIT_CACHE=true/false</code> - When <code>true</code> the
 * response cache is initialized for the version key.</li>
 * <li><code>VERSION_KEY</code> - Name of the system property holding the
 * version; if not set as an init parameter it is read from the context
 * parameters.</li>
 * </ul>
 * <p>
 * The following context parameters are also possible:
 * <ul>
 * <li><code>DEBUG</code> - When <code>true</code> debugging output is
 * written and all uncaught exceptions are re-thrown so that any installed
 * global error handlers can process them; otherwise all errors result in
 * 404 HTTP responses.</li>
 * <li><code>VERSION</code> - Version used when none can be read from the
 * manifest.</li>
 * <li><code>VERSION_KEY</code> - See above.</li>
 * </ul>
 * <p>
 * In addition, the following JVM wide system properties are supported:
 * <ul>
 * <li><code>debug=true</code> - Same as the <code>DEBUG</code> context
 * parameter.</li>
 * <li><code>JavascriptBatchServlet.suppressExpires=true</code> - When set,
 * Cache-Control, Last-Modified and ETag headers will not be returned with
 * full responses, and responses will not be cached.</li>
 * </ul>
 */
public class ScriptServlet extends HttpServlet 
{
    private static final long serialVersionUID = 1L;

    /** Log. */
    private static final Log logger = LogFactory.getLog( ScriptServlet.class );

    // init params

    /** Web.xml context parameter "DEBUG". */
    public static final String CONTEXT_PARAM_DEBUG =          "DEBUG";
    /** Web.xml context parameter "VERSION". */
    public static final String CONTEXT_PARAM_VERSION =        "VERSION";
    /** Web.xml context parameter "VERSION_KEY". */
    public static final String CONTEXT_PARAM_VERSION_KEY =    "VERSION_KEY";
    /** Web.xml init parameter "INIT_CACHE". */
    public static final String INIT_PARAM_INIT_CACHE =          "INIT_CACHE";
    /** Web.xml init parameter "CACHE_ID". */
    public static final String INIT_PARAM_CACHE_ID =          "CACHE_ID";
    
    /** System property "debug". */
    public static final String SYSTEM_PROPERTY_DEBUG =                    "debug";
    /** System property "JavascriptBatchServlet.suppressExpires". */
    public static final String SYSTEM_PROPERTY_SUPPRESS_EXPIRES = "JavascriptBatchServlet.suppressExpires";
    
    // request params

    /** Script argument "l" (locale). */
    public static final String PARAM_LOCALE =     "l";
    /** Script argument "v" (client version). */
    public static final String PARAM_VERSION =    "v";

    // caching

    /** Evil paths regular expression. */
    protected static final Pattern RE_EVIL_PATHS =            Pattern.compile( "\\.\\.|%|/WEB-INF/|/META-INF/", Pattern.CASE_INSENSITIVE );
    /** Resource path regular expression. */
    protected static final Pattern RE_RESOURCES =         Pattern.compile( "/resources/" );
    /** Resource locale extraction regular expression. */
    protected static final Pattern RE_LOCALE =          Pattern.compile( "([a-zA-Z]+)(?:[_-]([a-zA-Z]+))?(?:[_-]([a-zA-Z]+))?" );
    /** Manifest build timestamp extraction regular expression. */
    protected static final Pattern RE_BUILD_TIMESTAMP =       Pattern.compile( "Build-Timestamp: (\\S+)" );
    /** Manifest build version extraction regular expression. */
    protected static final Pattern RE_BUILD_VERSION =         Pattern.compile( "Implementation-Version: (\\S+)" );
    // accept-encoding 
    protected static final Pattern RE_ACCEPT_ENCODING =       Pattern.compile( "([^,;]+)(?:;\\s*q\\s*=\\s*(\\d(?:\\.\\d+)?)\\s*)?,?"  );
    /** JavaScript quoting regular expression. */
    protected static final Pattern RE_JS_QUOTE_LIT =          Pattern.compile( "[\\\\'\"]" );
    /** JavaScript newline quoting regular expression. */
    protected static final Pattern RE_JS_QUOTE_NL =       Pattern.compile( "\\n" );
    /** JavaScript carraige return quoting regular expression. */
    protected static final Pattern RE_JS_QUOTE_CR =       Pattern.compile( "\\r" );
    /** Valid version regular expression. */
    protected static final Pattern RE_VALID_VERSION =         Pattern.compile( "^\\d{1,12}$" );

    /** Five years. */
    protected static final long FIVE_YEARS =
            (1000L *      // milliseconds per second
            60 *          // seconds per minute
            60 *          // minutes per hour
            24 *          // hours per day
            365 *         // days per year
            5);           // years
    /** Cache control header. */
    protected static final String CACHE_CONTROL =             "public, max-age=31536000" /* one year */;

    // fields

    /** When set, Cache-Control, Last-Modified and ETag headers will not be returned, and responses will not be cached. */
    protected boolean m_suppressExpires;
    /** Version system property key. */
    protected String m_versionKey;
    /** Date string for last modified header, actually set to five years in the past. */
    protected String m_lastModified;

    /** Vetted and allowed resource content types. */
    protected Set<String> m_allowedResourceContentTypes;

    // public

    @Override
    public void destroy() {

        // clear vars
        m_suppressExpires = false;
        m_versionKey = null;
        m_lastModified = null;

        super.destroy();
    }

    @Override
    public void init( ServletConfig servletConfig ) throws ServletException {

        super.init( servletConfig );

        ServletContext servletContext = getServletContext();

        // special jvm wide option to not allow caching
        String suppressExpires = System.getProperty( SYSTEM_PROPERTY_SUPPRESS_EXPIRES );
        // Only the exact lowercase string "true" enables suppression; any other value, or an unset
        // property, leaves caching and cache headers on.
        if( "true".equals( suppressExpires ) ) {
            m_suppressExpires = true;
        }

        // determine version key
        m_versionKey = getInitParameter( CONTEXT_PARAM_VERSION_KEY );
        // An empty init parameter counts as unset, so the context parameter is the fallback. Both
        // may be null, in which case ScriptServletCache.init does nothing and every cache lookup
        // for this servlet misses.
        if( (m_versionKey == null) || (m_versionKey.length() < 1) ) {
            m_versionKey = servletContext.getInitParameter( CONTEXT_PARAM_VERSION_KEY );
        }

        // initialize static client cache
        String initCache = getInitParameter( INIT_PARAM_INIT_CACHE );
        // The version is read only when INIT_CACHE is "true"; without it no Data entry is created,
        // so isDebug from the cache is false and get/put are no-ops.
        if( "true".equals( initCache ) ) {

            // get server wide build version (or timestamp)
            String version = getVersion();

            // see if global/servlet level debug flag was set in web.xml
            String debugServlet = servletContext.getInitParameter( CONTEXT_PARAM_DEBUG );

            // see if global system debug flag is set
            String debugSystem = System.getProperty( SYSTEM_PROPERTY_DEBUG );

            // Either source alone turns debug on; neither can turn it off once the other is
            // "true".
            boolean debug = ( "true".equals( debugServlet ) || "true".equals( debugSystem ));

            // initialize the cache
            ScriptServletCache.init( m_versionKey, version, debug );
        }

        // HTTP date format in GMT
        SimpleDateFormat httpTime = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH );
        // The zone has to be set on both the format and its calendar, because setCalendar replaces
        // the calendar, and with it the zone that setTimeZone had placed there.
        httpTime.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        httpTime.setCalendar( new GregorianCalendar( TimeZone.getTimeZone( "GMT" ), Locale.ENGLISH ));

        // set last modified to make browsers issue a request, we'll add our own cache headers
        m_lastModified = httpTime.format( new Date( (System.currentTimeMillis() - FIVE_YEARS) ) );

        // setup allowable request resource content types
        m_allowedResourceContentTypes = new HashSet<String>();
        // static
        m_allowedResourceContentTypes.add( getContentType() );
        // also look up using the servlet container
        m_allowedResourceContentTypes.add( servletContext.getMimeType( getContentTypeTestFileName() ) );
    }

    /**
     * Return the name of a file to look up in order to determine the content
     * type of incoming requests.
     * @return name
     */
    protected String getContentTypeTestFileName() {

        return "test.js";
    }

    @Override
    protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {

        try {

            // get method type
            String method = request.getMethod();

            // only GETs and HEAD allowed
            if( !("GET".equalsIgnoreCase( method ) || "HEAD".equalsIgnoreCase( method )) ) {

                // status code (405) indicating the method is not supported
                response.setStatus( HttpServletResponse.SC_METHOD_NOT_ALLOWED );

                // set allow header to indicate supported methods
                response.setHeader( "Allow", "GET, HEAD" );

                // A 405 response must list the supported methods in Allow.
                return;  // done
            }

            // check last modified and if-none-match
            if( (request.getHeader( "If-Modified-Since" ) != null) ||
                    (request.getHeader( "If-None-Match" ) != null) ) {


                // add cache headers
                addCacheHeaders( request, response );

                // send not modified
                response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );

                return;  // done
            }

            // try path info
            String path = request.getPathInfo();

            // try servlet path
            if( (path == null) || (path.length() < 1) ) {
                // When the servlet is mapped by extension, path info is null and the requested
                // file is the servlet path itself.
                path = request.getServletPath();
            }

            // make sure to watch for directory traversal exploit, and
            // protect directories we don't want the public to access like WEB-INF!
            if( (path == null) || RE_EVIL_PATHS.matcher( path ).find() ) {

                // return file not found 404 error
                response.sendError( HttpServletResponse.SC_NOT_FOUND );

                return;  // done
            }

            // get the specific locale if one was passed
            Locale locale = getLocale( request );

            // get if we should be zipping the output or not
            // and send raw or zipped based on client support
            boolean gzip = supportsGZIP( request );

            // detect if debugging output is desired
            boolean debug = isDebug( request );

            // get the response output buffer to send back to client
            byte[] output = getOutput( path, locale, gzip, debug );

            // set content type
            response.setContentType( getContentType() );
            // set the character encoding
            response.setCharacterEncoding( getCharacterEncoding() );
            // set buffered or zipped content length
            response.setContentLength( output.length );

            // set content encoding header
            if( gzip ) {
                response.setHeader( "Content-Encoding", "gzip" );
            }

            // add cache headers
            if( !m_suppressExpires ) {
                addCacheHeaders( request, response );
            }

            // if HEAD we simply do not want to send output
            if( !"HEAD".equals( method ) ) {

                // set the output either from the cache or compiled
                OutputStream out = response.getOutputStream();

                // write to response
                out.write( output );
                out.flush();
            }
        }
        catch( Throwable e ) {

            // A missing resource is always a plain 404, even in debug mode; only other errors
            // reach handleError.
            if( e instanceof FileNotFoundException ) {
                response.sendError( HttpServletResponse.SC_NOT_FOUND );
            }
            else {
                handleError( request, response, e );
            }
        }
    }

    // protected

    /**
     * Subclasses may choose to override this error handler.
     * @param request request
     * @param response response
     * @param e exception
     * @throws IOException if an I/O error occurs
     * @throws ServletException if a general error occurs
     */
    protected void handleError( HttpServletRequest request, HttpServletResponse response, Throwable e) throws IOException, ServletException {

        // report error
        String query = request.getQueryString();
        // The query string is appended straight after the URI with no "?" separator.
        logger.error( "ScriptServlet error for " + request.getRequestURI() + (query != null ? query : "") );

        // find the root cause as deep at the source as possible
        Throwable root = e;
        // The loop walks to the deepest cause so that the log shows the original failure rather
        // than wrapper exceptions.
        while( root.getCause() != null ) {
            root = root.getCause();
        }
        logger.error( "ScriptServlet error root cause: ", root );

        // by default, always 404...
        // ...but if debugging ON then optionally listen to your global Servlet error handlers
        if( ScriptServletCache.isDebug( m_versionKey ) ) {

            // rethrow to let global handlers do their thing
            if( e instanceof ServletException ) {
                throw (ServletException)e;
            }
            if( e instanceof IOException ) {
                throw (IOException)e;
            }
            if( e instanceof RuntimeException ) {
                throw (RuntimeException)e;
            }
            // Checked throwables that are neither ServletException nor IOException are wrapped to
            // satisfy this method's throws clause.
            throw new ServletException( e );
        }

        // for security reasons, any IO/Servlet errors should be reported as simple not-found 404 errors
        // and especially for folks spying on us looking for files!
        if( !response.isCommitted() ) {
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
        }
    }

    /**
     * Return content type header.
     * @return the MIME type of the body of the body of the response
     */
    protected String getContentType() {

        return "text/javascript";
    }

    /**
     * Return character encoding for output response, also used when
     * creating buffers.
     * @return character encoding
     */
    protected String getCharacterEncoding() {

        return "UTF-8";
    }

    /**
     * Add response cache headers.
     * @param request request
     * @param response response
     */
    protected void addCacheHeaders( HttpServletRequest request, HttpServletResponse response ) {

        // cache headers - HTTP/1.1 clients (specifically, the browser)
        response.setHeader( "Cache-Control", CACHE_CONTROL );
        response.setHeader( "Last-Modified", m_lastModified );
        // cache headers - ETag header used by proxies
        String version = request.getParameter( PARAM_VERSION );
        // Only one to twelve digits are accepted, so a request parameter can never inject quotes
        // or header text into ETag.
        if( (version != null) && RE_VALID_VERSION.matcher( version ).matches() ) {

            // quote it
            response.setHeader( "ETag", "\"" + version + "\"" );
        }
    }

    /**
     * Return the cache key where the buffered response is stored.
     * @param firstfile first filename parameter
     * @param locale locale parameter
     * @param gzip gzip parameter
     * @param debug debug parameter
     * @return cache key
     */
    protected String getResponseCacheKey( String firstfile, Locale locale, boolean gzip, boolean debug ) {

        // The 19 extra characters cover ";", a locale string and the ";gzip;debug" suffixes in the
        // typical case; the builder grows if more is needed.
        StringBuilder sb = new StringBuilder( firstfile.length() + 19 );
        // The locale, gzip and debug flags are all part of the key because each produces different
        // bytes for the same path.
        sb.append( firstfile ).
        append( ";" ).append( locale );
        if( gzip ) {
            sb.append( ";gzip" );
        }
        if( debug ) {
            sb.append( ";debug" );
        }
        return sb.toString();
    }

    /**
     * If this buffered response has been cached send out the buffer cache,
     * otherwise create it making sure to cache it, and then send back to
     * client.
     * @param src source parameter
     * @param locale locale parameter
     * @param gzip gzip parameter
     * @param debug debug parameter
     * @return output
     * @throws IOException if an I/O error occurs
     */
    protected byte[] getOutput( String src, Locale locale, boolean gzip, boolean debug ) throws IOException {

        byte[] output;

        // get the buffered response
        String key = getResponseCacheKey( src, locale, gzip, debug );
        // Concurrent misses for the same key may each build the output; the last put wins, which
        // is harmless because the bytes are identical.
        output = ScriptServletCache.get( m_versionKey, key );

        if( output == null ) {

            // The output is built from the unlocalized path; buildOutput and includeScript resolve
            // the localized resource themselves.
            output = buildOutput( src, locale, gzip, debug );

            // only cache out if we are not blocking all caching
            if( !m_suppressExpires ) {
                ScriptServletCache.put( m_versionKey, key, output );
            }
        }

        return output;
    }

    /**
     * Build the output response.
     * @param src source parameter
     * @param locale locale parameter
     * @param gzip gzip parameter
     * @param debug debug parameter
     * @return output
     * @throws IOException if an I/O error occurs
     */
    protected byte[] buildOutput( String src, Locale locale, boolean gzip, boolean debug ) throws IOException {

        // get the specific resource for this JS
        src = getResourceLocation( src, locale );

        // verify that the requested resource has the correct extension
        // and only allow these content types to be read off the file system
        String mimeType = getServletContext().getMimeType( src );
        if( mimeType == null ) {
            throw new FileNotFoundException( "Cannot find path: " + src );
        }
        if( !m_allowedResourceContentTypes.contains( mimeType ) ) {
            // This is not a FileNotFoundException, so it goes through handleError: a 404 normally,
            // or rethrown in debug mode.
            throw new IllegalArgumentException( "Request path is not the expected content type" );
        }

        // buffered output response (initial size 16K)
        ByteArrayOutputStream output = new ByteArrayOutputStream( 16 * 1024 );
        OutputStream stream = output;

        // potentially open GZIP compression stream around buffered output
        if( gzip ) {
            stream = new GZIPOutputStream( stream );
        }

        // output for response
        Writer writer = new OutputStreamWriter( stream, getCharacterEncoding() );

        // output the entire response
        includeOutput( src, locale, writer, debug );
        writer.flush();

        // close() must come before toByteArray(); for GZIP it writes the trailer, without which
        // the compressed bytes are truncated.
        writer.close();

        byte[] output0 = output.toByteArray();

        return output0;
    }

    /**
     * Include the output for a single JavaScript.
     * @param src source parameter
     * @param locale locale parameter
     * @param output to write
     * @param debug debug parameter
     * @throws IOException if an I/O error occurs
     */
    protected void includeOutput( String src, Locale locale, Writer output, boolean debug ) throws IOException {

        includeScript( src, locale, output, debug );
    }

    /**
     * Output the source of a single JavaScript.
     * @param src source parameter
     * @param locale locale parameter
     * @param output to write
     * @param debug debug parameter
     * @throws IOException if an I/O error occurs
     */
    protected void includeScript( String src, Locale locale, Writer output, boolean debug ) throws IOException {

        // get the specific resource for this JS
        src = getResourceLocation( src, locale );

        // check debug and if so write some js out for verboseness and then the actual script source
        if( debug ) {

            // write a verbose summary of what is being written out
            output.write( "\n\n/* @file " );
            output.write( src );
            output.write( " */\n\n" );

            // write script directly
            Reader script = openScriptFile( src );
            {
                char[] buf = new char[1024];

                // buffer read
                for( int len = script.read( buf ); len != -1; len = script.read( buf ) ) {

                    // write it out
                    output.write( buf, 0, len );
                }
            }
            script.close();
        }

        // else process the JS a bit
        else {

            // process the script stripping out comments and white space as it is read
            Reader script = openScriptFile( src );
            {
                strip( script, output );
                // The trailing newline keeps the next concatenated script from joining onto a
                // stripped final line.
                output.write( "\n" );
            }
            script.close();
        }
    }

    /**
     * Output a JavaScript literal property map of the given Java resource
     * bundle.
     * @param jsName qualified name for JavaScript object to set bundle
     * properties on
     * @param bundleName resource bundle name
     * @param locale resource bundle locale
     * @param output to write
     * @param debug debug parameter
     * @throws IOException if an I/O error occurs
     */
    protected void includeBundle( String jsName, String bundleName, Locale locale, Writer output, boolean debug ) throws IOException {

        // current resource bundle
        ResourceBundle bundle = loadBundle( bundleName, locale );

        // if languages do not match...
        if( (bundle.getLocale() != null) && (bundle.getLocale().getLanguage() != null) && ( bundle.getLocale().getLanguage() != locale.getLanguage() ) ) {

            // ...load the root bundle
            bundle = loadBundle( bundleName, Locale.ROOT );
        }

        if( debug ) {

            // write a verbose summary of what is being included
            output.write( "\n\n/* @bundle " );
            output.write( bundleName );
            output.write( " */\n\n" );
        }

        // output the properties into the requested JS var name
        output.write( jsName );
        output.write( "={\n" );
        {
            boolean first = true;
            Enumeration<String> keys = bundle.getKeys();
            while( keys.hasMoreElements() ) {
                String key = keys.nextElement();

                // does this resource need to be included
                if( !shouldIncludeResource( bundleName, key ) ) {
                    continue;
                }

                if( first ) {
                    first = false;
                }
                else {
                    // A separator is written only between included entries, so no trailing comma
                    // ends up in the object literal even when keys are skipped.
                    output.write( ",\n" );
                }

                String value = bundle.getString( key );

                // quote the property name and value
                output.write( "\"" );
                // Both key and value are escaped so that quotes, backslashes and line breaks
                // cannot end the JavaScript string early.
                output.write( quote( key ) );
                output.write( "\":\"" );
                output.write( quote( value ) );
                output.write( "\"" );
            }
        }
        output.write( "\n};\n" );
    }

    /**
     * Return <code>true</code> if the given bundle (resource) should be
     * included. This base version includes all resources.
     * @param bundleName resource bundle name
     * @param resourceKey resource key
     * @return <code>true</code> if resource should be included
     */
    protected boolean shouldIncludeResource( String bundleName, String resourceKey ) {

        return true;
    }

    /**
     * Return <code>true</code> if the given resource can be found in the
     * servlet context.
     * @param path script path
     * @return <code>true</code> if the given script can be found
     */
    protected boolean scriptExists( String path ) {

        try {
            URL url = getServletContext().getResource( path );
            return (url != null);
        }
        catch( MalformedURLException e ) {

            // A malformed path is treated as a missing file rather than an error.
            return false;
        }
    }

    /**
     * Open a reader on the given script path.
     * @param path script path
     * @return reader for script path
     * @throws FileNotFoundException if resource is not found
     * @throws IOException if an I/O error occurs
     */
    protected Reader openScriptFile( String path ) throws IOException {

        InputStream is = getServletContext().getResourceAsStream( path );

        if( is == null ) {
            throw new FileNotFoundException( "Cannot find path: " + path );
        }

        return new InputStreamReader( is, "UTF-8" );
    }

    /**
     * Return the correct locale for request.
     * @param request request
     * @return locale for request
     */
    protected Locale getLocale( HttpServletRequest request ) {

        // specified by request?
        String localeParam = request.getParameter( PARAM_LOCALE );
        // A missing parameter becomes the empty string, which fails the pattern and yields the
        // root locale with no localization.
        if( localeParam == null ) {
            localeParam = "";
        }

        // get locale components
        String language = "";
        String country = "";
        String variant = "";
        Matcher matcher = RE_LOCALE.matcher( localeParam );
        // The whole parameter must match, for example "de-de-x" becomes de_DE_x. A mismatch such
        // as "1x" falls back to the root locale.
        if( matcher.matches() ) {
            language = (matcher.group( 1 ) != null) ? matcher.group( 1 ).toLowerCase() : "";
            country = (matcher.group( 2 ) != null) ? matcher.group( 2 ).toUpperCase() : "";
            variant = (matcher.group( 3 ) != null) ? matcher.group( 3 ) : "";
        }

        // create locale based on locale string that was passed in
        return new Locale( language, country, variant );
    }

    /**
     * Return the location of a localized resource.
     * @param resource resource parameter
     * @param locale locale
     * @return localized resource path, or the given resource if none exists
     */
    protected String getResourceLocation( String resource, Locale locale ) {

        // only paths containing /resources/ are localized
        // i.e. /resources/help.js -> /resources/help_de_DE.js
        if( !RE_RESOURCES.matcher( resource ).find() ) {

            // otherwise use passed resource
            return resource;
        }

        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        // any language (from global or request scope)
        if( (language != null) && (language.length() > 0) ) {

            // javascript filename
            String ext = "";
            String base = resource;

            // extension directive
            int dot = resource.lastIndexOf( '.' );
            // The last dot is used, so "/resources/a.min.js" with de_DE tries
            // "/resources/a.min_de_DE.js". A dot only in a directory name would split at that
            // directory.
            if( dot != -1 ) {
                base = resource.substring( 0, dot );
                ext = resource.substring( dot );
            }

            // variant
            if( (variant != null) && (variant.length() > 0) ) {
                // A variant without a country produces a double underscore, for example
                // "help_de__x.js".
                String localizedResource = new StringBuffer( base.length() + 16 ).append( base ).
                append( "_" ).append( language ).
                append( "_" ).append( country ).
                append( "_" ).append( variant ).
                append( ext ).
                toString();

                if( scriptExists( localizedResource ) ) {
                    return localizedResource;
                }
            }

            // country
            if( (country != null) && (country.length() > 0) ) {
                String localizedResource = new StringBuffer( base.length() + 16 ).append( base ).
                append( "_" ).append( language ).
                append( "_" ).append( country ).
                append( ext ).
                toString();

                if( scriptExists( localizedResource ) ) {
                    return localizedResource;
                }
            }

            // language
            String localizedResource = new StringBuffer( base.length() + 16 ).append( base ).
            append( "_" ).append( language ).
            append( ext ).
            toString();

            // if it exists
            if( scriptExists( localizedResource ) ) {
                return localizedResource;
            }
        }

        // fall back to default
        return resource;
    }

    /**
     * Return version used to initialize the response cache.
     * @return version
     */
    protected String getVersion() {

        Reader manifest = null;

        try {

            // without a manifest (an unpacked web app) the fall backs below give the version
            URL manifestUrl = getServletContext().getResource( "/META-INF/MANIFEST.MF" );
            if( manifestUrl == null ) {
                throw new FileNotFoundException( "/META-INF/MANIFEST.MF" );
            }
            URLConnection conn = manifestUrl.openConnection();
            manifest = new InputStreamReader( conn.getInputStream(), "UTF-8" );

            StringBuffer buffer = new StringBuffer( 1024 );

            // read into buffer
            char[] buf = new char[1024];
            for( int len = manifest.read( buf ); len != -1; len = manifest.read( buf ) ) {

                buffer.append( buf, 0, len );
            }

            String s = buffer.toString();

            // attempt to extract the build timestamp first
            Matcher buildTimestamp = RE_BUILD_TIMESTAMP.matcher( s );
            // The timestamp is preferred over the implementation version, so rebuilds of the same
            // release still change the version.
            if( buildTimestamp.find() ) {
                return buildTimestamp.group( 1 );
            }

            // attempt to extract the implementation version second
            Matcher buildVersion = RE_BUILD_VERSION.matcher( s );
            if( buildVersion.find() ) {
                return buildVersion.group( 1 );
            }

            // else final attempt at the last modified date of the mainfest file
            long lastModified = conn.getHeaderFieldDate( "Last-Modified", 0L );
            if( lastModified > 0 ) {
                // Formatted as yyMMddHHmmss, for example 2024-03-05 14:07:09 local time gives
                // "240305140709".
                return ScriptServletCache.getVersionDateFormat().format( new Date( lastModified ));
            }
        }
        catch( IOException e ) {
            logger.error( "Error while processing MANIFEST.MF", e);
        }
        finally {

            // cleanup
            if( manifest != null ) {
                try {
                    manifest.close();
                }
                catch( IOException e ) {
                    logger.error( "Error closing MANIFEST.MF", e);
                }
            }
        }

        // try to find the version in the servlet context
        String version = getServletContext().getInitParameter( CONTEXT_PARAM_VERSION );
        if( (version != null) && (version.length() > 0) ) {

            return version;
        }

        // try to find the portal.build in the system property
        String portalBuild = System.getProperty( "portal.build" );
        if( (portalBuild != null) && (portalBuild.length() > 0) ) {

            return portalBuild;
        }

        // use the current timestamp as a last resort
        return String.valueOf( System.currentTimeMillis() );
    }

    /**
     * Does the client support GZIP?
     * @param request request
     * @return <code>true</code> if GZIP encoding is supported
     */
    protected boolean supportsGZIP( HttpServletRequest request ) {

        String codings = request.getHeader( "Accept-Encoding" );

        if( codings == null) {
            return false;
        }

        // Each find consumes one list item and its optional q value. For example "gzip;q=0, br"
        // yields ("gzip", "0") and then (" br", null).
        Matcher matcher = RE_ACCEPT_ENCODING.matcher( codings );

        while( matcher.find() ) {

            String coding = matcher.group( 1 ).trim();
            String quality = matcher.group( 2 );

            // The coding name is compared case-sensitively, and q=0 means explicitly refused. A q
            // value that fails the pattern is ignored and treated as absent.
            if( "gzip".equals( coding ) && (quality == null || quality.length() < 1 ||Float.parseFloat( quality ) > 0) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return <code>true</code> if debugging output is desired for this
     * request.
     * @param request request
     * @return <code>true</code> if debugging output is desired
     */
    protected boolean isDebug( HttpServletRequest request ) {

        // Any "debug" parameter, even empty, enables unstripped output for that request only;
        // debug output is cached under a separate key.
        return (ScriptServletCache.isDebug( m_versionKey ) || (request.getParameter( "debug" ) != null));
    }

    /**
     * Strip comments and white space to save bandwidth.
     * @param in script input stream
     * @param out script output stream
     * @throws IOException if an I/O error occurs
     */
    protected void strip( Reader in, Writer out ) throws IOException {

        JavascriptStripper.stripper().strip( in, out );
    }

    /**
     * Return the resource bundle for the given bundle name and locale.
     * @param bundleName resource bundle name
     * @param locale locale
     * @return resource bundle for the given parameters
     */
    protected ResourceBundle loadBundle( String bundleName, Locale locale ) {

        return wmResourceBundleLoader.getBundle( bundleName, locale, Thread.currentThread().getContextClassLoader() );
    }

    /**
     * Quotes the given string.
     * @param s string to quotes
     * @return quoted string
     */
    protected String quote( String s ) {
        if( (s == null) || (s.length() < 1 )) {
            return "";
        }

        // quote
        s = RE_JS_QUOTE_LIT.matcher( s ).replaceAll( "\\\\$0" );
        s = RE_JS_QUOTE_NL.matcher( s ).replaceAll( "\\\\n" );
        s = RE_JS_QUOTE_CR.matcher( s ).replaceAll( "\\\\r" );

        // return the quoted string
        return s;
    }

    /**
     * String to list.
     * @param s string
     * @return list
     */
    protected List<String> stringToList( String s ) {
        if( (s == null) || (s.length() < 1 )) {
            return new ArrayList<String>( 0 );
        }

        // Commas and all white space separate items, and empty tokens are dropped, so "a,, b"
        // gives [a, b].
        StringTokenizer tokenizer = new StringTokenizer( s, " \t\r\n," );

        List<String> list = new ArrayList<String>( tokenizer.countTokens() );

        // get values
        while( tokenizer.hasMoreTokens() ) {

            String token = tokenizer.nextToken();

            list.add( token );
        }

        return list;
    }

    /**
     * String to map.
     * <p>
     * <code>"token key=value key2=ptb"</code>
     * <p>
     * becomes (as an insertion ordered map)
     * <p>
     * <pre>
     * {
     *    "token":"",
     *    "key":"value"
     *    "key2":"ptb"
     * }
     * </pre>
     * @param s string
     * @return map
     */
    protected Map<String, String> stringToMap( String s ) {
        if( (s == null) || (s.length() < 1 )) {
            return new LinkedHashMap<String, String>( 0 );
        }

        StringTokenizer tokenizer = new StringTokenizer( s, " \t\r\n," );

        Map<String, String> map = new LinkedHashMap<String, String>( tokenizer.countTokens() );

        // get values
        while( tokenizer.hasMoreTokens() ) {

            String entry = tokenizer.nextToken();

            String key = entry;
            String value = "";
            // Only the first "=" splits; "k=a=b" maps k to "a=b". A duplicate key keeps its first
            // position with the last value.
            int eq = entry.indexOf( '=' );

            // key=value
            if( eq != -1 ) {

                key = entry.substring( 0, eq ).trim();
                value = entry.substring( eq + 1 ).trim();
            }

            // store as key?
            map.put( key, value );
        }

        return map;
    }

    /**
     * Dumps file headers to sysout.
     * @param conn url connection
     */
    protected void dumpFileHeaders( URLConnection conn ) {

        System.out.println( "/////////////////////// headers ///////////////////////" );

        // At most 100 headers are printed; the loop stops at the first null or empty key. In
        // URLConnection index 0 is often the status line, which has a null key, so the loop can
        // stop at once.
        for( int i = 0; i < 100; ++i ) {

            String field = conn.getHeaderFieldKey( i );
            if( (field == null) || (field.length() < 1) ) {
                break;
            }

            System.out.println( field + "=" + conn.getHeaderField( field ) );
        }

        System.out.println( conn.getHeaderFields() );

        System.out.println( "/////////////////////// headers ///////////////////////" );
    }
}
