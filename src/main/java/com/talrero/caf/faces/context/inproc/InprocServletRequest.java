package com.talrero.caf.faces.context.inproc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

@SuppressWarnings("deprecation")
public class InprocServletRequest
implements   HttpServletRequest {
	/**
	 * SimpleDateFormat is not thread-safe, and this static instance is shared by every request, so
	 * date-header parsing synchronizes on it.
	 */
	protected static SimpleDateFormat HEADER_DATE = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	static {
		// Pins the formatter to GMT, the zone HTTP date headers are written in.
		HEADER_DATE.setTimeZone (TimeZone.getTimeZone ("GMT"));
	}
	/**
	 * Created on demand by getSession(true), or supplied through setSession.
	 */
	protected HttpSession m_session;
	/**
	 * Stays null until the first non-null setAttribute or a call to setAttributes. A map passed in
	 * is used as given, not copied, and release clears it in place.
	 */
	protected Map<String,Object> m_attributes;
	/**
	 * Maps a header name to its values in list order, and getHeader returns the first of them.
	 * Lookups follow the supplied map's own key rules, so matching ignores case only if that map
	 * does.
	 */
	protected Map<String,List<String>> m_headers;
	protected Cookie[] m_cookies;
	/**
	 * When this is null, getParameters substitutes an immutable empty map, so the parameter
	 * getters never see null.
	 */
	protected Map<String,String[]> m_parameters;
	/**
	 * m_inputStream and m_reader are two views of one body: either may be injected, and the
	 * missing one is built from the other on first access.
	 */
	protected ServletInputStream m_inputStream;
	protected BufferedReader m_reader;
	protected String m_charset;
	protected String m_contentType;
	protected Locale m_locale;
	 
	/**
	 * Clears the attribute, header and parameter maps before dropping them, so a map handed in
	 * through a setter is emptied for its other holders too. The session is only detached, not
	 * invalidated.
	 */
	public void release () {
		m_session = null;
		if  (m_attributes != null) m_attributes.clear ();
		m_attributes = null;
		if (m_headers != null) m_headers.clear ();
		m_headers = null;
		m_cookies = null;
		if (m_parameters != null) m_parameters.clear ();
		m_parameters = null;
		m_inputStream = null;
		m_reader = null;
		m_charset = null;
		m_contentType = null;
		m_locale = null;
	}
	public Object getAttribute (String name) {
		Map<String,Object> attributes = getAttributes ();
		if  (attributes != null) {
			return attributes.get (name);
		}
		return null;
	}
	public Enumeration<String> getAttributeNames () {
		Map<String,Object> attributes = getAttributes ();
		if  (attributes != null) {
			// Copies the keys, so a caller may remove attributes while enumerating.
			return  Collections.enumeration (new ArrayList<String> (attributes.keySet ()));
		}
		return Collections.emptyEnumeration ();
	}
	public String getCharacterEncoding () {
		return m_charset;
	}
	public int getContentLength () {
		return -1;
	}
	public String getContentType () {
		return m_contentType;
	}
	public ServletInputStream getInputStream () throws IOException {
		if  (m_inputStream == null) {
			byte[] content = null;
			// With no stream injected, the whole reader is drained and re-encoded: a reader
			// holding "a=1" with charset UTF-8 becomes the three bytes of "a=1". Afterwards the
			// reader is at its end, so a later getReader returns it exhausted.
			BufferedReader reader = getReader ();
			if  (reader != null) {
				StringBuilder builder = new StringBuilder (1024);
				char[] buf = new char[1024];
				for (int len = reader.read (buf); len!=-1; len = reader.read (buf)) {
					builder.append (buf, 0, len);
				}
				// Without a charset, the text is encoded with the platform default encoding.
				String charset = getCharacterEncoding ();
				if  (charset != null  &&  charset.length () > 0) {
					content = builder.toString ().getBytes (charset);
				} else {
					content = builder.toString ().getBytes ();
				}
			} else {
				content = new byte[0];
			}
			// Cached, so repeated calls return the same stream at its current position.
			m_inputStream = new ServletInputStreamWrapper (new ByteArrayInputStream (content));
		}
		return m_inputStream;
	}
	public String getLocalAddr () {
		return "127.0.0.1";
	}
	public Locale getLocale () {
		return m_locale;
	}
	public Enumeration<Locale> getLocales () {
		// Reports only the single configured locale, or nothing; no Accept-Language header is
		// parsed.
		if  (m_locale != null) {
			return Collections.enumeration (Arrays.asList (new Locale[]{m_locale}));
		}
		return Collections.emptyEnumeration ();
	}
	public String getLocalName () {
		return "localhost";
	}
	public int getLocalPort () {
		return 0;
	}
	public String getParameter (String name) {
		Map<String,String[]> parameters = getParameters ();
		if  (parameters != null) {
			String[] values = parameters.get (name);
			// Only the first value is returned: {"x": ["1","2"]} gives "1", and an empty array
			// gives null.
			if  (values != null  &&  values.length > 0) {
				return values[0];
			}
		}
		return null;
	}
	public Map<String,String[]> getParameterMap () {
		// Returns the live map given to setParameters, or an immutable empty map when none was
		// set, so writes through it fail until parameters are injected.
		return getParameters ();
	}
	public Enumeration<String> getParameterNames () {
		Map<String,String[]> parameters = getParameters ();
		if  (parameters != null) {
			// Unlike getAttributeNames, this enumerates the key set directly, without a copy.
			return  Collections.enumeration (parameters.keySet ());
		}
		return Collections.emptyEnumeration ();
	}
	public String[] getParameterValues (String name) {
		Map<String,String[]> parameters = getParameters ();
		if  (parameters != null) {
			return parameters.get (name);
		}
		return null;
	}
	public String getProtocol () {
		return "HTTP/1.1";
	}
	public BufferedReader getReader () throws IOException {
		if  (m_reader == null) {
			// An injected stream is decoded with the platform default charset, not with m_charset.
			if  (m_inputStream != null) {
				m_reader = new BufferedReader (new InputStreamReader (m_inputStream));
			} else {
				// With no body of either kind the reader is empty, so this method never returns
				// null.
				m_reader = new BufferedReader (new StringReader (""));
			}
		}
		return m_reader;
	}
	public String getRealPath (String path) {
		return null;
	}
	public String getRemoteAddr () {
		return "127.0.0.1";
	}
	public String getRemoteHost () {
		return "localhost";
	}
	public int getRemotePort () {
		return 0;
	}
	public RequestDispatcher getRequestDispatcher (String path) {
		return null;
	}
	public String getScheme () {
		return "http";
	}
	public String getServerName () {
		// Built from the loopback values, so the server is "localhost" on port 0.
		return getLocalName ();
	}
	public int getServerPort () {
		return getLocalPort ();
	}
	public boolean isSecure () {
		return false;
	}
	public void removeAttribute (String name) {
		Map<String,Object> attributes = getAttributes ();
		if  (attributes != null) {
			attributes.remove (name);
		}
	}
	public void setAttribute (String name, Object value) {
		// A null value removes the attribute instead of storing a null entry.
		if  (value == null) {
			removeAttribute (name);
			return;
		}
		Map<String,Object> attributes = getAttributes ();
		// The map is created lazily with capacity 16 and installed through setAttributes.
		if  (attributes == null) {
			attributes = new HashMap<String,Object> (16);
			setAttributes (attributes);
		}
		attributes.put (name, value);
	}
	public void setCharacterEncoding (String charset) throws UnsupportedEncodingException {
		// Only records the name without checking it, so an unknown charset surfaces later as
		// UnsupportedEncodingException from getInputStream when it encodes a reader body.
		m_charset = charset;
	}
	public String getAuthType () {
		return null;
	}
	public String getContextPath () {
		return "";
	}
	public Cookie[] getCookies () {
		return m_cookies;
	}
	public long getDateHeader (String name) {
		String value = getHeader (name);
		if  (value != null  &&  value.length () > 0) {
			try {
				// The shared formatter is locked for the parse. Missing, empty or unparsable
				// values all give 0, and so does "Thu, 01 Jan 1970 00:00:00 GMT", so a result of 0
				// cannot tell the epoch from an absent header.
				synchronized (HEADER_DATE) {
					return HEADER_DATE.parse (value).getTime ();
				}
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
	public String getHeader (String name) {
		Map<String,List<String>> headers = getHeaders ();
		if  (headers != null) {
			List<String>header = headers.get (name);
			if  (header != null  &&  header.size () > 0) {
				return header.get (0);
			}
		}
		return null;
	}
	public Enumeration<String> getHeaderNames () {
		Map<String,List<String>> headers = getHeaders ();
		if  (headers != null) {
			return  Collections.enumeration (headers.keySet ());
		}
		return Collections.emptyEnumeration ();
	}
	public Enumeration<String> getHeaders (String name) {
		// Returns every value for the name in list order, or an empty enumeration when the name is
		// absent.
		Map<String,List<String>> headers = getHeaders ();
		if  (headers != null) {
			List<String> header = headers.get (name);
			if  (header != null) {
				return  Collections.enumeration (header);
			}
		}
		return Collections.emptyEnumeration ();
	}
	public int getIntHeader (String name) {
		String value = getHeader (name);
		if  (value != null  &&  value.length () > 0) {
			try {
				// "42" gives 42, while " 42", "4.2" or a missing header give 0.
				return Integer.parseInt (value);
			} catch (Exception e) {
				return 0;
			}
		}
		return 0;
	}
	public String getMethod () {
		return "GET";
	}
	public String getPathInfo () {
		return null;
	}
	public String getPathTranslated () {
		return null;
	}
	public String getQueryString () {
		return null;
	}
	public String getRemoteUser () {
		return null;
	}
	public String getRequestedSessionId () {
		return null;
	}
	public String getRequestURI () {
		return "/";
	}
	public StringBuffer getRequestURL () {
		StringBuffer url = new StringBuffer (64);
		url.append (getScheme ());
		url.append ("://");
		url.append (getServerName ());
		int port = getServerPort ();
		if  (port > 0  &&  port != 80  &&  port != 443) {
			url.append (":").append (port);
		}
		url.append (getContextPath ());
		url.append (getServletPath ());
		String pathInfo = getPathInfo ();
		if  (pathInfo == null  ||  pathInfo.length () < 1) pathInfo = "/";
		url.append (pathInfo);
		return url;
	}
	public String getServletPath () {
		return "";
	}
	public HttpSession getSession () {
		return getSession (true);
	}
	public HttpSession getSession (boolean create) {
		// Creates an in-process session only when create is true; with false the result stays null
		// until a session exists. getSession() always passes true.
		if  (m_session == null  &&  create) {
			m_session = new InprocServletSession ();
		}
		return m_session;
	}
	public Principal getUserPrincipal () {
		return null;
	}
	public boolean isRequestedSessionIdFromCookie () {
		return false;
	}
	public boolean isRequestedSessionIdFromUrl () {
		return isRequestedSessionIdFromURL ();
	}
	public boolean isRequestedSessionIdFromURL () {
		return false;
	}
	public boolean isRequestedSessionIdValid () {
		return false;
	}
	public boolean isUserInRole (String role) {
		return false;
	}
	public void setSession (HttpSession session) {
		m_session = session;
	}
	
	public Map<String,Object> getAttributes () {
		// Returns the stored map itself, possibly null. The attribute accessors read it through
		// this getter, so overriding it changes what they see.
		return m_attributes;
	}
	public void setAttributes (Map<String,Object> attributes) {
		m_attributes = attributes;
	}
	public void setCookies (Cookie[] cookies) {
		m_cookies = cookies;
	}
	public Map<String,String[]> getParameters () {
		if  (m_parameters == null) return Collections.emptyMap ();
		return m_parameters;
	}
	public void setParameters (Map<String,String[]> parameters) {
		m_parameters = parameters;
	}
	public Map<String,List<String>> getHeaders () {
		return m_headers;
	}
	public void setHeaders (Map<String,List<String>> headers) {
		m_headers = headers;
	}
	public void setInputStream (ServletInputStream inputStream) {
		// A stream supplied after getReader has already built a reader does not affect that
		// reader.
		m_inputStream = inputStream;
	}
	public void setReader (BufferedReader reader) {
		// Likewise, getInputStream drains the reader only while no stream is cached.
		m_reader = reader;
	}
	public void setContentType (String contentType) {
		m_contentType = contentType;
	}
	public void setLocale (Locale locale) {
		m_locale = locale;
	}
	/**
	 * Async processing, dispatch, multipart parts, authentication and protocol upgrade are not
	 * supported: these methods return null or false, or do nothing.
	 */
	@Override
	public AsyncContext getAsyncContext() {
		return null;
	}
	@Override
	public DispatcherType getDispatcherType() {
		return null;
	}
	@Override
	public ServletContext getServletContext() {
		return null;
	}
	@Override
	public boolean isAsyncStarted() {
		return false;
	}
	@Override
	public boolean isAsyncSupported() {
		return false;
	}
	@Override
	public AsyncContext startAsync() {
		return null;
	}
	@Override
	public AsyncContext startAsync( ServletRequest servletRequest, ServletResponse servletResponse ) {
		return null;
	}
	@Override
	public boolean authenticate(HttpServletResponse response) throws IOException, ServletException {
		return false;
	}
	@Override
	public Part getPart(String name) throws IOException, IllegalStateException, ServletException {
		return null;
	}
	@Override
	public Collection<Part> getParts() throws IOException, IllegalStateException, ServletException {
		return null;
	}
	@Override
	public void login(String username, String password) throws ServletException {
	}
	@Override
	public void logout() throws ServletException {
	}
	@Override
	public long getContentLengthLong() {
    	return 0;
	}
	 public String changeSessionId() {
	  return null;
	 }
	 public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass)
	  throws IOException, ServletException {
	   return null;
	 }
}
