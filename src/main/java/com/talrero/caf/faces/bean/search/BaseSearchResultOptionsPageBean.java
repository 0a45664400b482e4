/*
 * Backs the display-options page of a search portlet, listing which result columns can be shown
 * and which can be sorted. Before each render it fills both lists once by building the search
 * results view offline: a temporary faces context over an in-process request and response is
 * created, the results view is built, its page and preferences beans are exposed in the request,
 * and the results DataTable is handed to the shared column reader in BaseSearchPageBean. Saving
 * stores preferences and returns the portlet to view mode; cancelling only returns to view mode.
 */
package com.talrero.caf.faces.bean.search;

import com.talrero.caf.faces.bean.BasePortletPageBean;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.inproc.InprocServletRequest;
import com.talrero.caf.faces.context.inproc.InprocServletResponse;
import com.talrero.caf.faces.portlet.PortletLifecycle;
import com.talrero.caf.faces.portlet.servlet.PortletServletContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.model.SelectItem;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewDeclarationLanguageFactory;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;

public abstract class BaseSearchResultOptionsPageBean extends BasePortletPageBean {

  protected List<SelectItem> fSortableColumnList = null;

  protected List<SelectItem> fViewableColumnList = null;

  /**
   * Column lists are loaded before the superclass's render hook runs.
   */
  @Override
  protected void beforeRenderResponse() {
    loadColumnInfo();

    super.beforeRenderResponse();
  }

  public List<SelectItem> getSortableColumnList() {
    return fSortableColumnList;
  }

  public List<SelectItem> getViewableColumnList() {
    return fViewableColumnList;
  }

  /**
   * Runs the costly view build only while either list is missing; both lists are replaced together
   * so they always come from the same build.
   */
  protected void loadColumnInfo() {
    if (fSortableColumnList == null || fViewableColumnList == null) {
      this.fSortableColumnList = new ArrayList<SelectItem>();
      this.fViewableColumnList = new ArrayList<SelectItem>();

      this.loadColumnInfoForControl(getSearchResultControlId(), this.fViewableColumnList,
          this.fSortableColumnList);
    }
  }

  /**
   * Returns the portlet object behind the external context, which may be a PortletConfig or a
   * PortletContext; the caller checks which before wrapping it.
   */
  protected Object getPortletConfig(ExternalContext externalContext) {

    return externalContext.getContext();

  }

  // Builds the search results view in a temporary faces context so the column info of the
  // results table can be read from it.
  protected void loadColumnInfoForControl(String controlId, List<SelectItem> viewableColumnList,
      List<SelectItem> sortableColumnList) {
    // Read before the current context details are cleared below.
    ExternalContext externalContext = getFacesContext().getExternalContext();

    FacesContext tempFacesContext = null;
    // Saves and clears the current thread's faces context details so the temporary context can be
    // created without disturbing the page's; the outer finally puts them back.
    ContextUtils.FacesContextDetails oldFC = ContextUtils.clearFacesContextDetails();
    try {
      Object config = getPortletConfig(externalContext);
      PortletServletContext servletContext = (config instanceof PortletConfig) ? new PortletServletContext(
          (PortletConfig) config) : new PortletServletContext((PortletContext) config);

      InprocServletRequest request = new InprocServletRequest();
      InprocServletResponse response = new InprocServletResponse();

      LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
      Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
      FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
      tempFacesContext = facesContextFactory.getFacesContext(servletContext, request, response,
          lifecycle);

      ViewHandler viewHandler = tempFacesContext.getApplication().getViewHandler();
      UIViewRoot viewRoot = viewHandler.createView(tempFacesContext, getSearchResultsViewId());
      ViewDeclarationLanguageFactory vdlFactory = (ViewDeclarationLanguageFactory) FactoryFinder.getFactory(FactoryFinder.VIEW_DECLARATION_LANGUAGE_FACTORY);
      ViewDeclarationLanguage vdl = vdlFactory.getViewDeclarationLanguage(viewRoot.getViewId());
      try {
        // Building the view runs its declaration so its components, including the results table,
        // exist; an IOException is rethrown as a FacesException.
        vdl.buildView(tempFacesContext, viewRoot);
      } catch (IOException e) {
        throw new FacesException(e);
      }

      Map requestMap = tempFacesContext.getExternalContext().getRequestMap();
      try {
        // The beans stored as the pageManagedBean and preferencesBean attributes of the built view
        // root are put in the request map under these keys while the table is read, and the inner
        // finally removes them again.
        requestMap.put("ActivePageBeanVariableResolver-activePageBean",
            viewRoot.getAttributes().get(
                "pageManagedBean"));
        requestMap.put("ActivePageBeanVariableResolver-activePreferencesBean",
            viewRoot.getAttributes().get("preferencesBean"));
        DataTable dataTable = (DataTable) findComponent(viewRoot, controlId);

        loadColumnInfoForControl(dataTable, viewableColumnList, sortableColumnList);
      } finally {
        requestMap.remove("ActivePageBeanVariableResolver-activePageBean");
        requestMap.remove("ActivePageBeanVariableResolver-activePreferencesBean");
      }
    } finally {
      // The temporary context is released first and the saved details restored last, even when
      // building the view fails.
      if (tempFacesContext != null)
        tempFacesContext.release();

      ContextUtils.restoreFacesContextDetails(oldFC);
    }
  }

  protected void loadColumnInfoForControl(DataTable dataTable, List<SelectItem> viewableColumnList,
      List<SelectItem> sortableColumnList) {

    BaseSearchPageBean.loadColumnInfoForControl(dataTable, viewableColumnList, sortableColumnList);

  }

  protected abstract String getSearchResultControlId();

  /**
   * The view comes from the portlet init parameter named by PortletLifecycle.INIT_VIEW_PARAMETER.
   */
  protected String getSearchResultsViewId() {
    ExternalContext externalContext = getFacesContext().getExternalContext();
    return externalContext.getInitParameter(PortletLifecycle.INIT_VIEW_PARAMETER);
  }

  public boolean isSortable() {
    return !getSortableColumnList().isEmpty();
  }

  /**
   * Invokes the preferences bean's storePreferences method with no arguments, then switches to
   * view mode; the null outcome means no navigation.
   */
  public String persistDisplayOptions() throws PortletModeException {
    MethodExpression methodExpression = createMethodExpression(
        "#{activePreferencesBean.storePreferences}", null, new Class[0]);
    methodExpression.invoke(getFacesContext().getELContext(), new Object[0]);

    switchToPortletMode(PortletMode.VIEW);

    return null;
  }

  public String cancelDisplayOptions() throws PortletModeException {
    this.switchToPortletMode(PortletMode.VIEW);

    return null;
  }

}
