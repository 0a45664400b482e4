/*
 * Decorates partial view contexts: creation is passed to the delegate factory, and the result is
 * handed back wrapped together with the requesting FacesContext.
 */
package com.talrero.caf.faces.context;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.PartialViewContextFactory;

/**
 * CafPartialViewContextFactory wraps every PartialViewContext created by the wrapped factory
 * in a CafPartialViewContextWrapper.
 */
public class CafPartialViewContextFactory extends PartialViewContextFactory {

	protected PartialViewContextFactory wrapped = null;

	/**
	 * getPartialViewContext goes through getWrapped, so a factory made with this constructor needs
	 * a delegate before it can build contexts.
	 */
	public CafPartialViewContextFactory() {
		super();
	}

	public CafPartialViewContextFactory(final PartialViewContextFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public PartialViewContextFactory getWrapped() {
		return wrapped;
	}

	@Override
	public PartialViewContext getPartialViewContext(final FacesContext context) {
		PartialViewContext orig = getWrapped().getPartialViewContext(context);
		CafPartialViewContextWrapper cafPartialViewContextWrapper = new CafPartialViewContextWrapper(context, orig);

		return cafPartialViewContextWrapper;
	}
}
