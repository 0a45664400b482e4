package com.talrero.caf.faces.bean.nav;

import com.talrero.caf.faces.bean.BasePhaseListener;
import com.talrero.caf.faces.bean.BaseViewBean;
import com.talrero.caf.faces.bean.BaseWebPageBean;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.event.SystemEventListener;

/**
 * PhaseListener used to initialize required "current" state in the
 * {@link BaseAppNavBean} instance of the current web page bean, if one exists.
 * 
 */
public class AppNavPhaseListener extends BasePhaseListener implements SystemEventListener {
  /**
	 * 
	 */
	private static final long serialVersionUID = 1L;


/*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.BasePhaseListener#preRenderView(javax.faces.event.PreRenderViewEvent)
   */
  protected void preRenderView(PreRenderViewEvent e) {
    // The page is set here as well as after restore view, so a view reached without a restore
    // phase, such as a navigated view, still gets its current page.
    FacesContext facesCtx = FacesContext.getCurrentInstance();
    initAppNavBean(facesCtx);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.event.PhaseListener#getPhaseId()
   */
  public PhaseId getPhaseId() {
    // handle restore view phase only
    return PhaseId.RESTORE_VIEW;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
   */
  public void afterPhase(PhaseEvent event) {
    // flag current page at restore view
    if (event.getPhaseId() == PhaseId.RESTORE_VIEW) {
      // The page is set once the view root is restored, so its view id can be matched.
      initAppNavBean(event.getFacesContext());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.event.PhaseListener#beforePhase(javax.faces.event.PhaseEvent)
   */
  public void beforePhase(PhaseEvent event) {
  }

  /**
   * Sets the "current page" on the app nav bean of the current web page bean,
   * if there is one.
   * 
   * @param context
   *          the current faces context
   */
  protected void initAppNavBean(FacesContext context) {

    BaseViewBean pageBean = getPageBean(context);

    // Views whose bean is not a web page bean have no app nav bean, and they are skipped.
    if (!(pageBean instanceof BaseWebPageBean))
      return;
    BaseWebPageBean webPageBean = (BaseWebPageBean)pageBean;

    BaseAppNavBean appNavBean = webPageBean.getAppNavBean();

    if (appNavBean == null)
      return;

    // The current page becomes the page whose id equals the view id, or null when no page matches.
    appNavBean.setCurrent(context);
  }

}
