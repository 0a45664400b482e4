package com.talrero.rtl.markup.html.parser;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.zallador.g11n.util.wmResourceBundleLoader;
import com.talrero.caf.common.io.LimitedInputStream;
import com.talrero.caf.common.net.BaseURI;
import com.talrero.rtl.markup.html.filter.MetaCharsetFilter;
import com.talrero.rtl.markup.html.filter.MetaLangFilter;
import com.talrero.rtl.markup.html.filter.MetaRefreshFilter;
import com.talrero.rtl.markup.xml.parser.NoOpHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This SAX input source provides several helpful bootstrapping
 * features.
 */
public class HTMLInputSource extends InputSource {
    
    //
    //    
    //  CLASS MEMBERS
    //    
    //
    
    
    /**
     * Accept-Content. (nonstandard)
     */
    protected static final String ACCEPT_CONTENT = "Accept-Content";
    
    /**
     * Accept-Language.
     */
    protected static final String ACCEPT_LANGUAGE = "Accept-Language";
    
    /**
     * Accept-Charset.
     */
    protected static final String ACCEPT_CHARSET = "Accept-Charset";
    
    /**
     * charset=.
     */
    protected static final String CONTENT_CHARSET = "charset=";
    
    /**
     * The default Accept-Charset.
     */
    protected static final String DEFAULT_ACCEPT_CHARSET = "utf-8";
    
    /**
     * The default content charset.
     */
    protected static final String DEFAULT_CONTENT_CHARSET = "iso-8859-1";
    
    /**
     * The preprocessor length.
     */
    protected static final int PREPROCESS_LENGTH = 2048;
    
    /**
     * The redirect loop count.
     */
    protected static final int REDIRECT_LOOP = 4;

    
    
    //
    //    
    //  INSTANCE-LEVEL MEMBERS
    //    
    //
    
    
    
    /**
     * The public ID of the resource
     */
    protected String m_publicId = null;
    
    /**
     * The system ID of the resource
     */
    protected String m_systemId = null;
    
    /**
     * The encoding of the byte stream, if known.
     */
    protected String m_encoding = null;

    /**
     * The stream of bytes associated with this source, or null if not known.
     */
    protected InputStream m_byteStream = null;

    /**
     * The stream of characters associated with this source, or null if not known.
     */
    protected Reader m_characterStream = null;

    /**
     * Whether to allow filesystem access.
     */
    protected boolean m_allowFilesystemAccess = false;

    /**
     * The locale for the Accept-Language header.
     */
    protected Locale m_locale = null;

    /**
     * An optional authenticator.
     */
    protected IAuthenticator m_authenticator = null;

    
    
    //
    //    
    //  OBJECT LIFECYCLE
    //    
    //

    /**
     * Empty constructor.
     */
    public HTMLInputSource() {
    }


    /**
     * Create an input source with the system ID set.
     * 
     * @param systemId the system ID.
     */
    public HTMLInputSource(String systemId) {
        // Only records the identifier; nothing is opened until the byte stream is requested.
        setSystemId(systemId);
    }
    

    
    //
    //    
    //  INPUT SOURCE 
    //    
    //

    /**
     * Set the public identifier for this input source.
     *
     * @param publicId The public identifier as a string.
     */
    public void setPublicId(String publicId) {
        m_publicId = publicId;
    }


    /**
     * Get the public identifier for this input source.
     *
     * @return The public identifier, or null if none was supplied.
     */
    public String getPublicId() {
        return m_publicId;
    }


    /**
     * Set the system identifier for this input source.
     *
     * <p>The system id is always a URL, not a filesystem path; if you
     * have a filesystem path, you must explicitly convert it to a file 
     * scheme URL using java.io.File.toURL().  
     * In order to read the document, it must be opened using this string.</p>
     *
     * <p>If the system ID is a URL that has been parsed correctly according
     * to the URI syntax, then the scheme component will satisfy:</p>
     * <pre>
     * scheme      = alpha *( alpha | digit | "+" | "-" | "." )
     * </pre>
     * <p>(ignoring case, i.e. "HTTP" is equivalent to "http"). However,
     * applications must be prepared to attempt to resolve and open any 
     * system ID, whether or not its scheme is known.</p>
     *
     * @param systemId The system identifier as a string.
     */
    public void setSystemId(String systemId) {
        m_systemId = systemId;
    }

