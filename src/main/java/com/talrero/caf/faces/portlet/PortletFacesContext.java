/*
 * Adapts the JSF FacesContext to a portlet request. initialize stores the portlet config or
 * context, the request and the response, and a lazily created PortletExternalContext answers
 * external-context queries by reading those fields from the enclosing instance whenever it is
 * called. Response writers and streams are only built for render responses. Writers are wrapped so
 * that html output gets an HTMLResponseWriter, optional pretty printing and no doctype or
 * preamble. Action requests always count as postbacks, and release clears the request objects and
 * the external context's cached maps, so initialize must run again before the instance serves
 * another request.
 */
package com.talrero.caf.faces.portlet;

import com.talrero.caf.faces.context.BaseAttributeMap;
import com.talrero.caf.faces.context.BaseFacesContext;
import com.talrero.caf.faces.context.PrettyPrintingResponseWriter;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.export.PortletExportActionHelper;
import com.talrero.caf.faces.render.html.HTMLResponseWriter;
import com.talrero.caf.faces.render.html.util.PortletURLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.component.TransientStateHelper;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseStream;
import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;
import javax.faces.render.RenderKit;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FacesContext for portlet requests. Builds on BaseFacesContext and exposes
 * the portlet context, config, request and response through a portlet
 * specific ExternalContext.
 * 
 */
public class PortletFacesContext extends BaseFacesContext {
	// PortletContext
	protected PortletContext m_portletContext = null;

	// PortletConfig
	protected PortletConfig m_portletConfig = null;

	// PortletRequest
	protected PortletRequest m_request = null;

	// PortletResponse
	protected PortletResponse m_response = null;

	// ExternalContext
	protected PortletExternalContext m_externalContext = null;

	// LOGGER
	private static final Log log = LogFactory
			.getLog(PortletFacesContext.class);

	// The util for url manipulation
	private static final PortletURLUtils portletUrlUtils = new PortletURLUtils();

	private final static PortletExportActionHelper portletExportActionHelper = new PortletExportActionHelper();

	/**
	 * Create a new instance with an uninitialized FacesContext.
	 */
	public PortletFacesContext() {
		super();
	}

	/**
	 * Create a new instance with an initialized FacesContext.
	 */
	public PortletFacesContext(FacesContext wrapped) {
		super(wrapped);
	}

	@Override
	public ExternalContext getExternalContext() {
		assertNotReleased();
		// Built on first use and cached until release. It wraps the delegate FacesContext's
		// ExternalContext, but reads the portlet objects held by this instance.
		if (m_externalContext == null) {
			m_externalContext = new PortletExternalContext(getWrapped()
					.getExternalContext());
		}
		return m_externalContext;
	}

	@Override
	public boolean isPostback() {
		// Optimization: if an ActionRequest, we can just assume we're in a
		// postback
		if (m_request instanceof ActionRequest) {
			// Any action request is treated as a postback without consulting the view root or the
			// superclass.
			return true;
		}

		// Check if postback mode was forced through the view root's
		// transient state
		UIViewRoot viewRoot = getViewRoot();
		// The view root can be null before a view is restored. Passing false to
		// getTransientStateHelper does not create a helper, so null here means nothing was ever
		// stored.
		if (viewRoot != null) {
			TransientStateHelper transientStateHelper = viewRoot
					.getTransientStateHelper(false);
			if (transientStateHelper != null) {
				// Only an explicit Boolean.TRUE under this key forces a postback. An absent key or
				// any other value falls through to the default check.
				if (Boolean.TRUE.equals(transientStateHelper
						.getTransient("PortletRequest-forcePostback"))) {
					return true;
				}
			}
		}

		// Fall back on default behavior
		return super.isPostback();
	}

	@Override
	public ResponseStream getResponseStream() {
		assertNotReleased();

		// The stream is built once, and only when the CAF view handler is in use and the response
		// is a render response. Otherwise the current m_stream is returned as it is, which may be
		// null. The IOException is rethrown unchecked because this signature cannot declare it.
		if ((m_stream == null) && useCAFViewHandler()) {
			if (m_response instanceof RenderResponse) {
				try {
					m_stream = getRenderKit()
							.createResponseStream(
									((RenderResponse) m_response)
											.getPortletOutputStream());
				} catch (IOException e) {
					log.error("Error getting response stream", e);
					throw new RuntimeException(e);
				}
			}
		}

		return m_stream;
	}

