package com.talrero.caf.faces.portlet;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;

/**
 * The exception handler that {@link PortletExceptionHandlerFactory} puts around the handler of
 * the JSF implementation. Every event is handled by the wrapped handler; an exception it
 * rethrows during a portlet action is caught and reported by {@link PortletLifecycle}, so the
 * portlet container keeps control of the request.
 */
public class PortletExceptionHandlerImpl extends ExceptionHandlerWrapper {
	private final ExceptionHandler wrapped;

	public PortletExceptionHandlerImpl(ExceptionHandler wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ExceptionHandler getWrapped() {
		// Nothing else is overridden, so ExceptionHandlerWrapper passes every call to this
		// handler.
		return wrapped;
	}
}
