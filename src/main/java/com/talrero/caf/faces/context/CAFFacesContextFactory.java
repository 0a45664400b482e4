/*
 * Faces context factory that decorates the contexts made by the factory it wraps, and also offers
 * deprecated static helpers that build a context outside a normal request. getFacesContext returns
 * any context that is already a BaseFacesContext unchanged. Other contexts are wrapped in a
 * ServletFacesContext and then in a wrapper whose EL context is a CAFELContext. The createContext
 * overloads fill in the missing pieces: an in-process servlet context, request, response and
 * session, plus a lifecycle chosen from the servlet init parameter. They then obtain the context
 * from the factory registered with FactoryFinder and wrap it in a ServletFacesContext.
 */
package com.talrero.caf.faces.context;

import com.talrero.caf.faces.context.inproc.InprocServletContext;
import com.talrero.caf.faces.context.inproc.InprocServletRequest;
import com.talrero.caf.faces.context.inproc.InprocServletResponse;
import com.talrero.caf.faces.context.inproc.InprocServletSession;
import com.talrero.caf.faces.el.CAFELContext;

import javax.el.ELContext;
import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.webapp.FacesServlet;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CAFFacesContextFactory extends FacesContextFactory {

	protected FacesContextFactory wrapped = null;

	/**
	 * If this constructor is invoked, it will throw an unsupported operation exceptions.
	 */
	@Deprecated
	public CAFFacesContextFactory() {
		// Raise exceptions.
		throw new UnsupportedOperationException();
	}

	public CAFFacesContextFactory(final FacesContextFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public FacesContextFactory getWrapped() {
		return wrapped;
	}

	@Deprecated
	public static Lifecycle getLifecycle() {
		return getLifecycle(null);
	}

	/**
	 * Uses the lifecycle id from the FacesServlet.LIFECYCLE_ID_ATTR init parameter when it is
	 * present and non-empty, otherwise the default lifecycle; a null servlet context also gives
	 * the default.
	 */
	@Deprecated
	public static Lifecycle getLifecycle(final ServletContext servletContext) {
		String lifecycleId = LifecycleFactory.DEFAULT_LIFECYCLE;
		LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);

		if (servletContext != null) {
			String servletLifecycleId = servletContext.getInitParameter(FacesServlet.LIFECYCLE_ID_ATTR);
			if (servletLifecycleId != null && servletLifecycleId.length() > 0) {
				lifecycleId = servletLifecycleId;
			}
		}
		Lifecycle lifecycle = lifecycleFactory.getLifecycle(lifecycleId);
		return lifecycle;
	}

	@Deprecated
	public static FacesContext createContext() {

		InprocServletContext servletContext = new InprocServletContext();

		FacesContext result = createContext(servletContext);

		return result;
	}

	@Deprecated
	public static FacesContext createContext(final ServletContext servletContext) {
		InprocServletRequest request = new InprocServletRequest();
		InprocServletResponse response = new InprocServletResponse();
		InprocServletSession session = (InprocServletSession) request.getSession();
		session.setServletContext(servletContext);

		return createContext(getLifecycle(servletContext), servletContext, request, response);
	}

	@Deprecated
	public static FacesContext createContext(final HttpServletRequest request, final HttpServletResponse response) {
		// The servlet context is read through the request's session, and getSession() creates a
		// session if the request has none.
		ServletContext servletContext = request.getSession().getServletContext();
		return createContext(servletContext, request, response);
	}

	@Deprecated
	public static FacesContext createContext(final ServletContext servletContext, final HttpServletRequest request, final HttpServletResponse response) {
		return createContext(getLifecycle(servletContext), servletContext, request, response);
	}

	@Deprecated
	public static FacesContext createContext(final Lifecycle lifecycle, final ServletContext servletContext, final HttpServletRequest request, final HttpServletResponse response) {
		// bridge to impl factory
		FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
		// FactoryFinder supplies the factory configured for the application, and its result is
		// wrapped in a ServletFacesContext whatever its type.
		FacesContext implContext = contextFactory.getFacesContext(servletContext, request, response, lifecycle);
		ServletFacesContext servletFacesContext = new ServletFacesContext(implContext);
		return servletFacesContext;
	}

	@Override
	public FacesContext getFacesContext(final Object context, final Object request, final Object response, final Lifecycle lifecycle) throws FacesException {
		FacesContext fctx = getWrapped().getFacesContext(context, request, response, lifecycle);
		// Contexts that already extend BaseFacesContext are returned as they are, so they are not
		// wrapped twice.
		if (fctx instanceof BaseFacesContext) {
			return fctx;
		}

		ServletFacesContext servletFacesContext = new ServletFacesContext(fctx);

		// Wrapper that lazily replaces the EL context with a CAFELContext
		FacesContextWrapper contextWrapper = new FacesContextWrapper(servletFacesContext) {

			// Volatile, so that the double-checked creation in getELContext publishes a fully
			// built CAFELContext to other threads.
			protected volatile ELContext m_elContext;

			@Override
			public ELContext getELContext() {
				if (m_elContext == null) {
					// The lock is the FacesContextWrapper class object, shared by every wrapper
					// instance, so EL context creation is serialized across all contexts; the
					// second null check stops a thread that waited from replacing a context
					// another thread has just made.
					synchronized (FacesContextWrapper.class) {
						if (m_elContext == null) {
							m_elContext = new CAFELContext(super.getELContext());
						}
					}
				}

				return m_elContext;
			}

			@Override
			public void release() {
				// Dropping the cached EL context means a later call builds a new CAFELContext from
				// whatever the wrapped context then returns.
				m_elContext = null;
				super.release();
			}

		};

		return contextWrapper;
	}
}
