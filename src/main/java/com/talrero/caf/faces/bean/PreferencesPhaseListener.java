/*
 * Finds the bean named by the view root's "preferencesBean" attribute, loads its preference values
 * before the apply-request-values and invoke-application phases and when preRenderView is called,
 * then writes its tracked new values back to the portlet preferences after invoke-application and
 * render-response. Before each load, it touches the session's page-flow storage if that storage's
 * expire check returns true. Errors are logged to the external context and never rethrown.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.portlet.PageFlowScopeStorage;

import java.util.Map;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PreRenderViewEvent;

/**
 * This phase listener initializes the preferences bean named by the view's
 * "preferencesBean" attribute from the portlet preferences and request, and
 * writes changed values back to the portlet preferences.
 */
public class PreferencesPhaseListener extends BasePhaseListener implements
		PhaseListener {

	/**
	 * Unique (generated) identifier of the Serializable class
	 */
	private static final long serialVersionUID = 1564760331231816261L;

	/**
	 * Initializes the preferences of the current view's preferences bean
	 * 
	 * @see com.talrero.caf.faces.bean.BasePhaseListener#
	 *      preRenderView(javax.faces.event.PreRenderViewEvent)
	 */
	protected void preRenderView(PreRenderViewEvent e) {

		FacesContext facesCtx = FacesContext.getCurrentInstance();
		execute(facesCtx);
	}

	public PhaseId getPhaseId() {

		// Every phase is delivered here, so afterPhase and beforePhase filter by phase id
		// themselves.
		return PhaseId.ANY_PHASE;
	}

	protected BaseFacesPreferencesBean getPreferencesBean(
			FacesContext facesContext) {
		UIViewRoot viewRoot = facesContext.getViewRoot();
		if (viewRoot == null)
			return null;

		String preferencesBeanName = (String) viewRoot.getAttributes().get(
				"preferencesBean");
		if (preferencesBeanName == null)
			return null;

		// The attribute is used as a bean name in an expression, e.g. "prefs" becomes "#{prefs}".
		// Any result that is not a BaseFacesPreferencesBean yields null.
		Object obj = resolveExpression(facesContext, "#{"
				+ preferencesBeanName + "}");

		if (obj instanceof BaseFacesPreferencesBean) {
			return (BaseFacesPreferencesBean) obj;
		}
		return null;
	}

	public void afterPhase(PhaseEvent phaseEvent) {

		if (phaseEvent.getPhaseId() == PhaseId.RENDER_RESPONSE
				|| phaseEvent.getPhaseId() == PhaseId.INVOKE_APPLICATION) {

			BaseFacesPreferencesBean prefBean = 
				getPreferencesBean( phaseEvent.getFacesContext() );

			try {

				if (prefBean != null) {

					prefBean.updatePreferences();
				}

			} catch (Exception e) {

				phaseEvent.getFacesContext().getExternalContext().
					log(e.getMessage(), e);
			}
		}
	}

	public void beforePhase(PhaseEvent phaseEvent) {

		// Loading for rendering is left to preRenderView.
		if( PhaseId.RENDER_RESPONSE == phaseEvent.getPhaseId() ) {
			return;
		}

		if (phaseEvent.getPhaseId() == PhaseId.INVOKE_APPLICATION
				|| phaseEvent.getPhaseId() == PhaseId.APPLY_REQUEST_VALUES ) {

			FacesContext facesContext = phaseEvent.getFacesContext();
			execute(facesContext);
		}
	}

	@SuppressWarnings("unchecked")
	protected void execute(FacesContext facesContext) {

		Map<String, Object> sessionMap = facesContext.getExternalContext().
			getSessionMap();

		PageFlowScopeStorage pageFlowScopeStorage =
				(PageFlowScopeStorage) sessionMap.
					get(PageFlowScopeStorage.SESSION_ATTR);

		if (pageFlowScopeStorage != null) {

			// Touch only runs when expire returns true.
			if (pageFlowScopeStorage.expire(facesContext)) {

				pageFlowScopeStorage.touch(facesContext);
			}
		}

		BaseFacesPreferencesBean prefBean =
			getPreferencesBean(facesContext);

		try {

			if (prefBean != null) {

				// initPreferences only adds to the bean's maps and never clears them, so entries
				// from earlier calls remain unless a later value replaces them.
				prefBean.initPreferences();
			}

		} catch (Exception e) {

			facesContext.getExternalContext().log(e.getMessage(), e);
		}
	}
}
