package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.export.ExportActionHelper;
import com.talrero.caf.faces.portlet.PageFlowScopeStorage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PreRenderViewEvent;

/**
 * BaseViewBean
 * 
 * This class defines the base bean class for a page bean. It listens to the JSF
 * lifecycle phases and dispatches them to the before/after phase hook methods.
 */
public class BaseViewBean extends BaseFacesSessionBean implements PhaseListener {
  // ---------------------------------------------------------------------------
  // INNER CLASSES
  // ---------------------------------------------------------------------------
  /**
   * The default IConentProvider implementation retrieving client IDs.
   */
  protected class ClientIdsContentProvider implements IContentProvider {

    /** The root component of our search. */
    protected UIComponent root;

    /**
     * Consructor.
     * 
     * @param component the root component on which the search is performed.
     */
    public ClientIdsContentProvider(UIComponent component) {
      this.root = component;
    }
    
    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys() {
      // A null root means the whole current view; it is looked up on every call, so keys follow
      // the view that is current at call time.
      UIComponent root = this.root;
      
      if (root == null) {
        root = getFacesContext().getViewRoot();
      }
      
      // Ids are collected in depth-first order, a component before its facets and children;
      // duplicate ids appear once per component.
      List list = new ArrayList(64);
      listAllKeys(list, root);
      return list.toArray();
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class getType(Object propertyKey)
        throws PropertyNotFoundException {
      // A key that resolves to no client id has no type, so this reports it as missing rather than
      // returning null.
      Object value = getValue(propertyKey);
      
      if (value == null) {
        throw new PropertyNotFoundException(propertyKey.toString());
      }
      
      return value.getClass();
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey)
        throws ELException, PropertyNotFoundException {
      
      if (!(propertyKey instanceof String)) {
        throw new PropertyNotFoundException(propertyKey.toString());
      }
      
      // Unlike getPropertyKeys, a null root is passed as is to createClientId.
      String clientId = ComponentUtils.createClientId(
          getFacesContext(),
          this.root, (String) propertyKey);
      
      if (clientId == null) {
        throw new PropertyNotFoundException((String) propertyKey);
      }
      
      return clientId;
    }

    /**
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey) {
      
      if (!(propertyKey instanceof String)) {
        return false;
      }
      
      String clientId = ComponentUtils.createClientId(
          getFacesContext(),
          this.root, (String) propertyKey);
      
      return (clientId != null);      
    }

    /**
     * Retrieves all keys in a recursive way.
     * 
     * @param list the result list of keys.
     * @param component the component for which the key list is to be 
     *      retrieved.
     */
    @SuppressWarnings(value = "unchecked")
    protected void listAllKeys(List list, UIComponent component) {
      String id = component.getId();
      
      // Components without an id add no key, but their subtrees are still searched.
      if (id != null) {
        list.add(id);
      }
      
      Iterator i = component.getFacetsAndChildren();
      while (i.hasNext()) {
        listAllKeys(list, (UIComponent) i.next());
      }
    }
  }
  
  // ---------------------------------------------------------------------------
  // MEMBERS
  // ---------------------------------------------------------------------------

  /** Client identifiers content provider. */
  protected transient IContentProvider clientIds = null;
  
  /** Flag indicating if the initialize() method has already called. */
  protected transient boolean initialized = false;

  // ---------------------------------------------------------------------------
  // BaseViewBean methods
  // ---------------------------------------------------------------------------

  /**
   * Performs processing to release all resources associated with this view.
   * Does nothing in this implementation.
   */
  @Override
  protected void release() {
    // DO NOTHING
  }
  
  //---------------------------------------------------------------------------
  /**
   * Streams the content of the file specified by <code>fileExportBean</code>
   * into the response.
   *
   * @param fileExportBean export file bean providing the content to be written into
   *          the response.
   */
  protected void streamFileDataToResponse(IFileExportBean fileExportBean) {
    ExportActionHelper.exportFile(getFacesContext(), fileExportBean);
  }

  //---------------------------------------------------------------------------
  // PHASE LISTENER IMPLEMENTATION
  //---------------------------------------------------------------------------
  // @see javax.faces.event.PhaseListener#beforePhase(javax.faces.event.PhaseEvent)
  public void beforePhase(PhaseEvent event) {
    PhaseId phaseId = event.getPhaseId();
    // Each phase maps to one hook; RENDER_RESPONSE is left out here so beforeRenderResponse runs
    // once, from preRenderResponse.
    if (PhaseId.RESTORE_VIEW.equals(phaseId)) {
      beforeRestoreView();
    } else if (PhaseId.APPLY_REQUEST_VALUES.equals(phaseId)) {
      beforeApplyRequestValues();
    } else if (PhaseId.PROCESS_VALIDATIONS.equals(phaseId)) {
      beforeProcessValidations();
    } else if (PhaseId.UPDATE_MODEL_VALUES.equals(phaseId)) {
      beforeUpdateModelValues();
    } else if (PhaseId.INVOKE_APPLICATION.equals(phaseId)) {
      beforeInvokeApplication();
    } else if (PhaseId.RENDER_RESPONSE.equals(phaseId)) {
      // beforeRenderResponse() is called from preRenderResponse()
    }
  }