	@Override
	public ResponseWriter getResponseWriter() {
		assertNotReleased();
		// Built once per request, and only for render responses; during an action request m_writer
		// stays null and null is returned.
		if (m_writer == null) {
			if (m_response instanceof RenderResponse) {
				String contentType = ((RenderResponse) m_response)
						.getContentType();
				String charset = ((RenderResponse) m_response)
						.getCharacterEncoding();

				try {
					RenderKit renderKit = getRenderKit();
					// Returns null without caching anything, so a later call tries again once a
					// render kit is available.
					if (renderKit == null) {
						return null;
					}
					m_writer = renderKit
							.createResponseWriter(
									((RenderResponse) m_response).getWriter(),
									contentType, charset);
				} catch (IOException e) {
					log.error("Error getting response writer", e);
					throw new RuntimeException(e);
				}
				// Convenience, always return an HTMLResponseWriter for html
				// documents
				if ("text/html".equals(contentType)) {
					// Wrapping order matters: HTMLResponseWriter is innermost, pretty printing is
					// next, and doctype suppression is outermost so those calls are absorbed
					// first. For example, content type text/html with PRETTY_PRINT set yields
					// Suppress(Pretty(HTML(renderKitWriter))). Only the exact string text/html
					// matches here.
					m_writer = new HTMLResponseWriter(m_writer);
				}

				// Convenience, always return a PrettyPrintingResponseWriter when
				// PRETTY_PRINT is set to indent the markup properly
				if (ConvertUtils
						.isTrue(getExternalContext()
								.getInitParameter(
										"com.talrero.caf.faces.context.PRETTY_PRINT")))
					m_writer = new PrettyPrintingResponseWriter(m_writer);

				// Suppress doctype and preamble output for portlets
				m_writer = new SuppressDoctypeAndPreambleResponseWriter(
						m_writer);
			}
		}
		return m_writer;
	}

	/**
	 * A ResponseWriterWrapper that suppresses output of doctype and preamble
	 * tags.
	 */
	static class SuppressDoctypeAndPreambleResponseWriter extends
			ResponseWriterWrapper {

		/**
		 * The wrapped ResponseWriter instance
		 */
		private ResponseWriter wrapped = null;

		/**
		 * Holds the writer that every method not overridden here is delegated to through
		 * getWrapped.
		 */
		public SuppressDoctypeAndPreambleResponseWriter(ResponseWriter wrapped) {
			this.wrapped = wrapped;
		}

		public ResponseWriter getWrapped() {
			return wrapped;
		}

		public ResponseWriter cloneWithWriter(Writer writer) {
			// super.cloneWithWriter asks the wrapped writer for its clone. The clone is then
			// re-wrapped in the same order getResponseWriter uses, so cloned writers also drop
			// doctypes and preambles.
			ResponseWriter newWriter = super.cloneWithWriter(writer);

			// Convenience, always return an HTMLResponseWriter for html
			// documents
			if ("text/html".equals(getContentType())) {
				newWriter = new HTMLResponseWriter(newWriter);
			}

			// Convenience, always return a PrettyPrintingResponseWriter when
			// PRETTY_PRINT is set to indent the markup properly
			FacesContext facesContext = FacesContext.getCurrentInstance();
			// This static nested class has no link to the enclosing context, so the PRETTY_PRINT
			// flag is read through the current FacesContext. When no context is current, pretty
			// printing is skipped.
			if (facesContext != null
					&& ConvertUtils
							.isTrue(facesContext
									.getExternalContext()
									.getInitParameter(
											"com.talrero.caf.faces.context.PRETTY_PRINT")))
				newWriter = new PrettyPrintingResponseWriter(newWriter);

			// Suppress doctype and preambles
			newWriter = new SuppressDoctypeAndPreambleResponseWriter(newWriter);

			return newWriter;
		}

		/**
		 * <p>
		 * Overridden to ignore doctypes; all doctypes are absorbed silently.
		 * </p>
		 */
		public void writeDoctype(String doctype) throws IOException {
			// Do nothing
		}

		/**
		 * <p>
		 * Overridden to ignore preambles; all preambles are absorbed silently.
		 * </p>
		 */
		public void writePreamble(String preamble) throws IOException {
			// Do nothing
		}
	}

