package com.talrero.caf.faces.component;

import com.talrero.caf.faces.bean.BasePhaseListener;

import java.util.Iterator;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.event.PreRemoveFromViewEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.PortletRequest;

/**
 * The phase listener is used to dispatch phase events to the postPage-related methods on all the
 * UIComponent instances in the current view that implement {@link IPostPageComponentPhaseListener}.
 * 
 */
public class PostPageComponentPhaseListener extends BasePhaseListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Looked up once on first use and then shared by every instance for all later portlet
	 * requests.
	 */
	private static Lifecycle portletLifecycle;
	/**
	 * Looked up once on first use and then shared by every instance for all later non-portlet
	 * requests.
	 */
	private static Lifecycle defaultLifecycle;

	private static final String PORTLET_LIFECYCLE_ID = "PORTLET";

	/**
	 * Temporarily subscribes to PostAddToViewEvent and PreRemoveFromViewEvent on the view root while the
	 * render response beforePhase event is distributed, then notifies the listener about new components.
	 * 
	 * @see com.talrero.caf.faces.bean.BasePhaseListener#preRenderView(javax.faces.event.PreRenderViewEvent)
	 */
	@Override
	protected void preRenderView(PreRenderViewEvent viewEvent)
	{
		FacesContext facesCtx = FacesContext.getCurrentInstance();
		UIViewRoot root = facesCtx.getViewRoot();
		AddRemoveDynamicComponentListener listener = new AddRemoveDynamicComponentListener();
		try
		{
			// Subscribed before propagation so that components added or removed by
			// postPageBeforePhase handlers are recorded. The finally block removes the listener
			// even if propagation throws, so it never stays on the root after this call.
			root.subscribeToViewEvent(PostAddToViewEvent.class, listener);
			root.subscribeToViewEvent(PreRemoveFromViewEvent.class, listener);

			// beforePhase skips RENDER_RESPONSE, so the beforePhase event for that phase
			// is distributed here instead
			PhaseEvent event = createPhaseEvent(facesCtx, PhaseId.RENDER_RESPONSE);
			propagateEvent(facesCtx, root, event, true);

			listener.notifyNewComponents(viewEvent);
		}
		finally
		{
			root.unsubscribeFromViewEvent(PostAddToViewEvent.class, listener);
			root.unsubscribeFromViewEvent(PreRemoveFromViewEvent.class, listener);
		}
	}

	protected static PhaseEvent createPhaseEvent(FacesContext context, PhaseId phaseId) throws FacesException
	{
		Lifecycle lifecycle = null;
		// Portlet requests always use the PORTLET lifecycle id. Other requests use the
		// javax.faces.LIFECYCLE_ID init parameter, or the default lifecycle when that parameter is
		// absent.
		if (context.getExternalContext().getRequest() instanceof PortletRequest)
		{
			if (portletLifecycle == null)
			{
				LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);

				String lifecycleId = PORTLET_LIFECYCLE_ID;
				portletLifecycle = lifecycleFactory.getLifecycle(lifecycleId);
			}
			lifecycle = portletLifecycle;
		}
		else
		{
			if (defaultLifecycle == null)
			{
				LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);

				String lifecycleId = context.getExternalContext().getInitParameter("javax.faces.LIFECYCLE_ID");
				if (lifecycleId == null)
					lifecycleId = LifecycleFactory.DEFAULT_LIFECYCLE;
				defaultLifecycle = lifecycleFactory.getLifecycle(lifecycleId);
			}
			lifecycle = defaultLifecycle;
		}

		return new PhaseEvent(context, phaseId, lifecycle);
	}

	/**
	 * Generate beforePhase on matching components for all phases but render_response.
	 */
	@Override
	public void beforePhase(PhaseEvent event)
	{
		// preRenderView delivers the RENDER_RESPONSE beforePhase, so delivering it here as well
		// would notify components twice.
		if (PhaseId.RENDER_RESPONSE == event.getPhaseId())
			return;

		FacesContext context = event.getFacesContext();
		UIViewRoot root = context.getViewRoot();
		propagateEvent(context, root, event, true);
	}

	/**
	 * Generate afterPhase on components whose post-page phase is the event's phase or ANY_PHASE.
	 * 
	 * @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
	 */
	@Override
	public void afterPhase(PhaseEvent event)
	{
		FacesContext context = event.getFacesContext();
		UIViewRoot root = context.getViewRoot();
		propagateEvent(context, root, event, false);
	}

	@Override
	public PhaseId getPhaseId()
	{
		return PhaseId.ANY_PHASE;
	}

	/**
	 * Depth-first pre-order walk: a component is notified before its facets and children. A null
	 * component, such as a missing view root, ends the walk without error.
	 */
	protected void propagateEvent(FacesContext context, UIComponent component, PhaseEvent event, boolean before)
	{
		if (component == null)
			return;
		if (component instanceof IPostPageComponentPhaseListener)
		{
			IPostPageComponentPhaseListener listener = (IPostPageComponentPhaseListener) component;
			// Components reporting ANY_PHASE receive every phase. Others receive only their own
			// phase.
			if (listener.getPostPagePhaseId() == PhaseId.ANY_PHASE || listener.getPostPagePhaseId() == event.getPhaseId())
			{
				if (before)
					listener.postPageBeforePhase(event);
				else
					listener.postPageAfterPhase(event);
			}
		}
		for (Iterator<UIComponent> children = component.getFacetsAndChildren(); children.hasNext();)
		{
			propagateEvent(context, children.next(), event, before);
		}
	}
}
