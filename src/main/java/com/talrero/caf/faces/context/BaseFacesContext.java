/*
 * Abstract FacesContext wrapper that keeps its own response stream, response writer, application
 * and EL context instead of delegating them. The application, stream and writer accessors check a
 * released flag, so after release() they throw IllegalStateException. The inner external context
 * lets a caller substitute the response output writer. It also moves a query string embedded in a
 * base URL into the parameter map before the wrapped context encodes the URL.
 */
package com.talrero.caf.faces.context;

import com.talrero.caf.faces.application.CAFApplicationFactory;
import com.talrero.caf.faces.el.CAFELContext;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;

public abstract class BaseFacesContext extends FacesContextWrapper {

	/**
	 * Set only by release(); once true, assertNotReleased makes the guarded accessors throw, and
	 * nothing here sets it back.
	 */
	protected boolean m_released;

	/**
	 * Cached answer of useCAFViewHandler; null means it has not been looked up yet, and release()
	 * puts it back to null.
	 */
	protected Boolean m_useCAFViewHandler;

	protected Application m_application;

	protected ResponseStream m_stream;

	protected ResponseWriter m_writer;

	protected ELContext m_elContext;

	public BaseFacesContext() {
		super();
	}

	public BaseFacesContext(final FacesContext wrapped) {
		super(wrapped);
	}

	@Override
	public Application getApplication() {
		assertNotReleased();
		// The application is fetched once and kept; release() does not clear it.
		if (m_application == null) {
			m_application = CAFApplicationFactory.getCAFApplication();
		}
		return m_application;
	}

	@Override
	public void addMessage(final String clientId, final FacesMessage message) {
		super.addMessage(clientId, message);
		// Besides storing the message, logs "summary: detail" at info level; a null detail appears
		// as the text "null" through string concatenation.
		LogUtils.log(LogUtils.LEVEL_INFO, message.getSummary() + ": " + message.getDetail());
	}

	public ResponseStream getResponseStream() {
		assertNotReleased();

		// Note that a null response stream here just means that no one has set it. It
		// is NOT illegal,
		// just that they can't write to it yet.
		return m_stream;
	}

	public void setResponseStream(final ResponseStream stream) {
		assertNotReleased();

		m_stream = stream;
	}

	@Override
	public ResponseWriter getResponseWriter() {
		assertNotReleased();

		// Note that a null response writer here just means that no one has set it.
		// It is NOT illegal, just that they can't write to it yet.
		return m_writer;
	}

	@Override
	public void setResponseWriter(final ResponseWriter writer) {
		assertNotReleased();

		m_writer = writer;
	}

	@Override
	public ELContext getELContext() {
		// Wraps the delegate's EL context in a CAFELContext once and reuses it until release()
		// drops it; unlike the stream and writer accessors, this one does not check the released
		// flag.
		if (m_elContext == null) {
			m_elContext = new CAFELContext(super.getELContext());
		}

		return m_elContext;
	}

	@Override
	public void release() {
		// Per-request state is cleared before delegating, while the application reference is kept.
		m_released = true;
		m_useCAFViewHandler = null;
		m_stream = null;
		m_writer = null;
		m_elContext = null;
		super.release();
	}

	protected void assertNotReleased() {
		if (m_released) {
			throw new IllegalStateException();
		}
	}

	protected boolean useCAFViewHandler() {
		if (m_useCAFViewHandler == null) {
			// Boolean.TRUE.equals yields false when the request attribute is missing or is
			// anything other than Boolean.TRUE, so the cached value is never null after the first
			// call.
			m_useCAFViewHandler = Boolean.TRUE.equals(getExternalContext().getRequestMap().get("com.talrero.caf.faces.view.FILTER_KEY"));
		}
		return (m_useCAFViewHandler);
	}

	public abstract class BaseExternalContext extends ExternalContextWrapper {

		/**
		 * Replacement writer; while it is null, getResponseOutputWriter falls back to the wrapped
		 * context's writer.
		 */
		private Writer responseOutputWriter;

		public BaseExternalContext() {
			super();
		}

		public BaseExternalContext(final ExternalContext wrapped) {
			super(wrapped);
		}

		protected void release() {
		}

		@Override
		public Writer getResponseOutputWriter() throws IOException {
			if (responseOutputWriter != null) {
				return responseOutputWriter;
			}
			return super.getResponseOutputWriter();
		}

		public void setResponseOutputWriter(final Writer writer) {
			responseOutputWriter = writer;
		}

		@Override
		public String encodeBookmarkableURL(final String baseUrl, Map<String, List<String>> parameters) {
			// Splits the query string off the base URL, puts its decoded pairs into the parameter
			// map and lets the wrapped context encode the bare URL. For "/page?x=1&y=a%20b" the
			// base becomes "/page" with x=[1] and y=["a b"]. Pairs that do not split into exactly
			// two parts, or that have a blank name, are dropped, so "flag", "x=" and "a=b=c" are
			// ignored.
			int index = baseUrl.indexOf('?');
			String realBaseUrl = baseUrl;
			if (index != -1) {
				String queryString = baseUrl.substring(index + 1);
				realBaseUrl = baseUrl.substring(0, index);
				String[] paramValues = queryString.split("&");
				for (String paramValue : paramValues) {
					String[] parts = paramValue.split("=");
					if (parts.length != 2 || parts[0].trim().length() == 0) {
						// Just ignore it
						continue;
					}

					String paramName = null;
					String value = null;
					try {
						paramName = URLDecoder.decode(parts[0], "UTF-8");
						value = URLDecoder.decode(parts[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new FacesException(e);
					}
					if (parameters == null) {
						parameters = new HashMap<String, List<String>>();
					}
					// Entries go into the caller's map when one is passed, replacing any value
					// already under that name; a name repeated in the query keeps only its last
					// value.
					parameters.put(paramName, Arrays.asList(value));
				}
			}

			return super.encodeBookmarkableURL(realBaseUrl, parameters);
		}

		@Override
		public String encodeRedirectURL(final String baseUrl, Map<String, List<String>> parameters) {
			// Same query-string extraction as encodeBookmarkableURL, done before the wrapped
			// redirect encoding.
			int index = baseUrl.indexOf('?');
			String realBaseUrl = baseUrl;
			if (index != -1) {
				String queryString = baseUrl.substring(index + 1);
				realBaseUrl = baseUrl.substring(0, index);
				String[] paramValues = queryString.split("&");
				for (String paramValue : paramValues) {
					String[] parts = paramValue.split("=");
					if (parts.length != 2 || parts[0].trim().length() == 0) {
						// Just ignore it
						continue;
					}

					String paramName = null;
					String value = null;
					try {
						paramName = URLDecoder.decode(parts[0], "UTF-8");
						value = URLDecoder.decode(parts[1], "UTF-8");
					} catch (UnsupportedEncodingException e) {
						throw new FacesException(e);
					}
					if (parameters == null) {
						parameters = new HashMap<String, List<String>>();
					}
					parameters.put(paramName, Arrays.asList(value));
				}
			}

			return super.encodeRedirectURL(realBaseUrl, parameters);
		}
	}
}