	/**
	 * Drops the portlet request objects and releases the external context's cached maps before the
	 * base class release. It must run before the instance is initialized for another request, or
	 * stale maps would still answer for the old request.
	 */
	public void release() {
		m_portletContext = null;
		m_request = null;
		m_response = null;
		if (m_externalContext != null) {
			m_externalContext.release();
		}
		m_externalContext = null;
		super.release();
	}

	/**
	 * Initializes this instance with the portlet objects of the current
	 * request.
	 * 
	 * @param context
	 *            the PortletConfig or PortletContext
	 * @param request
	 *            the PortletRequest
	 * @param response
	 *            the PortletResponse
	 */
	public void initialize(Object context, Object request, Object response) {
		// Store the portlet config and context
		if (context instanceof PortletConfig) {
			// Given a config, the context is derived from it, so init parameter lookups can
			// consult the config first and then the context.
			m_portletConfig = (PortletConfig) context;
			m_portletContext = m_portletConfig.getPortletContext();
		} else if (context instanceof PortletContext) {
			// Given only a context, the config is cleared so lookups go straight to the context.
			// Any other type leaves both fields as they were.
			m_portletConfig = null;
			m_portletContext = (PortletContext) context;
		}
		// These casts throw ClassCastException for non-portlet objects, while null passes through
		// and leaves the external context answering with its no-request fallbacks.
		m_request = (PortletRequest) request;
		m_response = (PortletResponse) response;
	}

