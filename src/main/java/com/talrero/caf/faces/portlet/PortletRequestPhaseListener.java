package com.talrero.caf.faces.portlet;

import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.portlet.PortletConfig;
import javax.portlet.PortletRequest;

/**
 * Makes the objects of the current portlet request reachable from the view, as a portlet
 * container does for the servlets and pages it includes: the request, the response and, when
 * the faces context was made from one, the portlet config are put into request scope under
 * <code>javax.portlet.request</code>, <code>javax.portlet.response</code> and
 * <code>javax.portlet.config</code>. The faces library's PortletRequestPhaseListenerWrapper loads this class
 * by name and calls it for portlet requests only.
 */
public class PortletRequestPhaseListener implements PhaseListener {
	private static final long serialVersionUID = 5017424376215370352L;

	public static final String REQUEST_ATTR = "javax.portlet.request";
	public static final String RESPONSE_ATTR = "javax.portlet.response";
	public static final String CONFIG_ATTR = "javax.portlet.config";

	/**
	 * ANY_PHASE makes beforePhase run before every phase; the null check below means only the
	 * first phase of a request stores the objects.
	 */
	public PhaseId getPhaseId() {
		return PhaseId.ANY_PHASE;
	}

	public void beforePhase(PhaseEvent event) {
		ExternalContext externalContext = event.getFacesContext().getExternalContext();
		Object request = externalContext.getRequest();
		// Non-portlet requests leave the request map untouched, so servlet pages keep whatever
		// these attribute names already hold.
		if (!(request instanceof PortletRequest)) {
			return;
		}
		Map<String, Object> requestMap = externalContext.getRequestMap();
		// set once per request; later phases find the objects in place
		if (requestMap.get(REQUEST_ATTR) == null) {
			requestMap.put(REQUEST_ATTR, request);
			requestMap.put(RESPONSE_ATTR, externalContext.getResponse());
			Object context = externalContext.getContext();
			if (context instanceof PortletConfig) {
				requestMap.put(CONFIG_ATTR, context);
			}
		}
	}

	/**
	 * Nothing is removed after a phase, so the objects stay in request scope until the request
	 * ends.
	 */
	public void afterPhase(PhaseEvent event) {
	}
}
