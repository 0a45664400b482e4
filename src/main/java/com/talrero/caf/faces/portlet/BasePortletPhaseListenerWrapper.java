package com.talrero.caf.faces.portlet;

import com.talrero.caf.common.ObjectUtil;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper class for managing portlet phase listeners.
 * This class should be inherited to create portlet phase listener wrapper for the portlet specification.
 */
public abstract class BasePortletPhaseListenerWrapper implements PhaseListener {
	private static final long serialVersionUID = 1899236300652731337L;

	// the wrapped listener, loaded at most once
	protected PhaseListener wrapped = null;
	/**
	 * Set before loading is attempted, so a failed load is never retried and the wrapper stays
	 * inert.
	 */
	protected Boolean triedLoading = Boolean.FALSE;
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Called to retrieve the class name of the concrete implementation of this wrapper. 
	 * @return the class name of the wrapped PhaseListener
	 */
	protected abstract String getWrappedClassName();
	
	
	/**
	 * Constructs an instanceof this class
	 */
	public BasePortletPhaseListenerWrapper() {
		// Loads eagerly so the phase id is known when the listener is registered.
		super();
		// Load the wrapped PhaseListener, hopefully before its needed
		getWrapped();
	}

	/**
	 * Returns the portlet PhaseListener that this class is wrapping if available.
	 */
	protected PhaseListener getWrapped() {
		// check once to see if we've tried to load the wrapped
		// listener
		if (null == wrapped && !triedLoading) {
			triedLoading = Boolean.TRUE;
			String wrappedClassName = getWrappedClassName();
			// The shared loader setting is swapped and restored in finally, so other lookups go
			// back to the original loader even when loading fails.
			ClassLoader originalClassLoader = ObjectUtil.getClassLoader();
			try {	
				// use the context class loader
				ObjectUtil.setClassLoader(Thread.currentThread().getContextClassLoader());
				Class<?> wrappedClass = ObjectUtil.getClass(wrappedClassName);
				wrapped = (PhaseListener) wrappedClass.newInstance();
			} catch (Exception e) {
				// A failure is logged and then swallowed; the wrapper then forwards nothing.
				logger.error("Failed to load class: " + wrappedClassName, e); 
			} finally {
				ObjectUtil.setClassLoader(originalClassLoader);
			}

		}
		return wrapped;
	}


	/**
	 * Checks to see if a portletContext is available
	 * @param facesContext the context from which to check
	 */
	protected boolean isPortletContext(FacesContext facesContext) {
		// Matches the exact class name, so subclasses of that context are not treated as portlet
		// contexts.
		boolean isPortletContext = "com.talrero.caf.faces.portlet.PortletFacesContext".equals(facesContext.getClass().getName());
		return isPortletContext;
	}

	@Override
	public void afterPhase(PhaseEvent ev) {
		// if in a portletContext, delegate
		if (isPortletContext(ev.getFacesContext())) {
			PhaseListener pl = getWrapped();
			if (null != pl) {
				pl.afterPhase(ev);
			}
		}

	}

	@Override
	public void beforePhase(PhaseEvent ev) {
		// if in a portletContext, delegate
		if (isPortletContext(ev.getFacesContext())) {
			PhaseListener pl = getWrapped();
			if (null != pl) {
				pl.beforePhase(ev);
			}
		}
	}

	@Override
	public PhaseId getPhaseId() {
		PhaseListener pl = getWrapped();
		if (null != pl) {
			// The phase id is taken from the wrapped listener, whether or not the request is in a
			// portlet context.
			return pl.getPhaseId();
		} else {
			// don't know what to return
			return PhaseId.ANY_PHASE;
		}
	}
}