    /**
     * Get the system identifier for this input source.
     *
     * <p>If the system ID is a URL that has been parsed correctly according
     * to the URI syntax, then the scheme component will satisfy:</p>
     * <pre>
     * scheme      = alpha *( alpha | digit | "+" | "-" | "." )
     * </pre>
     * <p>(ignoring case, i.e. "HTTP" is equivalent to "http"). However,
     * applications must be prepared to attempt to resolve and open any 
     * system ID, whether or not its scheme is known.</p>
     *
     * @return The system identifier, or null if none was supplied.
     */
    public String getSystemId() {
        return m_systemId;
    }


    /** 
     * Set the character encoding, if known.
     * 
     * <p>The encoding must be a string acceptable for an
     * XML encoding declaration (see section 4.3.3 of the XML 1.0
     * recommendation).</p>
     *
     * <p>This method has no effect when the application provides input
     * as a character stream.</p>
     *
     * @param encoding a string describing the character encoding.
     * @see #setCharacterStream
     * @see #setByteStream
     * @see #getEncoding
     */
    public void setEncoding(String encoding) {
        m_encoding = encoding;
    }

    /** 
     * Get the character encoding for this input source.
     * 
     * <p>The encoding must be a string acceptable for an
     * XML encoding declaration (see section 4.3.3 of the
     * XML 1.0 recommendation).</p>
     *
     * @return The encoding, or "utf-8" if none was supplied.
     * @see #setByteStream
     */
    public String getEncoding() {
        // Without an explicit encoding, "utf-8" is reported, and it is also the value sent in
        // Accept-Charset when the source is opened.
        return (m_encoding != null ? m_encoding : "utf-8");
    }


    /**
     * Set the byte stream for this input source.
     * 
     * <p>The SAX parser will ignore this if there is also a character
     * stream specified, but it will use a byte stream in preference
     * to opening a URI connection itself.</p>
     *
     * <p>If the application knows the character encoding of the byte stream,
     * it should set it with the setEncoding method.</p>
     *
     * @param byteStream A byte stream containing an XML document or
     * other entity.
     * @see #setEncoding
     * @see #getByteStream
     * @see #setCharacterStream
     */
    public void setByteStream(InputStream byteStream) {
        m_byteStream = byteStream;
    }

    /**
     * Get the byte stream for this input source.
     *
     * <p>If none was supplied, the system ID is opened.
     * The getEncoding method will return the character
     * encoding for this byte stream.</p>
     *
     * @return The byte stream.
     * @see #getEncoding
     * @see #setByteStream
     */
    public InputStream getByteStream() {
        // The stream is opened lazily once and cached; the first call resolves redirects, detects
        // the charset and sets the encoding.
        if (m_byteStream == null) {
            try {
                m_byteStream = getByteStream(REDIRECT_LOOP);
            } catch (IOException e) {
                // The getter cannot declare IOException, so open failures surface as an unchecked
                // wrapper.
                throw new RuntimeException(e);
            }
        }
        
        return m_byteStream;
    }


    /**
     * Set the character stream for this input source.
     * 
     * <p>If there is a character stream specified, the SAX parser
     * will ignore any byte stream and will not attempt to open
     * a URI connection to the system identifier.</p>
     *
     * @param characterStream The character stream containing the
     * XML document or other entity.
     * @see #setEncoding
     * @see #getCharacterStream
     * @see #setByteStream
     */
    public void setCharacterStream(Reader characterStream) {
        m_characterStream = characterStream;
    }