	/**
	 * This class wraps an ExternalContext instance.
	 * 
	 */
	public class PortletExternalContext extends
			BaseFacesContext.BaseExternalContext {
		// Application attributes
		protected Map<String, Object> m_applicationAttributeMap = null;

		// Initialization parameters
		protected Map<String, String> m_initParameterMap = null;

		// Request cookies
		protected Map<String, Object> m_cookieMap = null;

		// HTTP request headers
		protected Map<String, String> m_requestHeaderMap = null;

		// HTTP request header value array
		protected Map<String, String[]> m_requestHeaderValuesMap = null;

		// Request attribute
		protected Map<String, Object> m_requestAttributeMap = null;

		// Request parameters
		protected Map<String, String> m_requestParameterMap = null;

		// Request parameter values
		protected Map<String, String[]> m_requestParameterValuesMap = null;

		// Session attributes
		protected Map<String, Object> m_sessionAttributeMap = null;

		// Request locales
		protected List<Locale> m_requestLocales = null;

		// Request param names
		protected List<String> m_requestParameterNames = null;

		/**
		 * Construct a new PortletExternalContext instance.
		 */
		public PortletExternalContext() {
			super();
		}

		/**
		 * An inner class, so every method reads m_request, m_response, m_portletConfig and
		 * m_portletContext from the enclosing PortletFacesContext at the moment it is called, not
		 * at construction.
		 */
		public PortletExternalContext(ExternalContext wrapped) {
			super(wrapped);
		}

		public void dispatch(String path) throws IOException {
			// A null path is rejected with IllegalStateException rather than being passed to the
			// container.
			if (path == null) {
				throw new IllegalStateException(
						"Cannot dispatch to null path");
			}

			// Dispatching is only possible as an include during the render phase; in an action
			// request it throws.
			if ((m_request instanceof RenderRequest)
					&& (m_response instanceof RenderResponse)) {
				PortletRequestDispatcher dispatcher = m_portletContext
						.getRequestDispatcher(path);
				// When the container finds no dispatcher for the path, the call silently does
				// nothing.
				if (dispatcher != null) {
					try {
						dispatcher.include((RenderRequest) m_request,
								(RenderResponse) m_response);
					} catch (PortletException e) {
						// The PortletException becomes an IOException carrying the cause's message
						// if there is a cause, otherwise its own message. The exception object
						// itself is not attached as the cause.
						throw new IOException("Error dispatching to " + path
								+ ". original error: "
								+ (e.getCause()!=null?e.getCause().getMessage():e.getMessage()));
					}
				}
			} else {
				throw new IllegalStateException("Must be a RenderRequest");
			}
		}

		/**
		 * Action and resource URLs are both encoded with the response's encodeURL; without a
		 * response, the URL is returned unchanged.
		 */
		public String encodeActionURL(String url) {

			if (m_response != null) {
				return m_response.encodeURL(url);
			} else {
				return url;
			}

		}

		/**
		 * The namespace prefix is added only in render responses. For example, a namespace of _p1_
		 * and ns form gives _p1_form, while in an action request form is returned as is.
		 */
		public String encodeNamespace(String ns) {
			if (ns == null) {
				throw new NullPointerException("ns is null");
			}

			if (m_response instanceof RenderResponse) {
				return ((RenderResponse) m_response).getNamespace() + ns;
			} else {
				return ns;
			}
		}

		public String encodeResourceURL(String url) {

			if (m_response != null) {
				return m_response.encodeURL(url);
			} else {
				return url;
			}

		}

		/**
		 * Which map is chosen depends on whether a request is present at the first call. Without
		 * one, a plain HashMap not backed by the portlet context is cached and stays in use until
		 * release.
		 */
		public Map<String, Object> getApplicationMap() {
			if (m_applicationAttributeMap == null) {
				if (m_request != null) {
					m_applicationAttributeMap = new ApplicationAttributeMap();
				} else {
					m_applicationAttributeMap = new HashMap<String, Object>();
				}
			}

			return m_applicationAttributeMap;
		}

		public String getAuthType() {
			if (m_request != null) {
				return m_request.getAuthType();
			} else {
				return null;
			}
		}

		/**
		 * The config is preferred whenever it is set, otherwise the context is returned.
		 */
		public Object getContext() {
			if (m_portletConfig != null) {
				return m_portletConfig;
			}
			return m_portletContext;
		}

		/**
		 * Lookup order is portlet config first, then portlet context. For example, a name defined
		 * only in the context's parameters returns the context's value.
		 */
		public String getInitParameter(String name) {

			// Special handling of javax.faces.STATE_SAVING_METHOD: always
			// report server side state saving
			if ("javax.faces.STATE_SAVING_METHOD".equals(name)) {
				// The state saving method always reads as server, whatever is configured.
				return "server";
			}

			String value = null;
			if (m_portletConfig != null) {
				value = m_portletConfig.getInitParameter(name);
			}
			if (value == null) {
				value = m_portletContext.getInitParameter(name);
			}
			return value;
		}

		public Map<String, String> getInitParameterMap() {
			// Unlike getInitParameter, the map chosen here reads only one source: config
			// parameters when a config is present, otherwise context parameters. It does not apply
			// the forced server state saving value.
			if (m_initParameterMap == null) {
				if (m_request != null) {
					if (m_portletConfig != null) {
						m_initParameterMap = new PortletInitParameterMap();
					} else {
						m_initParameterMap = new WebAppInitParameterMap();
					}
				} else {
					m_initParameterMap = Collections.emptyMap();
				}
			}

			return m_initParameterMap;
		}

		public String getRemoteUser() {
			if (m_request != null) {
				return m_request.getRemoteUser();
			} else {
				return null;
			}
		}

		public Object getRequest() {
			return m_request;
		}

		/**
		 * The portlet request's context path is returned, or an empty string when no request is
		 * set.
		 */
		public String getRequestContextPath() {

			// TODO: Implement decent mapping for context path
			if (m_request != null) {
				return m_request.getContextPath();
			}

			return "";
		}

		public Map<String, Object> getRequestCookieMap() {
			// Cookies are always reported as an empty map; the portlet request is not consulted.
			if (m_cookieMap == null) {
				m_cookieMap = Collections.emptyMap();
			}

			return m_cookieMap;
		}

		public Map<String, String> getRequestHeaderMap() {
			// Headers come from the portlet request's properties. Without a request, an immutable
			// empty map is cached until release.
			if (m_requestHeaderMap == null) {
				if (m_request != null) {
					m_requestHeaderMap = new RequestHeaderMap();
				} else {
					m_requestHeaderMap = Collections.emptyMap();
				}
			}

			return m_requestHeaderMap;
		}

		public Map<String, String[]> getRequestHeaderValuesMap() {
			if (m_requestHeaderValuesMap == null) {
				if (m_request != null) {
					m_requestHeaderValuesMap = new RequestHeaderValuesMap();
				} else {
					m_requestHeaderValuesMap = Collections.emptyMap();
				}
			}
			return m_requestHeaderValuesMap;
		}

		public Locale getRequestLocale() {
			return m_request.getLocale();
		}

		public Iterator<Locale> getRequestLocales() {
			// The locales are copied into a list on the first call, and later iterators walk that
			// snapshot.
			if (m_requestLocales == null) {
				m_requestLocales = Collections.list(m_request.getLocales());
			}

			return m_requestLocales.iterator();
		}

		public Map<String, Object> getRequestMap() {
			// Unlike the header maps, the attribute and parameter maps are built without a
			// null-request fallback.
			if (m_requestAttributeMap == null) {
				m_requestAttributeMap = new RequestAttributeMap();
			}

			return m_requestAttributeMap;
		}

		public Map<String, String> getRequestParameterMap() {
			if (m_requestParameterMap == null) {
				m_requestParameterMap = new RequestParameterMap();
			}

			return m_requestParameterMap;
		}

		public Iterator<String> getRequestParameterNames() {
			// The names are snapshotted on the first call, like the locales, so later iterators
			// walk the same list until release.
			if (m_requestParameterNames == null) {
				m_requestParameterNames = Collections.list(m_request
						.getParameterNames());
			}

			return m_requestParameterNames.iterator();
		}

		public Map<String, String[]> getRequestParameterValuesMap() {
			if (m_requestParameterValuesMap == null) {
				m_requestParameterValuesMap = new RequestParameterValuesMap();
			}

			return m_requestParameterValuesMap;
		}

		public String getRequestPathInfo() {
			/*
			 * Portlets get no access to the path-translation information of
			 * the client request.
			 */
			return null;
		}

		/**
		 * The servlet path is taken from the PORTLET_VIEW_ID request attribute. An absent or
		 * non-String value yields an empty string.
		 */
		public String getRequestServletPath() {
			Object attribute = m_request.getAttribute("PORTLET_VIEW_ID");
			if (attribute instanceof String) {
				return (String) attribute;
			}
			return "";
		}

		public URL getResource(String path) throws MalformedURLException {
			return m_portletContext.getResource(path);
		}

		public InputStream getResourceAsStream(String path) {
			return m_portletContext.getResourceAsStream(path);
		}

		public Set<String> getResourcePaths(String path) {
			return m_portletContext.getResourcePaths(path);
		}

		public Object getResponse() {
			return m_response;
		}

		/**
		 * Returns the PortletSession, honouring create. Without a request, null is returned.
		 */
		public Object getSession(boolean create) {
			if (m_request != null) {
				return m_request.getPortletSession(create);
			}

			return null;
		}

		public Map<String, Object> getSessionMap() {
			if (m_sessionAttributeMap == null) {
				if (m_request != null) {
					// The no-argument getPortletSession creates a session if none exists, so the
					// first call to this method can start one.
					m_sessionAttributeMap = new SessionAttributeMap(
							m_request.getPortletSession());
				} else {
					m_sessionAttributeMap = new HashMap<String, Object>();
				}
			}

			return m_sessionAttributeMap;
		}

		public Principal getUserPrincipal() {
			if (m_request != null) {
				return m_request.getUserPrincipal();
			} else {
				return null;
			}

		}

		public boolean isUserInRole(String role) {
			if (m_request != null) {
				return m_request.isUserInRole(role);
			} else {
				return false;
			}
		}

		public void log(String message, Throwable exception) {
			m_portletContext.log(message, exception);
		}

		public void log(String message) {
			m_portletContext.log(message);
		}

		/**
		 * Redirects are only allowed during the action phase; any other response throws
		 * IllegalStateException.
		 */
		public void redirect(String url) throws IOException {

			if ((m_response != null) && (m_response instanceof ActionResponse)) {

				// For partial requests, fall back on the default redirect
				// behavior
				if (getPartialViewContext().isPartialRequest()) {
					// Partial requests use the base class redirect; full requests ask the action
					// response to send the redirect.
					super.redirect(url);
				} else {
					// Tell the browser to re-request processing the
					// new page
					((ActionResponse)m_response).sendRedirect(url);
				}

				// We don't expect to render a result after the
				// redirect - this terminates any action processing
				responseComplete();
			} else {
				throw new IllegalStateException("Must be an ActionRequest");
			}
		}

		/**
		 * Each cached view is cleared so the next request rebuilds it against its own request and
		 * session.
		 */
		protected void release() {
			m_applicationAttributeMap = null;
			m_initParameterMap = null;
			m_cookieMap = null;
			m_requestHeaderMap = null;
			m_requestHeaderValuesMap = null;
			m_requestAttributeMap = null;
			m_requestParameterMap = null;
			m_requestParameterValuesMap = null;
			m_sessionAttributeMap = null;
			m_requestLocales = null;
			m_requestParameterNames = null;
			super.release();
		}

		/**
		 * A live view of portlet context attributes. keySet copies the attribute names on every
		 * call, so it reflects attributes added elsewhere. put and remove return the value read
		 * just before the change, or null if there was none.
		 */
		protected class ApplicationAttributeMap extends
				BaseAttributeMap<String, Object> {
			public Object get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_portletContext.getAttribute(s);
			}

			public Set<String> keySet() {
				Set<String> keys = new HashSet<String>(Collections
						.list(m_portletContext.getAttributeNames()));
				return Collections.unmodifiableSet(keys);
			}

			public Object put(String key, Object value) {
				String s = (key != null) ? key.toString() : null;
				Object oldValue = m_portletContext.getAttribute(s);
				m_portletContext.setAttribute(s, value);
				return oldValue;
			}

			public Object remove(Object key) {
				String s = (key != null) ? key.toString() : null;
				Object oldValue = m_portletContext.getAttribute(s);
				m_portletContext.removeAttribute(s);
				return oldValue;
			}
		}

