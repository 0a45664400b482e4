/*
 * Captures a servlet response in memory. Body bytes go into a ByteArrayOutputStream behind a
 * ServletOutputStreamWrapper, headers into name-to-list maps, cookies into a list, and the status
 * code and message into fields, all readable afterwards through the getters. getWriter layers a
 * PrintWriter over the same stream, and flushBuffer pushes both into the buffer. The charset is
 * read once, when the stream and writer are first created, so setCharacterEncoding must come
 * before either. Redirects, resets and buffer sizing do nothing, and isCommitted reports true
 * throughout.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("deprecation")
public class InprocServletResponse
implements   HttpServletResponse {
	/**
	 * One formatter is shared by every response; SimpleDateFormat is not thread-safe, so
	 * formatHeaderDate locks it.
	 */
	protected static SimpleDateFormat HEADER_DATE = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	static {
		// With GMT fixed, addDateHeader("Expires", 0) stores "Thu, 01 Jan 1970 00:00:00 GMT".
		HEADER_DATE.setTimeZone (TimeZone.getTimeZone ("GMT"));
	}
	protected Map<String,List<String>> m_headers;
	/**
	 * Null until the first addCookie creates it.
	 */
	protected List<Cookie> m_cookies;
	protected ServletOutputStream m_outputStream;
	protected PrintWriter m_writer;
	protected String m_contentType;
	protected String m_charset;
	protected Locale m_locale;
	/**
	 * Stays 0 until setStatus or sendError is called; no default of 200 is applied.
	 */
	protected int m_statusCode;
	protected String m_statusMessage;
	 
	/**
	 * Headers are cleared and dropped, but the cookie list is only emptied and kept, so later
	 * cookies go into the same list. The stream and writer are dropped without a flush, so call
	 * flushBuffer first to get writer output into the bytes.
	 */
	public void release () {
		if  (m_headers != null) m_headers.clear ();
		m_headers = null;
		if  (m_cookies != null) m_cookies.clear ();
		m_outputStream = null;
		m_writer = null;
		m_contentType = null;
		m_charset = null;
		m_locale = null;
		m_statusCode = 0;
		m_statusMessage = null;
	}
	public void flushBuffer () throws IOException {
		if  (m_outputStream != null) {
			m_outputStream.flush ();
		}
		if  (m_writer != null) {
			// The writer's flush pushes its buffered characters through its encoder into the same
			// byte buffer as the stream.
			m_writer.flush ();
		}
	}
	public int getBufferSize () {
		return 0;
	}
	public String getCharacterEncoding () {
		return m_charset;
	}
	public String getContentType () {
		return m_contentType;
	}
	public Locale getLocale () {
		return m_locale;
	}
	public ServletOutputStream getOutputStream () throws IOException {
		if  (m_outputStream == null) {
			// Takes the charset current at this moment, so a later setCharacterEncoding does not
			// change how the stream's print methods encode.
			m_outputStream = new ServletOutputStreamWrapper (new ByteArrayOutputStream (1024), getCharacterEncoding ());
		}
		return m_outputStream;
	}
	/**
	 * The writer writes into the body of getOutputStream, encoded with the charset or, when that
	 * is unset, the platform default; flushBuffer flushes it there.
	 */
	public PrintWriter getWriter () throws IOException {
		// Built once over getOutputStream, so writer and stream output end up in one buffer. A
		// charset set after this call does not affect the writer.
		if  (m_writer == null) {
			String charset = getCharacterEncoding ();
			m_writer = new PrintWriter (charset != null  &&  charset.length () > 0 ? new OutputStreamWriter (getOutputStream (), charset) : new OutputStreamWriter (getOutputStream ()));
		}
		return m_writer;
	}
	public boolean isCommitted () {
		// Reports committed whether or not anything was written.
		return true;
	}
	public void reset () {
	}
	public void resetBuffer () {
	}
	public void setBufferSize (int size) {
	}
	public void setCharacterEncoding (String charset) {
		m_charset = charset;
	}
	public void setContentLength (int length) {
		// Stored as a Content-Length header that replaces any earlier one: setContentLength(12)
		// makes getHeader("Content-Length") return "12".
		setIntHeader ("Content-Length", length);
	}
	public void setContentType (String contentType) {
		m_contentType = contentType;
	}
	public void setLocale (Locale locale) {
		m_locale = locale;
	}
	public void addCookie (Cookie cookie) {
		List<Cookie> cookies = getCookies ();
		if  (cookies == null) {
			cookies = new ArrayList<Cookie> (16);
			setCookies (cookies);
		}
		cookies.add (cookie);
	}
	public void addDateHeader (String name, long value) {
		addHeader (name, formatHeaderDate (value));
	}
	private static String formatHeaderDate (long value) {
		// Locks the shared formatter for each format call.
		synchronized (HEADER_DATE) {
			return HEADER_DATE.format (new Date (value));
		}
	}
	public void addHeader (String name, String value) {
		Map<String,List<String>> headers = getHeaders ();
		if  (headers == null) {
			headers = new HashMap<String,List<String>> (16);
			setHeaders (headers);
		}
		// Appends to the list for the name, creating the map (capacity 16) and the list on first
		// use, so addHeader("X","a") then addHeader("X","b") gives ["a","b"].
		List<String>header = headers.get (name);
		if  (header == null) {
			header = new ArrayList<String> (4);
			headers.put (name, header);
		}
		header.add (value);
	}
	public void addIntHeader (String name, int value) {
		addHeader (name, String.valueOf (value));
	}
	public boolean containsHeader (String header) {
		Map<String,List<String>> headers = getHeaders ();
		if  (headers == null) {
			return false;
		}
		// Matches the name exactly as the map's keys do; no case folding is applied.
		return headers.containsKey (header);
	}
	public String encodeRedirectUrl (String url) {
		return encodeRedirectURL (url);
	}
	public String encodeRedirectURL (String url) {
		// URLs come back unchanged; no session id is appended.
		return url;
	}
	public String encodeUrl (String url) {
		return encodeURL (url);
	}
	public String encodeURL (String url) {
		return url;
	}
	public void sendError (int code, String message) throws IOException {
		// Only records the status: nothing is written to the body, and no error page is produced.
		setStatus (code, message);
	}
	public void sendError (int code) throws IOException {
		setStatus (code);
	}
	/**
	 * Does nothing: no status, Location header or body is recorded.
	 */
	public void sendRedirect (String location) throws IOException {
	}
	public void setDateHeader (String name, long value) {
		setHeader (name, formatHeaderDate (value));
	}
	public void setHeader (String name, String value) {
		Map<String,List<String>> headers = getHeaders ();
		if  (headers != null) {
			List<String>header = headers.get (name);
			// An existing list is cleared and reused, so after addHeader("X","a"),
			// addHeader("X","b") and setHeader("X","c") the values are ["c"]. An absent name falls
			// through to addHeader.
			if  (header != null) {
				header.clear ();
				header.add (value);
				return;
			}
		}
		addHeader (name, value);
	}
	public void setIntHeader (String name, int value) {
		setHeader (name, String.valueOf (value));
	}
	public void setStatus (int code, String message) {
		setStatusCode (code);
		setStatusMessage (message);
	}
	public void setStatus (int code) {
		// Passing a null message clears any message left by an earlier call.
		setStatus (code, null);
	}

	public void setOutputStream (ServletOutputStream outputStream) {
		m_outputStream = outputStream;
	}
	public void setWriter (PrintWriter writer) {
		m_writer = writer;
	}
	
	// convenience methods

	public Map<String,List<String>> getHeaders () {
		return m_headers;
	}
	public void setHeaders (Map<String,List<String>> headers) {
		m_headers = headers;
	}
	public List<Cookie> getCookies () {
		return m_cookies;
	}
	public void setCookies (List<Cookie> cookies) {
		m_cookies = cookies;
	}
	public int getStatusCode () {
		return m_statusCode;
	}
	public void setStatusCode (int statusCode) {
		m_statusCode = statusCode;
	}
	public String getStatusMessage () {
		return m_statusMessage;
	}
	public void setStatusMessage (String statusMessage) {
		m_statusMessage = statusMessage;
	}
	public String getHeader (String key) {
		if  (m_headers == null) return null;
		List<String> list = m_headers.get (key);
		if  (list != null  &&  list.size () > 0) {
			return list.get(0);
		}
		return null;
	}
	public Collection<String> getHeaderNames () {
		if  (m_headers == null) return Collections.emptySet ();
		// A read-only view of the live key set, so later header changes show through it.
		return Collections.unmodifiableSet (m_headers.keySet ());
	}
	public Collection<String> getHeaders (String key) {
		if  (m_headers == null) return Collections.emptyList ();
		List<String> list = m_headers.get (key);
		if  (list != null  &&  list.size () > 0) {
			// A read-only view of the stored list. An absent name, or one with no values, gives an
			// empty list.
			return Collections.unmodifiableList (list);
		}
		return Collections.emptyList ();
	}
	public int getStatus () {
		return getStatusCode ();
	}
	/**
	 * Ignored, unlike setContentLength, which records a header.
	 */
	@Override
	public void setContentLengthLong(long length) {
	}
}