  public void preRenderResponse(PreRenderViewEvent e) {
    // Binding clients are reset before initialize so it works on fresh data.
    resetDataBindingClients();
    callInitialize();
    // Do not call the "before" method for rendering if response is already complete.
    if (!FacesContext.getCurrentInstance().getResponseComplete()) {
      beforeRenderResponse();
    }
  }
  
  protected void callInitialize() {
    // The flag is set before initialize runs, so a reentrant call or a failing initialize never
    // triggers a second run on this bean.
    if (!initialized) {
      initialized = true;
      initialize();
    }
  }

  protected String initialize() {
    return null;
  }

  // @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
  public void afterPhase(PhaseEvent event) {
    PhaseId phaseId = event.getPhaseId();
    if (PhaseId.RESTORE_VIEW.equals(phaseId)) {
      // Binding clients are reset after the view is restored and again after model values are
      // written, so later phases see the updated model.
      resetDataBindingClients();
      afterRestoreView();
    } else if (PhaseId.APPLY_REQUEST_VALUES.equals(phaseId)) {
      afterApplyRequestValues();
    } else if (PhaseId.PROCESS_VALIDATIONS.equals(phaseId)) {
      afterProcessValidations();
    } else if (PhaseId.UPDATE_MODEL_VALUES.equals(phaseId)) {
      resetDataBindingClients();
      afterUpdateModelValues();
    } else if (PhaseId.INVOKE_APPLICATION.equals(phaseId)) {
      afterInvokeApplication();
    } else if (PhaseId.RENDER_RESPONSE.equals(phaseId)) {
      
      // Do not call "after" method for rendering if response is already complete.
      if (!FacesContext.getCurrentInstance().getResponseComplete()) {
        afterRenderResponse();
      }
    }
  }

  // @see javax.faces.event.PhaseListener#getPhaseId()
  public PhaseId getPhaseId() {
    // ANY_PHASE makes beforePhase and afterPhase receive every phase, which the dispatch above
    // relies on.
    return PhaseId.ANY_PHASE;
  }

  // ---------------------------------------------------------------------------
  // BaseViewBean frequently used utility methods
  // ---------------------------------------------------------------------------
  /**
   * Navigates the application to the page specified.
   *
   * @param pageURI
   *       the page URI to access (starts with '/' means application root,
   *       doesn't start with '/' means relative to the current URL).
   */
  public void gotoPage(String pageURI) {
    gotoPage(pageURI, false);
  }

  /**
   * Navigates the application to the page specified.
   *
   * @param pageURI
   *       the page URI to access (starts with '/' means application root,
   *       doesn't start with '/' means relative to the current URL).
   * @param redirect whether to send a redirect instead of replacing the view root.
   */
  public void gotoPage(String pageURI, boolean redirect) {
    // A null URI makes this a no-op.
    if (pageURI != null) {
      
      FacesContext facesContext = FacesContext.getCurrentInstance();
      
      // A relative URI is resolved against the folder of the current view id; "b" from "/x/a.view"
      // becomes "/x/b.view". A view id with no "/" leaves the URI unchanged.
      if (!pageURI.startsWith("/")) {
        String oldViewID = facesContext.getViewRoot().getViewId();
        int k = oldViewID.lastIndexOf("/");

        if (k >= 0) {
          pageURI = oldViewID.substring(0, k + 1) + pageURI;
        }
      }

      // The ".view" suffix is added if missing, so "/x/b" and "/x/b.view" name the same page.
      if (!pageURI.endsWith(".view")) {
        pageURI = pageURI + ".view";
      }

      try {
        if (redirect == false) {
          // forward - replace the current view root

          UIViewRoot newView = facesContext.getApplication().getViewHandler().createView(
              facesContext, pageURI);
          facesContext.setViewRoot(newView);
        } else {
          // redirect - new request

          String targetUrl = facesContext.getApplication().getViewHandler().getResourceURL(
              facesContext, pageURI);
          facesContext.getExternalContext().redirect(targetUrl);
        }
      } catch (Exception e) {
        throw new FacesException(e);
      }
    }
  }

  /**
   * Finds component specified by an id below the given base component.
   *
   * @param base the base component (e.g., a parent component).
   *           This can be useful for finding sub-components, e.g., of a panel, tab component etc.
   * @param id the component id.
   * @return the identified component or <code>null</code> if the component
   *         was not found
   */
  public UIComponent findComponent(UIComponent base, String id) {
    return ComponentUtils.findComponent(FacesContext.getCurrentInstance(), base, id);
  }