		/**
		 * A read-only view of the portlet config's init parameters. The key set is copied once, on
		 * the first keySet call, and reused after that.
		 */
		protected class PortletInitParameterMap extends
				BaseAttributeMap<String, String> {
			protected Set<String> m_keys = null;

			public String get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_portletConfig.getInitParameter(s);
			}

			public Set<String> keySet() {
				if (m_keys == null) {
					m_keys = new HashSet<String>(Collections
							.list(m_portletConfig.getInitParameterNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}
				return m_keys;
			}

			public String put(String key, String value) {
				throw new UnsupportedOperationException();
			}

			public String remove(Object key) {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * The same read-only view as PortletInitParameterMap, but over the portlet context's init
		 * parameters. It is used when no config was supplied.
		 */
		protected class WebAppInitParameterMap extends
				BaseAttributeMap<String, String> {
			protected Set<String> m_keys = null;

			public String get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_portletContext.getInitParameter(s);
			}

			public Set<String> keySet() {
				if (m_keys == null) {
					m_keys = new HashSet<String>(Collections
							.list(m_portletContext.getInitParameterNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}
				return m_keys;
			}

			public String put(String key, String value) {
				throw new UnsupportedOperationException();
			}

			public String remove(Object key) {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * Maps each request property name to its first value through getProperty. The key set is
		 * cached on first use, and any write throws UnsupportedOperationException.
		 */
		protected class RequestHeaderMap extends
				BaseAttributeMap<String, String> {
			protected Set<String> m_keys = null;

			public String get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_request.getProperty(s);
			}

			public Set<String> keySet() {
				if (m_keys == null) {

					m_keys = new HashSet<String>(Collections
							.list(m_request.getPropertyNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}

				return m_keys;
			}

			public String put(String key, String value) {
				throw new UnsupportedOperationException();
			}

			public String remove(Object key) {
				throw new UnsupportedOperationException();
			}
		}

		protected class RequestHeaderValuesMap extends
				BaseAttributeMap<String, String[]> {
			protected Set<String> m_keys = null;

			public String[] get(Object key) {
				String s = (key != null) ? key.toString() : null;
				// All values for the property are collected. A property with no values gives an
				// empty array rather than null.
				ArrayList<String> list = Collections.list(m_request.getProperties(s));
				return list.toArray(new String[list.size()]);
			}

			public Set<String> keySet() {
				if (m_keys == null) {
					m_keys = new HashSet<String>(Collections
							.list(m_request.getPropertyNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}
				return m_keys;
			}

			public String[] put(String key, String[] value) {
				throw new UnsupportedOperationException();
			}

			public String[] remove(Object key) {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * A live view of request attributes. The cached key set is reset by put and remove so the
		 * next keySet re-reads the names. Changes made directly on the request do not reset it.
		 */
		protected class RequestAttributeMap extends
				BaseAttributeMap<String, Object> {
			protected Set<String> m_keys = null;

			public Object get(Object key) {
				// These two include attributes always read as null through get. keySet is taken
				// straight from the request's attribute names and does not filter them.
				if ("javax.servlet.include.servlet_path".equals(key)
						|| "javax.servlet.include.path_info".equals(key)) {
					// Suppress some attributes we don't want present, they
					// can leak through
					return null;
				}

				String s = (key != null) ? key.toString() : null;
				return m_request.getAttribute(s);
			}

			public Set<String> keySet() {
				if (m_keys == null) {
					m_keys = new HashSet<String>(Collections.list(m_request
							.getAttributeNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}
				return m_keys;
			}

			public Object put(String key, Object value) {
				m_keys = null;
				String s = (key != null) ? key.toString() : null;
				Object oldValue = m_request.getAttribute(s);
				m_request.setAttribute(s, value);
				return oldValue;
			}

			public Object remove(Object key) {
				m_keys = null;
				String s = (key != null) ? key.toString() : null;
				Object oldValue = m_request.getAttribute(s);
				m_request.removeAttribute(s);
				return oldValue;
			}
		}

		/**
		 * A read-only view of request parameters, returning the first value of each. The key set
		 * is cached on first use.
		 */
		protected class RequestParameterMap extends
				BaseAttributeMap<String, String> {
			protected Set<String> m_keys = null;

			public String get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_request.getParameter(s);
			}

			public Set<String> keySet() {
				if (m_keys == null) {
					m_keys = new HashSet<String>(Collections
							.list(m_request.getParameterNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}
				return m_keys;
			}

			public String put(String key, String value) {
				throw new UnsupportedOperationException();
			}

			public String remove(Object key) {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * A read-only view returning every value of a parameter as the request gives it. Its keys
		 * come from the same parameter names as RequestParameterMap.
		 */
		protected class RequestParameterValuesMap extends
				BaseAttributeMap<String, String[]> {
			protected Set<String> m_keys = null;

			public String[] get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_request.getParameterValues(s);
			}

			public Set<String> keySet() {
				if (m_keys == null) {
					m_keys = new HashSet<String>(Collections
							.list(m_request.getParameterNames()));
					m_keys = Collections.unmodifiableSet(m_keys);
				}
				return m_keys;
			}

			public String[] put(String key, String[] value) {
				throw new UnsupportedOperationException();
			}

			public String[] remove(Object key) {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * Bound to the session passed in at construction, which is the one getSessionMap obtained.
		 * keySet rebuilds its snapshot on every call, and put and remove return the previous
		 * value.
		 */
		protected class SessionAttributeMap extends
				BaseAttributeMap<String, Object> {
			protected PortletSession m_session = null;

			public SessionAttributeMap(PortletSession session) {
				m_session = session;
			}

			public Object get(Object key) {
				String s = (key != null) ? key.toString() : null;
				return m_session.getAttribute(s);
			}

			public Set<String> keySet() {
				Set<String> keys = new HashSet<String>(Collections.list(m_session
						.getAttributeNames()));
				return Collections.unmodifiableSet(keys);
			}

			public Object put(String key, Object value) {
				String s = (key != null) ? key.toString() : null;
				Object oldValue = m_session.getAttribute(s);
				m_session.setAttribute(s, value);
				return oldValue;
			}

			public Object remove(Object key) {
				String s = (key != null) ? key.toString() : null;
				Object oldValue = m_session.getAttribute(s);
				m_session.removeAttribute(s);
				return oldValue;
			}
		}
	}
}
