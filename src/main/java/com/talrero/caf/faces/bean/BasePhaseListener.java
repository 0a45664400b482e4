/*
 * Base for phase listeners that also receive the pre-render view system event and pass it to
 * preRenderView. The constructor subscribes only if a FacesContext exists when the listener is
 * created; otherwise nothing is registered here and preRenderView is not called. Only sources that
 * are a UIViewRoot are accepted, and other event types are ignored.
 */
package com.talrero.caf.faces.bean;

import javax.faces.application.Application;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.PhaseListener;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

/**
 * Base class for all faces phase listeners.
 *  
 */
public abstract class BasePhaseListener extends BaseListener implements PhaseListener, SystemEventListener
{

	private static final long serialVersionUID = 1L;

	public BasePhaseListener()
	{
		FacesContext facesCtx = FacesContext.getCurrentInstance();
		if (facesCtx != null)
		{
			Application application = facesCtx.getApplication();
			// Subscription is application-wide, so this listener gets the event for every view
			// rendered after creation.
			application.subscribeToEvent(PreRenderViewEvent.class, this);
		}
	}
	
	public boolean isListenerForSource(Object ev)
	{
		if (ev instanceof UIViewRoot)
		{
			return true;
		}
		return false;
	}

	public void processEvent(SystemEvent e) throws AbortProcessingException
	{
		if (e instanceof PreRenderViewEvent)
		{
			// Other system event types reach this method only through other subscriptions and are
			// silently dropped.
			preRenderView((PreRenderViewEvent)e);
		}
	}
	
	/**
	 * Called when a view root is about to be rendered.
	 * @param event the pre-render view event.
	 */
	protected abstract void preRenderView(PreRenderViewEvent event);
}