    /**
     * Get the character stream for this input source.
     *
     * @return The character stream, read from the byte stream
     * if none was supplied.
     * @see #getEncoding
     * @see #setCharacterStream
     */
    public Reader getCharacterStream() {
        if (m_characterStream == null) {
            try {
                // getByteStream() must run before getEncoding(); Java evaluates the arguments left
                // to right, so the encoding reflects the charset just detected.
                m_characterStream = new InputStreamReader(getByteStream(), getEncoding());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        
        return m_characterStream;
    }

    
    //
    //    
    //  WEBMETHODS EXTENSIONS  
    //    
    //

    /**
     * Whether to allow access to filesystem URLs.
     */
    public boolean getAllowFilesystemAccess() { 
        return m_allowFilesystemAccess;
    }


    /**
     * Whether to allow access to filesystem URLs.
     *
     * @param allowFilesystemAccess Whether to allow access to filesystem URLs.
     */
    public void setAllowFilesystemAccess(boolean allowFilesystemAccess) { 
        m_allowFilesystemAccess = allowFilesystemAccess;
    }


    /**
     * Get the locale for the Accept-Language header.
     * Defaults to Locale.getDefault().
     *
     * @return the locale
     */
    public Locale getLocale() {
        if (m_locale == null) {
            // The JVM default locale is read on each call and not stored, so changes to it are
            // still seen.
            return Locale.getDefault();
        }
        
        return m_locale;
    }


    /**
     * Set the locale for the Accept-Language header.
     * 
     * @param locale the locale to set
     */
    public void setLocale(Locale locale) { 
        m_locale = locale;
    }


    /**
     * Get the optional authenticator.
     * 
     * @return The authenticator, or null for standard authentication.
     */
    public IAuthenticator getAuthenticator() { 
        return m_authenticator;
    }


    /**
     * Set the optional authenticator.
     *
     * @param authenticator The authenticator, or null for standard authentication.
     */
    public void setAuthenticator(IAuthenticator authenticator) { 
        m_authenticator = authenticator;
    }

    
    
    //
    //    
    //  LIFECYCLE
    //    
    //

    /**
     * Open the source, allowing it to bootstrap and cache.
     * 
     * @throws IOException Exception reading the stream.
     */
    public void open() throws IOException {
        // Forces the lazy open so redirect and charset detection happen now rather than inside the
        // parser.
        getByteStream();
    }


    /**
     * Close the stream.
     * 
     * @throws IOException Exception reading the stream.
     */
    public void close() throws IOException {
        // The reader is closed first; it wraps the byte stream, so the byte stream may already be
        // closed when its own close runs.
        if (m_characterStream != null) {
            m_characterStream.close();
        }
        
        if (m_byteStream != null) {
            m_byteStream.close();
        }
    }

    

    /**
     * Open the byte stream, checking language, charset encoding
     * and META refresh redirects.
     * 
     * @param loop The recursion loop maximum count.
     * @return the InputStream.
     * @throws IOException Mark/reset or other IO exception.
     */
    protected InputStream getByteStream(int loop) throws IOException {
        InputStream in = null;
        
        // Open streams
        try {
            URLConnection conn = null;
            
            // Check if we allow filesystem access before opening.
            String sourceUrl = getSystemId();
            // A system ID not starting with "http" (file: for example) is refused before any
            // connection unless filesystem access is allowed.
            if (!getAllowFilesystemAccess() && sourceUrl != null) {
                if (!sourceUrl.startsWith("http")) {
                    throw new IOException(localizeMessage("POP.019.0002", new Object[] {sourceUrl}));
                }
            }
            
            // Open the connection.
            IAuthenticator auth = getAuthenticator();
            if (auth != null) {
                Map<String, String> acceptHeaders = new HashMap<String, String>(16);
                // Requests the current encoding, "utf-8" unless set, with any other charset at
                // lower priority, for example "utf-8,*;q=0.5".
                acceptHeaders.put(ACCEPT_CHARSET, getEncoding() + ",*;q=0.5");
                acceptHeaders.put(ACCEPT_CONTENT, "text/html");
                acceptHeaders.put(ACCEPT_LANGUAGE, getLocale().toString());
                // The authenticator opens the connection itself, so headers are passed as a map
                // rather than set on a connection.
                conn = auth.openConnection(getSystemId(), acceptHeaders);
            } else {
                // A null system ID fails here with an exception, since no URL can be built.
                URL url = new URL(getSystemId());
                conn = url.openConnection();
                conn.setRequestProperty(ACCEPT_CHARSET, getEncoding() + ",*;q=0.5");
                conn.setRequestProperty(ACCEPT_CONTENT, "text/html");
                conn.setRequestProperty(ACCEPT_LANGUAGE, getLocale().toString());
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).setInstanceFollowRedirects(true);
                }
            }
            // The system ID is replaced by the final connection URL so relative META redirects
            // resolve against the location actually reached.
            conn.connect();
            setSystemId(conn.getURL().toExternalForm());

            // Calculate the Content charset.
            String contentCharset = calculateCharset(conn, DEFAULT_CONTENT_CHARSET);
            
            // Calculate the Content language
            String contentLang = calculateLanguage(conn, getLocale().toString());
            
            // Open stream.
            in = conn.getInputStream();
            
            // Because we must bootstrap the stream, we have to parse the HTML.
            // Bootstrap the stream.
            BufferedInputStream bin = new BufferedInputStream(in, PREPROCESS_LENGTH);
            // The mark covers the same number of bytes as the buffer, so reset works only while
            // the pre-parse reads fewer than PREPROCESS_LENGTH bytes.
            bin.mark(PREPROCESS_LENGTH);
            // The limit is one byte below the mark size, so reading to the limit never invalidates
            // the mark; only the first 2047 bytes are scanned for META.
            LimitedInputStream lin = new LimitedInputStream(bin, PREPROCESS_LENGTH - 1);
            InputStreamReader preReader = new InputStreamReader(lin, contentCharset);
            InputSource preSrc = new InputSource(preReader);
            preSrc.setEncoding(contentCharset);
            preSrc.setSystemId(conn.getURL().toExternalForm());
            
            // HTML parsing filter chain:
            // parser -> META/refresh -> META/language -> META/charset
            //                                               -> no-op
            HTMLParser parser = new HTMLParser();
            MetaRefreshFilter refresher = new MetaRefreshFilter();
            refresher.setParent(parser);
            MetaLangFilter languager = new MetaLangFilter();
            languager.setParent(refresher);
            MetaCharsetFilter charseter = new MetaCharsetFilter();
            charseter.setParent(languager);
            NoOpHandler terminus = new NoOpHandler();
            charseter.setContentHandler(terminus);
            
            try {
                // The no-op handler is also set as lexical handler so lexical events have a
                // receiver during the pre-parse.
                charseter.setProperty("http://xml.org/sax/properties/lexical-handler", terminus);
                // Read until the maximum length.
                charseter.parse(preSrc);
            } catch (SAXException e) {
                throw new RuntimeException(e);
            }
            
            // Get results from the filter chain.
            String metaCharset = charseter.getCharset();
            // An empty META charset is treated as absent and the header or default charset is
            // kept.
            if (metaCharset != null && metaCharset.length() > 0) {
                // Use the meta-content charset if available.
                contentCharset = metaCharset;
            }
            String metaLang = languager.getLanguage();
            if (metaLang != null && metaLang.length() > 0) {
                int comma = metaLang.indexOf(',');
                // Only the first language in a list is kept; a leading comma (comma at 0) keeps
                // the whole trimmed value.
                contentLang = (comma > 0 ? metaLang.substring(0, comma).trim() : metaLang.trim());
            }
            String redirect = refresher.getRedirect();
            // Each redirect lowers the loop count, so at most REDIRECT_LOOP (4) META redirects are
            // followed, then the page is returned as it is.
            if (redirect != null && redirect.length() > 0 && loop > 0) {
                BaseURI baseUri = new BaseURI(preSrc.getSystemId());
                redirect = baseUri.makeAbsolute(redirect);
                // A redirect to the same URL is ignored, so a page refreshing itself does not use
                // up the loop count.
                if (!redirect.equals(preSrc.getSystemId())) {
                    // Redirect and discard.
                    in.close();
                    
                    setSystemId(redirect);
                    // The current connection's stream is closed before recursion, and the result
                    // of the nested open is returned in place of this stream.
                    return getByteStream(loop - 1);
                }
            }
            
            // Reset the stream.
            bin.reset();
            
            // Guess charset if necessary
            if (metaCharset == null || metaCharset.length() < 1) {
                // Detection runs only without a META charset; the header or default charset is
                // passed as the declared hint and returned if nothing matches.
                contentCharset = guessCharset(bin, contentLang, contentCharset);
            }
            
            // Store the encoding.
            setEncoding(contentCharset);
            
            // Check if we allow filesystem access.
            String finalUrl = getSystemId();
            // Checked again after redirects, since the final URL may have a scheme other than http
            // even when the starting one did not.
            if (!getAllowFilesystemAccess()) {
                if (!finalUrl.startsWith("http")) {
                    throw new IOException(localizeMessage("POP.019.0002", new Object[] {finalUrl}));
                }
            }
            
            // The detector consumed bytes, so the stream is reset once more; the returned stream
            // starts at the first byte of content.
            bin.reset();
            return bin;
        } catch (Exception e) {
            try {
                // in is still null if the failure came before the stream was opened; that
                // NullPointerException is swallowed here.
                in.close();
            } catch (Exception e1) {
                // Ignore.
            }
            // The original exception is rethrown as it was where possible; checked non-IO
            // exceptions are wrapped.
            if (e instanceof IOException) {
                throw (IOException) e;
            } else if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new RuntimeException(e);
            }
        }
    }


    /**
     * Calculate the content language.
     * 
     * @param conn the URLConnection.
     * @param defaultLang the default language, may be null.
     * @return the content language, or the default language.
     * @throws IOException Connection error.
     */
    protected String calculateLanguage(URLConnection conn, String defaultLang) throws IOException {
        // Several header spellings are tried in turn; the default applies only if every one is
        // missing or empty.
        String lang = conn.getHeaderField("Content-Language");
        if (lang == null || lang.length() < 1) {
            lang = conn.getHeaderField("content-language");
            if (lang == null || lang.length() < 1) {
                lang = conn.getHeaderField("Content-language");
                if (lang == null || lang.length() < 1) {
                    lang = defaultLang;
                }
            }
        }
        
        if (lang != null && lang.length() > 0) {
            int comma = lang.indexOf(',');
            // Keeps the first entry of a list, for example "en-US, de" gives "en-US"; a leading
            // comma keeps the whole value.
            if (comma > 0) {
                lang = lang.substring(0, comma);
            }
            lang = lang.trim();
        }
        return lang;
    }


    /**
     * Calculate the content charset.
     * 
     * @param conn the URLConnection.
     * @param defaultCharset the default charset, may be null.
     * @return the content charset, or the default charset.
     * @throws IOException Connection error.
     */
    protected String calculateCharset(URLConnection conn, String defaultCharset) throws IOException {
        String contentCharset = null;
        
        String contentType = conn.getContentType();
        if (contentType != null) {
            // Case sensitive: a header with "Charset=" is not matched and the default charset is
            // used.
            int equals = contentType.indexOf(CONTENT_CHARSET);
            if (equals != -1) {
                // For example "text/html; charset=UTF-8" gives "UTF-8"; a missing or empty value
                // gives the default.
                int start = equals + CONTENT_CHARSET.length();
                int end = contentType.indexOf(';', start);
                if (end != -1) {
                    contentCharset = contentType.substring(start, end).trim();
                } else {
                    contentCharset = contentType.substring(start).trim();
                }
            }
        }
        if (contentCharset == null || contentCharset.length() < 1) {
            contentCharset = defaultCharset;
        }
        
        return contentCharset;
    }


    /**
     * Guess the charset.
     * 
     * @param in the InputStream.
     * @param lang the content language, may be null.
     * @param defaultCharset the default charset, may be null.
     * @return the guessed charset.
     * @throws IOException Stream read error
     */
    protected String guessCharset(InputStream in, String lang, String defaultCharset) throws IOException {
        CharsetDetector detector = new CharsetDetector();
        // The declared encoding is only a hint for the detector; the detected match may differ
        // from it.
        detector.setDeclaredEncoding(defaultCharset);
        detector.setText(in);
        CharsetMatch match = detector.detect();
        if (match == null) {
            // With no match the default is returned, which may be null.
            return defaultCharset; 
        }
        return match.getName();
    }


    /**
     * Localize a message from the default resource bundle.
     * 
     * @param key the resource key.
     * @return the localized message.
     */
    protected String localizeMessage(String key) {
        return localizeMessage(key, null);
    }


    /**
     * Localize a message from the default resource bundle.
     * 
     * @param key the resource key.
     * @param args the message format arguments, may be null.
     * @return the localized message.
     */
    protected String localizeMessage(String key, Object[] args) {
        return localizeMessage("com.talrero.caf.common.resources.CommonResources", key, args);
    }


    /**
     * Localize a message from the specified resource bundle.
     *
     * @param bundleName Name of the resource bundle.
     * @param key the resource key.
     * @param args the message format arguments, may be null.
     * @return the localized message.
     */
    protected String localizeMessage(String bundleName, String key, Object[] args) {
        ResourceBundle bundle = wmResourceBundleLoader.getBundle(bundleName, getLocale());
        String msg = bundle.getString(key);
        // Only messages with arguments go through MessageFormat, so a message without arguments
        // keeps literal braces and quotes as written.
        if (args != null && args.length >= 1) {
            MessageFormat formatter = new MessageFormat(msg, Locale.getDefault());
            return formatter.format(args);
        } else {
            return msg;
        }
    }

}
