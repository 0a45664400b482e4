/*
 * Gives code that runs outside a servlet container a ServletContext. Attributes and init
 * parameters live in two lazily created hash maps, resources come from the current class loader,
 * and logging goes to java.util.logging. Lookups of dispatchers, servlets, registrations and real
 * paths answer null or empty, and every method that would register servlets, filters, listeners,
 * roles or session tracking modes throws UnsupportedOperationException. release empties both maps,
 * and any later call starts over with new empty ones.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.descriptor.JspConfigDescriptor;

/**
 * Servlet context of an in-process request (one made without a servlet
 * container): attributes and init parameters are kept in memory, resources
 * are read from the class path, and nothing can be registered.
 */
public class InprocServletContext
implements   ServletContext {
	/**
	 * Null until first use and again after release; reached through getAttributes, which replaces
	 * a null field with a new map.
	 */
	protected Map<String,Object> m_attributes;
	protected Map<String,String> m_initParameters;

	/**
	 * The maps are cleared before being dropped, so anyone still holding a reference to an old map
	 * sees it empty; a second call does nothing thanks to the null checks.
	 */
	public void release () {
		if  (m_attributes != null) m_attributes.clear ();
		m_attributes = null;
		if  (m_initParameters != null) m_initParameters.clear ();
		m_initParameters = null;
	}
	protected Map<String,Object> getAttributes () {
		if  (m_attributes == null) {
			m_attributes = new HashMap<String,Object> ();
		}
		return m_attributes;
	}
	protected Map<String,String> getInitParameters () {
		if  (m_initParameters == null) {
			m_initParameters = new HashMap<String,String> ();
		}
		return m_initParameters;
	}
	public Object getAttribute (String name) {
		return getAttributes ().get (name);
	}
	public Enumeration<String> getAttributeNames () {
		// The keys are copied, so the enumeration is unaffected by attributes set or removed while
		// it is being read.
		return Collections.enumeration (new ArrayList<String> (getAttributes ().keySet ()));
	}
	public void setAttribute (String name, Object value) {
		// A null value is treated as removal, so no name is ever mapped to null and
		// getAttributeNames lists only names with values.
		if  (value == null) {
			removeAttribute (name);
		} else {
			getAttributes ().put (name, value);
		}
	}
	public void removeAttribute (String name) {
		getAttributes ().remove (name);
	}
	public String getInitParameter (String name) {
		return getInitParameters ().get (name);
	}
	public Enumeration<String> getInitParameterNames () {
		return Collections.enumeration (new ArrayList<String> (getInitParameters ().keySet ()));
	}
	public boolean setInitParameter (String name, String value) {
		// The first value wins: a name already present is left unchanged and false is returned,
		// e.g. setting "a" to "1" then to "2" keeps "1".
		if  (getInitParameters ().containsKey (name)) {
			return false;
		}
		getInitParameters ().put (name, value);
		return true;
	}
	public String getContextPath () {
		// Empty string, the path of a context at the root.
		return "";
	}
	public ServletContext getContext (String uripath) {
		return null;
	}
	public int getMajorVersion () {
		// Reports servlet API 3.1; the effective versions below repeat these values.
		return 3;
	}
	public int getMinorVersion () {
		return 1;
	}
	public int getEffectiveMajorVersion () {
		return getMajorVersion ();
	}
	public int getEffectiveMinorVersion () {
		return getMinorVersion ();
	}
	public String getMimeType (String file) {
		// Guessed by URLConnection from the file name's extension; null when the extension is
		// unknown.
		return java.net.URLConnection.guessContentTypeFromName (file);
	}
	public Set<String> getResourcePaths (String path) {
		return null;
	}
	protected String toResourceName (String path) {
		// Class loader resource names take no leading slash, so one is stripped: "/META-INF/x.xml"
		// becomes "META-INF/x.xml". Null and relative paths pass through unchanged.
		return (path != null && path.startsWith ("/")) ? path.substring (1) : path;
	}
	public URL getResource (String path) throws MalformedURLException {
		return getClassLoader ().getResource (toResourceName (path));
	}
	public InputStream getResourceAsStream (String path) {
		return getClassLoader ().getResourceAsStream (toResourceName (path));
	}
	public RequestDispatcher getRequestDispatcher (String path) {
		return null;
	}
	public RequestDispatcher getNamedDispatcher (String name) {
		return null;
	}
	@Deprecated
	public Servlet getServlet (String name) throws ServletException {
		return null;
	}
	@Deprecated
	public Enumeration<Servlet> getServlets () {
		return Collections.emptyEnumeration ();
	}
	@Deprecated
	public Enumeration<String> getServletNames () {
		return Collections.emptyEnumeration ();
	}
	public void log (String msg) {
		// Plain messages go out at INFO and messages with a throwable at SEVERE, both under a
		// logger named after this class.
		Logger.getLogger (InprocServletContext.class.getName ()).info (msg);
	}
	@Deprecated
	public void log (Exception exception, String msg) {
		// Deprecated form with reversed parameters; it only swaps them into log(String,
		// Throwable).
		log (msg, exception);
	}
	public void log (String message, Throwable throwable) {
		Logger.getLogger (InprocServletContext.class.getName ()).log (Level.SEVERE, message, throwable);
	}
	public String getRealPath (String path) {
		return null;
	}
	public String getServerInfo () {
		return "inproc";
	}
	public String getServletContextName () {
		return null;
	}
	public ServletRegistration.Dynamic addServlet (String servletName, String className) {
		throw new UnsupportedOperationException ();
	}
	public ServletRegistration.Dynamic addServlet (String servletName, Servlet servlet) {
		throw new UnsupportedOperationException ();
	}
	public ServletRegistration.Dynamic addServlet (String servletName, Class<? extends Servlet> servletClass) {
		throw new UnsupportedOperationException ();
	}
	public <T extends Servlet> T createServlet (Class<T> clazz) throws ServletException {
		throw new UnsupportedOperationException ();
	}
	public ServletRegistration getServletRegistration (String servletName) {
		return null;
	}
	public Map<String, ? extends ServletRegistration> getServletRegistrations () {
		return Collections.emptyMap ();
	}
	public FilterRegistration.Dynamic addFilter (String filterName, String className) {
		throw new UnsupportedOperationException ();
	}
	public FilterRegistration.Dynamic addFilter (String filterName, Filter filter) {
		throw new UnsupportedOperationException ();
	}
	public FilterRegistration.Dynamic addFilter (String filterName, Class<? extends Filter> filterClass) {
		throw new UnsupportedOperationException ();
	}
	public <T extends Filter> T createFilter (Class<T> clazz) throws ServletException {
		throw new UnsupportedOperationException ();
	}
	public FilterRegistration getFilterRegistration (String filterName) {
		return null;
	}
	public Map<String, ? extends FilterRegistration> getFilterRegistrations () {
		return Collections.emptyMap ();
	}
	public SessionCookieConfig getSessionCookieConfig () {
		return null;
	}
	public void setSessionTrackingModes (Set<SessionTrackingMode> sessionTrackingModes) {
		throw new UnsupportedOperationException ();
	}
	public Set<SessionTrackingMode> getDefaultSessionTrackingModes () {
		return Collections.emptySet ();
	}
	public Set<SessionTrackingMode> getEffectiveSessionTrackingModes () {
		return Collections.emptySet ();
	}
	public void addListener (String className) {
		throw new UnsupportedOperationException ();
	}
	public <T extends EventListener> void addListener (T t) {
		throw new UnsupportedOperationException ();
	}
	public void addListener (Class<? extends EventListener> listenerClass) {
		throw new UnsupportedOperationException ();
	}
	public <T extends EventListener> T createListener (Class<T> clazz) throws ServletException {
		throw new UnsupportedOperationException ();
	}
	public JspConfigDescriptor getJspConfigDescriptor () {
		return null;
	}
	public ClassLoader getClassLoader () {
		// Prefers the thread's context class loader, which may differ per thread, and falls back
		// to the loader of this class when none is set; getResource and getResourceAsStream both
		// go through it.
		ClassLoader loader = Thread.currentThread ().getContextClassLoader ();
		return (loader != null) ? loader : InprocServletContext.class.getClassLoader ();
	}
	public void declareRoles (String... roleNames) {
		throw new UnsupportedOperationException ();
	}
	public String getVirtualServerName () {
		return null;
	}
}
