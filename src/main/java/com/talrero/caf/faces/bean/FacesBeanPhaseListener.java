/*
 * Forwards JSF lifecycle callbacks to the page bean that getPageBean finds for the current
 * context, and does nothing when it yields null. The before and after callbacks of each phase go
 * to the bean's beforePhase and afterPhase, except the before-render callback. That callback
 * reaches the bean through the pre-render-view event instead, so its initialization and render
 * hooks run while dynamic components are tracked.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.component.AddRemoveDynamicComponentListener;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.event.PreRemoveFromViewEvent;
import javax.faces.event.PreRenderViewEvent;

public class FacesBeanPhaseListener extends BasePhaseListener implements PhaseListener {
  // ---------------------------------------------------------------------------
  // STATIC INFORMATION
  // ---------------------------------------------------------------------------
  private static final long serialVersionUID = 1564760331231816261L;
  
  // ---------------------------------------------------------------------------
  // BasePhaseListener protected methods
  // ---------------------------------------------------------------------------
  /**
   * Invokes the {@link BaseViewBean#preRenderResponse(PreRenderViewEvent)}
   * method on the "page" bean responsible for rendering this view.
   * 
   * @param e {@link PreRenderViewEvent} describing the event being processed
   */
  @Override
  protected void preRenderView(PreRenderViewEvent e) {
    FacesContext facesCtx = FacesContext.getCurrentInstance();
    BaseViewBean bean = getPageBean(facesCtx);
    
    if (bean != null) {
      UIViewRoot root = facesCtx.getViewRoot();
      // The listener is subscribed only around the bean's pre-render work, so components that
      // preRenderResponse adds to or removes from the view are reported to it, and
      // notifyNewComponents can act on them afterwards.
      AddRemoveDynamicComponentListener listener = new AddRemoveDynamicComponentListener();
      
      try {
        root.subscribeToViewEvent(PostAddToViewEvent.class, listener);
        root.subscribeToViewEvent(PreRemoveFromViewEvent.class, listener);
        bean.preRenderResponse(e);
        listener.notifyNewComponents(e);
      } finally {
        root.unsubscribeFromViewEvent(PostAddToViewEvent.class, listener);
        root.unsubscribeFromViewEvent(PreRemoveFromViewEvent.class, listener);
      }
    }
  }
  
  //---------------------------------------------------------------------------
  /**
   * Indicates that this <code>PhaseListener</code> is interested in all phases.
   * 
   * @return a <code>PhaseId</code> indication the phase in which this
   *     <code>PhaseListener</code> is interested
   */
  public PhaseId getPhaseId() {
    // ANY_PHASE makes the lifecycle call both callbacks for every phase.
    return PhaseId.ANY_PHASE;
  }
  
  //---------------------------------------------------------------------------
  public void afterPhase(PhaseEvent phaseEvent) {
    
    BaseViewBean bean = getPageBean(phaseEvent.getFacesContext());
    
    if (bean != null) {
      bean.afterPhase(phaseEvent);
    }
  }
  
  //---------------------------------------------------------------------------
  public void beforePhase(PhaseEvent phaseEvent) {
    
	  // Skipped because the bean's render-response before hook is run by preRenderView instead.
	  if (PhaseId.RENDER_RESPONSE.equals(phaseEvent.getPhaseId())) return;
	  
    BaseViewBean bean = getPageBean(phaseEvent.getFacesContext());
    
    if (bean != null) {
      bean.beforePhase(phaseEvent);
    }
  }
  
}
