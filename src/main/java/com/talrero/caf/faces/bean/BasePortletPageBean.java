package com.talrero.caf.faces.bean;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.portlet.PortletFacesContext;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.portlet.IPortletURL;
import com.talrero.caf.portlet.PortletURLFactory;

import javax.faces.FacesException;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

/**
 * This class should be used as a superclass for Portlet View beans, since it
 * provides additional support for using portlet URLs and shared pages.
 * 
 * @see BaseViewBean
 */
public class BasePortletPageBean extends BaseViewBean {

	/**
	 * Unique (generated) identifier of the Serializable class (implemented
	 * through the parent class)
	 */
	private static final long serialVersionUID = 1L;

	protected BaseFacesPreferencesBean getActivePreferencesBean() {
		return (BaseFacesPreferencesBean) resolveExpression("#{activePreferencesBean}");
	}

	protected void switchToPortletMode(PortletMode mode)
			throws PortletModeException {
		FacesContext context = getFacesContext();
		// Portlet mode can only be set on an action response; any other response is rejected.
		if (context.getExternalContext().getResponse() instanceof ActionResponse) {
			ActionResponse res = (ActionResponse) getFacesContext()
					.getExternalContext().getResponse();
			res.setPortletMode(mode);

			// For ajax requests, show the initial view configured for the new
			// mode; window state specific configuration is rejected
			if (context.getPartialViewContext().isAjaxRequest()) {
				// Example: mode "edit" in window state "maximized" first checks
				// com.talrero.caf.faces.portlet.INIT_EDIT_MAXIMIZED and refuses it if set, then
				// reads com.talrero.caf.faces.portlet.INIT_EDIT.
				String paramName = "com.talrero.caf.faces.portlet.INIT_"
						+ mode.toString().toUpperCase();
				ActionRequest request = (ActionRequest) getFacesContext()
						.getExternalContext().getRequest();
				String view = context.getExternalContext().getInitParameter(
						paramName + "_"
								+ request.getWindowState().toString()
										.toUpperCase());
				if (view != null) {
					view = view.trim();
				}
				if (view != null && view.length() > 0) {
					throw new FacesException(
							ContextUtils
									.localizeMessage("POP.016.0060"));
				}
				view = context.getExternalContext().getInitParameter(paramName);
				if (view != null) {
					view = view.trim();
				}
				// A missing parameter passes null, which gotoPage ignores, leaving the current
				// view in place.
				gotoPage(view, false);
			}
		} else {
			throw new FacesException(
					ContextUtils
							.localizeMessage("POP.016.0007"));
		}
	}

	/**
	 * Navigates to the given page, either by redirecting or by replacing
	 * the current view root
	 */
	public void gotoPage(String pageURI, boolean redirect) {
		if (pageURI != null) {
			FacesContext facesContext = FacesContext.getCurrentInstance();

			// make pageURI relative to the the canonical location,
			// e.g. /test/sub/another.jsp becomes /test/sub/some.jsp
			// when writing 'some.jsp' as parameter
			if (!pageURI.startsWith("/")) {
				String oldViewID = facesContext.getViewRoot().getViewId();

				// A view id without any slash leaves the name unchanged and still relative.
				int k = oldViewID.lastIndexOf("/");
				if (k >= 0) {
					pageURI = oldViewID.substring(0, k + 1) + pageURI;
				}
			}

			// add extension from old viewId if extension is missing (makes it
			// possible
			// to just pass in "foo" as viewID).
			if (pageURI.lastIndexOf('.') == -1) {
				String oldViewID = facesContext.getViewRoot().getViewId();
				int idx = oldViewID.lastIndexOf('.');
				if (idx != -1) {
					pageURI = pageURI + oldViewID.substring(idx);
				}
			}

			// Any navigation failure, checked redirect exceptions included, is rethrown wrapped in
			// a FacesException.
			try {
				if (redirect) {

					// Inside a portlet the redirect goes to a render URL carrying the target view
					// with any target action cleared; elsewhere it goes to the view handler's
					// resource URL.
					if (facesContext instanceof PortletFacesContext) {
						IPortletURL targetUrl = PortletURLFactory
								.createRenderUrl(facesContext);
						targetUrl.setTargetView(pageURI);
						targetUrl.setTargetAction(null);
						facesContext.getExternalContext().redirect(
								targetUrl.toString());
					} else {
						String targetUrl = facesContext.getApplication()
								.getViewHandler().getResourceURL(facesContext,
										pageURI);
						facesContext.getExternalContext().redirect(targetUrl);
					}
				} else {
					// Without redirect the view root is replaced within the current request.
					UIViewRoot newView = facesContext.getApplication()
							.getViewHandler()
							.createView(facesContext, pageURI);
					facesContext.setViewRoot(newView);
				}
			} catch (Exception e) {
				throw new FacesException(e);
			}
		}
	}