  /**
   * Finds a component within the entire component tree of the view root by the given id.
   * 
   * @param id the id of the component
   * @return the component with the given <code>id</code> or <code>null</code> if not found
   *         or if there is no current <code>FacesContext</code>
   */
  public UIComponent findComponentInRoot(String id) {
    UIComponent ret = null;
    FacesContext context = FacesContext.getCurrentInstance();
    
    if (context != null) {
      UIComponent root = context.getViewRoot();
      ret = findComponent(root, id);
    }

    return ret;
  }

  /**
   * Returns the <code>IContentProvider</code> instance containing all known client ids.
   */
  public IContentProvider getClientIds() {
    // Created once and kept; it is transient, so it is rebuilt after deserialization.
    if (clientIds == null) {
      clientIds = new ClientIdsContentProvider(null);
    }
    
    return clientIds;
  }
  
  // ---------------------------------------------------------------------------
  // BaseViewBean protected utility methods
  // ---------------------------------------------------------------------------

  /**
   * Returns whether the current request is an asynchronous request.
   */
  public boolean isAsyncRequest() {
    return ComponentUtils.isAsyncRequest(getFacesContext());
  }

  /**
   * Converts the relative component (URL) path <code>relPath</code> into
   * an absolute file path (in the web-server file system).
   *
   * @param relPath the component path (starting with "/",
   *       relative to the web-app context.
   *
   * @return the path of the resource URL, or <code>relPath</code> if the resource was not found.
   */
  protected static String getRealPath(String relPath) {
    String path = relPath;

    try {
      URL url = FacesContext.getCurrentInstance().getExternalContext().getResource(relPath);

      // A relPath with no matching resource is returned unchanged, and a malformed one is printed
      // and also returned unchanged.
      if (url != null) {
        path = url.getPath();
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    return path;
  }
  
  protected Map getApplicationScope() {
    return (Map) resolveExpression("#{applicationScope}");    
  }
  
  protected Map getRequestParam() {
    return (Map) resolveExpression("#{param}");    
  }
  
  protected Map getRequestScope() {
    return (Map) resolveExpression("#{requestScope}");    
  }
  
  protected Map getSessionScope() {
    return (Map) resolveExpression("#{sessionScope}");    
  }

  // ---------------------------------------------------------------------------
  // BaseViewBean abstract methods for use by concrete derived classes
  // ---------------------------------------------------------------------------

  /**
   * Executed before actions taken during RESTORE VIEW phase.
   */
  protected void beforeRestoreView() {
  }

  /**
   * Executed after actions have completed during RESTORE VIEW phase.
   */
  protected void afterRestoreView() {
  }

  /**
   * Executed before actions taken during APPLY REQUEST VALUES phase.
   */
  protected void beforeApplyRequestValues() {
  }

  /**
   * Executed after actions have completed during APPLY REQUEST VALUES phase.
   */
  protected void afterApplyRequestValues() {
  }

  /**
   * Executed before actions taken during PROCESS VALIDATIONS phase.
   */
  protected void beforeProcessValidations() {
  }

  /**
   * Executed after actions have completed during PROCESS VALIDATIONS phase.
   */
  protected void afterProcessValidations() {
  }

  /**
   * Executed before actions taken during UPDATE MODEL VALUES phase.
   */
  protected void beforeUpdateModelValues() {
  }

  /**
   * Executed after actions have completed during UPDATE MODEL VALUES phase.
   */
  protected void afterUpdateModelValues() {
  }

  /**
   * Executed before actions taken during INVOKE APPLICATION phase.
   */
  protected void beforeInvokeApplication() {
  }

  /**
   * Executed after actions have completed during INVOKE APPLICATION phase.
   */
  protected void afterInvokeApplication() {
  }

  /**
   * Executed before actions taken during RENDER RESPONSE phase.
   */
  protected void beforeRenderResponse() {
  }

  /**
   * Executed after actions have completed during RENDER RESPONSE phase.
   */
  protected void afterRenderResponse() {
  }

  //----------------------------------------------------------------------------
  /**
   * Helper method for page beans to clear-up their data on demand.
   * Releases the page flow scope storage of the current session, if any.
   */
  protected void resetPageFlowStorage() {
    FacesContext facesContext = getFacesContext();
    Map         sessionMap = facesContext.getExternalContext().getSessionMap();
    PageFlowScopeStorage pageFlowScopeStorage = (PageFlowScopeStorage) sessionMap.get(PageFlowScopeStorage.SESSION_ATTR);
    if (pageFlowScopeStorage != null) {
      pageFlowScopeStorage.release();
    }
  }

}