	protected IPortletURL createRenderUrl() throws Exception {
		return PortletURLFactory.createRenderUrl(getFacesContext());
	}
	
	protected IPortletURL createActionUrl() throws Exception {
		return PortletURLFactory.createActionUrl(getFacesContext());
	}

	protected PortletPreferences getPreferences() throws Exception {
		FacesContext context = getFacesContext();
		Object request = context.getExternalContext().getRequest();

		// Outside a portlet request this logs and returns null, so callers must handle null.
		if (request instanceof PortletRequest) {
			PortletRequest portletRequest = (PortletRequest) request;
			PortletPreferences preferences = portletRequest.getPreferences();
			return preferences;
		} else {
			getFacesContext()
					.getExternalContext()
					.log("Portlet Preferences are only available inside the Portlet Context");
		}
		return null;
	}

	String requestID = null;

	protected void callInitialize() {
		// Initialize on first call, and again whenever the 'requestID'
		// preference holds a value different from the last one seen,
		// which marks a new invocation
		boolean needToCallInitialize = false;
		// The flag is set before initialize() runs, so a later call does not repeat it even if
		// initialize() throws.
		if (!initialized) {
			initialized = true;
			needToCallInitialize = true;
		}
		try {
			PortletPreferences prefs = getPreferences();
			if (prefs != null) {
				// The preference is read on every call, and a missing value never forces
				// initialization, so only the first call or a changed non-null value runs
				// initialize(). Example: stored requestID null and preference "7" runs it; a later
				// "7" skips it; "8" runs it again.
				String newInvocatinID = prefs.getValue("requestID", null);
				if (newInvocatinID != null
						&& !ObjectUtil.equal(requestID, newInvocatinID)) {
					requestID = newInvocatinID;
					needToCallInitialize = true;
				}
			}
		} catch (Exception e) {
			// Failures reading preferences are only logged, so a first call still initializes
			// outside a portlet request.
			LogUtils.log(e);
		}
		if (needToCallInitialize) {
			initialize();
		}
	}

	public String getRequestID() {
		return this.requestID;
	}
	
	/**
	 * Called before loading a new workspace. Can be used to clear navigation state.
	 * @param request PortletRequest object.
	 * @param response PortletResponse object.
	 * @param navigationType The navigation type (tab, lhs,...). Can be <code>null</code>.
	 */
	public void beforeWorkspaceLoad(ActionRequest request, ActionResponse response, String navigationType) {
		// Clears state only for the mws_lhs and mws_tab navigation types and only when the init
		// parameter is true; a null navigationType never clears it.
		if ( ("mws_lhs".equals(navigationType) || "mws_tab".equals(navigationType))
			&& ConvertUtils.isTrue(getFacesContext().getExternalContext().getInitParameter("MWS_CLEAR_NAV_STATE_BEFORE_WORKSPACE_LOAD")) ) {
			clearNavigationState();
		}
	}

	/**
	 * When this method is called portlet navigation state is not saved for the current
	 * page in the action request being processed.
	 * 
	 * In some cases it may be desirable to clear the existing navigation state for the
	 * portlet, for example if a default value should be used or if data was changed
	 * outside the scope of current session and cached navigation state needs to be
	 * refreshed.
	 */
	protected void clearNavigationState() {
		// The skip flag can only be set on an action request; any other request throws.
		if ( getFacesContext().getExternalContext().getRequest() instanceof ActionRequest) {
			ActionRequest request = (ActionRequest) getFacesContext().getExternalContext().getRequest();
			request.setAttribute("PORTLET_SKIP_SAVE_WINDOW_STATE", Boolean.TRUE);
		} else {
			throw new FacesException(ContextUtils.localizeMessage(
					"POP.016.0047"));
		}
	}
}
