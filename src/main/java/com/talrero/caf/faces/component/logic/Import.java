package com.talrero.caf.faces.component.logic;

import com.sun.faces.context.StateContext;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.bean.BaseViewBean;
import com.talrero.caf.faces.bean.IPreRenderComponentListener;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.PopulateDynamicComponentVisitor;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.view.xml.InternalXMLViewLoader;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIPanel;
import javax.faces.component.UIParameter;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitHint;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.ListenerFor;
import javax.faces.event.ListenersFor;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PostAddToViewEvent;
import javax.faces.event.PreRenderComponentEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.view.facelets.FaceletContext;

/**
 * This component allows XHTML content (in the form of an XML view) to be
 * dynamically imported into the view, including fully post-back capable JSF
 * code. The specified view is completely loaded at runtime.
 * 
 * Markup within this component, with the exception of UIParameter components,
 * is ignored and only contents exposed by the imported view are rendered. The
 * contents of the parameters can redefine contents in the imported view, as
 * configured by that view's author. Parameters can be supplied with type OBJECT
 * in which case the value in the parameter is passed to a property in the
 * associated page bean for this view.
 * 
 * The imported view is processed exactly the same as a top-level XML view would
 * be normally processed, with events and validators being properly handled,
 * based on the configured faces-config.xml. No restrictions are placed on user
 * interface.
 * 
 * Aside from a few minor rules related to passing UIParameter values and
 * redefining content, any and all XHTML/XML views can be imported. These views
 * can be imported anywhere within a JSF view. They do not have to contain a
 * form tag (or similar), if the Import tag is placed in a JSF form then the
 * imported view automatically has access to that form.
 * 
 * Most script and other code written for a page should work as expected (the
 * <tt>getElementById()</tt> convention can be used to eliminate concerns about
 * the effect of JSF namespacing).
 * 
 * 
 */
@ListenersFor(
{
  @ListenerFor(systemEventClass = PreRenderComponentEvent.class),
  @ListenerFor(systemEventClass = PostAddToViewEvent.class)
})
public class Import extends UINamingContainer implements PhaseListener, IDynamicComponent
{
  private static final long serialVersionUID = 1L;

  protected static final String VIEW_LOADED = "__viewLoaded";
  protected static final String VIEW_CHECKED_FORM_NESTING = "__checkedFormNesting";

  private static final String CLASSPATH_PREFIX = "classpath:";

  public static final String PARAM_ID_PREFIX = "ppp";

  enum PropertyKeys
  {
    value
  }

  /*
   * (non-Javadoc)
   * 
   * @see UIComponentBase#restoreState(FacesContext, Object)
   */
  @Override
  public void restoreState(final FacesContext context, final Object state)
  {
    // We don't do anything special, just let the EL resolver have the ability
    // to find our tree, whilst it's processing.
    try
    {
      // The component is pushed onto the EL stack while state is restored so expressions evaluated
      // during restore can resolve this tree; the finally block always pops it again.
      pushComponentToEL(context, this);
      super.restoreState(context, state);
    }
    finally
    {
      popComponentFromEL(context);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.event.PhaseListener#beforePhase(javax.faces.event.PhaseEvent)
   */
  public void beforePhase(PhaseEvent event)
  {
    if (!isRendered())
    {
      return;
    }

    // Phase work is only done once a view has been imported into the facet.
    if (getFacet(VIEW_LOADED) == null)
    {
      return;
    }

    if (event.getPhaseId() == PhaseId.RENDER_RESPONSE)
    {
      // If we are supposed to render, then override our initial loading,
      // and if the view has changed, re-import it.
      // We also need to account for form nesting, if we are in a form
      // then the imported content shares that form.
      if (ConvertUtils.isTrue(getFacesContext().getExternalContext().getRequestParameterMap().get("__norender")))
      {
        return;
      }
      // No re-import after failed validation, so submitted values in the current imported tree are
      // kept for redisplay.
      if (!FacesContext.getCurrentInstance().isValidationFailed())
      {
        reloadViewIfChanged();
        handleNestedForms();
      }
    }
    
    BaseViewBean pageBean = getPageBean(FacesContext.getCurrentInstance());
    
    if (pageBean != null)
    {
      propagateParametersToPageBean(pageBean);
      
      // During render the page bean gets a pre-render view event instead of the beforePhase call;
      // every other phase is forwarded as is.
      if (pageBean instanceof BaseViewBean && PhaseId.RENDER_RESPONSE == event.getPhaseId())
      {
        PreRenderViewEvent ev = new PreRenderViewEvent(event.getFacesContext().getViewRoot());  
        pageBean.preRenderResponse(ev);        
      }
      else
      {
        pageBean.beforePhase(event);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
   */
  public void afterPhase(PhaseEvent event)
  {
    if (!isRendered())
    {
      return;
    }

    if (getFacet(VIEW_LOADED) == null)
    {
      return;
    }

    if (event.getPhaseId() == PhaseId.RENDER_RESPONSE)
    {
      if (ConvertUtils.isTrue(getFacesContext().getExternalContext().getRequestParameterMap().get("__norender")))
      {
        return;
      }
    }
    
    BaseViewBean pageBean = getPageBean(FacesContext.getCurrentInstance());
    
    if (pageBean != null)
    {
      pageBean.afterPhase(event);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.event.PhaseListener#getPhaseId()
   */
  public PhaseId getPhaseId()
  {
    // By default, return PhaseId.RENDER_RESPONSE to setup the next view
    return PhaseId.RENDER_RESPONSE;
  }

  /**
   * This method obtains the page bean for the view containing this component
   * @return
   */
  protected BaseViewBean getPageBean(FacesContext facesContext)
  {
    // Without a "pageManagedBean" attribute there is no page bean and phase forwarding is skipped.
    final String pageBeanName = (String)getAttributes().get("pageManagedBean");
    if (pageBeanName == null)
    {
      return null;
    }
    
    FacesContext context = getFacesContext();
    ELContext elContext = context.getELContext();
    ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();
    
    // The name is wrapped as an EL expression, so "myBean" is looked up as "#{myBean}"; anything
    // that is not a BaseViewBean yields null.
    ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, "#{" + pageBeanName + "}", BaseViewBean.class);
    
    Object pageBean = valueExpression.getValue(elContext);
    
    return pageBean instanceof BaseViewBean ? (BaseViewBean)pageBean : null;
  }

  /**
   * Locates the import container, if there is one
   * @param context
   * @param component
   * @return
   */
  protected static Import getImportContainer(FacesContext context, UIComponent component)
  {
    // Walks up from the component to the nearest enclosing Import, including the component itself.
    while (component != null)
    {
      if (component instanceof Import)
      {
        return (Import)component;
      }
      component = component.getParent();
    }
    return null;
  }

  /**
   * This method is responsible for importing the view.
   * 
   * @param viewId
   */
  protected void importView(final String viewId)
  {
    final FacesContext context = getFacesContext();

    final StateContext stateCtx = StateContext.getStateContext(context);
    final boolean originalTrackViewModifications = stateCtx.trackViewModifications();
    try
    {
      // Make sure we don't track modifications when creating this view as it
      // ends up causing state changes to be lost!
      stateCtx.setTrackViewModifications(false);

      // Prepare parameter ids/find any content parameters
      // We do this so that values in content parameters are evaluated in this
      // location and not in the location where they are imported (that is
      // where our parameters are
      // thrown into the page).
      final List<UIParameter> contentParams = new ArrayList<UIParameter>(16);
      int uniqueId = 0;
      for (final Object child : getChildren())
      {
        if (child instanceof UIParameter)
        {
          UIParameter param = (UIParameter)child;

          if (child instanceof ContentParameter)
          {
            contentParams.add(param);
          }

          String id = param.getId();
          if (ConvertUtils.isEmpty(id))
          {
            // Auto-generate ID, remember to increment it!
            param.setId(PARAM_ID_PREFIX + uniqueId++);
          }
          else
          {
            if (!id.startsWith(PARAM_ID_PREFIX))
            {
              param.setId(PARAM_ID_PREFIX + id);
            }
          }
        }
      }

      // Handle contentParams
      // This is pretty simple. We evaluate all content parameters in our
      // container, then (if the parameter's name matches then we stuff the
      // new content in as a replacement (removing the original)
      for (final UIParameter param : contentParams)
      {
        UIComponent target = ComponentUtils.findComponent(context, this, param.getName());
        if (target != null)
        {
          // A target belonging to a nested Import is left for that Import to fill.
          if (getImportContainer(context, target) != this)
          {
            continue;
          }

          // Extract the content of this parameter and jam it into
          // wherever it goes. The param will not be needed after
          // this.
          ComponentUtils.reparentChildren(target, param);
        }
      }

      UIViewRoot view = null;

      // A "classpath:" id loads from the context class loader, otherwise from the application;
      // only ".view" and ".xhtml" ids are handled, and any other suffix leaves view null.
      if (viewId.startsWith(CLASSPATH_PREFIX))
      {
        final String path = viewId.substring(CLASSPATH_PREFIX.length());
        if (viewId.endsWith(".view"))
        {
          view = InternalXMLViewLoader.createView(getFacesContext(), path);
        }
        else
        {
          if (viewId.endsWith(".xhtml"))
          {
            // Load the facelet as a class path resource
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL url = loader.getResource(path);
            view = new UIViewRoot();
            try
            {
              // Facelet content is included through the current facelet context stored in the
              // context attributes.
              FaceletContext faceletContext = (FaceletContext)context.getAttributes().get(
                  "javax.faces.FACELET_CONTEXT");
              faceletContext.includeFacelet(view, url);
            }
            catch (IOException e)
            {
              throw new FacesException(e);
            }
          }
        }
      }
      else
      {
        if (viewId.endsWith(".view"))
        {
          view = context.getApplication().getViewHandler().createView(context, viewId);
        }
        else
        {
          if (viewId.endsWith(".xhtml"))
          {
            view = new UIViewRoot();
            try
            {
              FaceletContext faceletContext = (FaceletContext)context.getAttributes().get(
                  "javax.faces.FACELET_CONTEXT");
              faceletContext.includeFacelet(view, viewId);
            }
            catch (IOException e)
            {
              throw new FacesException(e);
            }
          }
        }
      }

      // Only ".view" imports get dynamic components populated, skipping iteration components.
      if (viewId.endsWith(".view"))
      {
        // Populate any dynamic content
        Set<VisitHint> hints = EnumSet.of(VisitHint.SKIP_ITERATION, VisitHint.EXECUTE_LIFECYCLE);

        // Get the VisitContext...
        VisitContext visitContext = VisitContext.createVisitContext(context, null, hints);

        // Populate any dynamic components...
        view.visitTree(visitContext, new PopulateDynamicComponentVisitor());
      }
      // Discard the facets of the imported view
      Map<String, UIComponent> facets = view.getFacets();
      if (facets != null)
      {
        facets.clear();
      }

      // Inherit attributes from the Import into the imported view
      ComponentUtils.copyAttributes(view, this);
      
      // Process content parameters with the imported view...
      for (final UIParameter param : contentParams)
      {
        UIComponent target = ComponentUtils.findComponent(context, view, param.getName());
        if (target != null)
        {
          // When the target already sits in a form, forms inside the parameter content are removed
          // so the output has no nested form.
          if (ComponentUtils.getForm(context, target) != null)
          {
            // A form is in place, we should strip any nested forms
            ComponentUtils.stripForms(param, true);
          }

          ComponentUtils.replaceWithNamingContainer(target, param);
        }
      }

      // Put the content into the template...
      final UIPanel wrapperPanel = new UIPanel();
      // The wrapper records the loaded view id, which reloadViewIfChanged compares against to
      // decide whether to import again.
      wrapperPanel.setId(getId() + VIEW_LOADED);
      wrapperPanel.getAttributes().put(VIEW_LOADED, viewId);

      // We need to be sure of whether our owner is in view or not
      // Without this information we'll wind up with incorrect nesting
      if (getParent() != null && getParent().isInView())
      {
        wrapperPanel.getAttributes().put(VIEW_CHECKED_FORM_NESTING, Boolean.TRUE);

        // If we're inside a form, strip out forms
        if (ComponentUtils.getForm(context, this) != null)
        {
          // A form is in place, we should wind up on on ourself to remove any
          // nested forms (imported content can't support its own form if it's DNA
          // is in place)
          ComponentUtils.stripForms(view, true);
        }
      }

      ComponentUtils.reparentChildren(view, wrapperPanel);
      getFacets().put(VIEW_LOADED, wrapperPanel);
    }
    finally
    {
      stateCtx.setTrackViewModifications(originalTrackViewModifications);
    }
  }

  /**
   * This method pushes all parameters, except for content parameters, to the
   * writable properties of the page bean that imports them; exceptions are
   * rethrown as FacesException
   * 
   * @param pageBean the page bean to populate, the page bean must be a base
   *        page bean
   */
  protected void propagateParametersToPageBean(final BaseViewBean pageBean)
  {
    // Keyed by name, so when two parameters share a name the later child wins.
    final Map<String, UIParameter> params = new HashMap<String, UIParameter>(16);

    // We snag parameters from our children...
    for (final Object child : getChildren())
    {
      if (child instanceof UIParameter && !(child instanceof ContentParameter))
      {
        UIParameter param = (UIParameter)child;
        params.put(param.getName(), param);
      }
    }

    if (params.isEmpty())
    {
      return;
    }
    
    try
    {
      BeanInfo beanInfo = Introspector.getBeanInfo(pageBean.getClass());
      PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
      for (PropertyDescriptor descriptor : descriptors)
      {
        String name = descriptor.getName();
        UIParameter param = params.get(name);
        if (param != null)
        {
          Method setter = descriptor.getWriteMethod();
          if (setter != null)
          {
            Class<?>[] types = setter.getParameterTypes();
            if (types != null && types.length == 1)
            {
              Object value = param.getValue();
              // A parameter is only set when its value fits the setter's single argument type;
              // parameters that match no writable property are ignored.
              if (ObjectUtil.isAssignableFromObject(types[0], value))
              {
                setter.invoke(pageBean, value);
                
                params.remove(name);
                // Stops introspecting once every parameter has been applied.
                if (params.isEmpty())
                {
                  return;
                }
              }
            }
          }
        }
      }
    }
    catch (RuntimeException re)
    {
      throw re;
    }
    catch (Exception e)
    {
      throw new FacesException(e);
    }
  }

  /**
   * This method returns the value of the attribute to which this component
   * refers.
   * 
   * @return
   */
  public Object getValue()
  {
    return (String)getStateHelper().eval(PropertyKeys.value, null);
  }

  /**
   * This method sets the value of the attribute to which this component refers.
   * 
   * @param value
   */
  public void setValue(Object value)
  {
    getStateHelper().put(PropertyKeys.value, value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see IDynamicComponent
   */
  public void processEvent(ComponentSystemEvent event) throws AbortProcessingException
  {
    if (event instanceof PreRenderComponentEvent)
    {
      // Only process PreRenderComponentEvent is the view is composite, 
      // if the view is composite pageBean will be defined.
      final BaseViewBean pageBean = getPageBean(FacesContext.getCurrentInstance());
      // Only page beans that listen for pre-render component events receive parameters and the
      // event here.
      if (pageBean instanceof IPreRenderComponentListener)
      {
        propagateParametersToPageBean(pageBean);
        ((IPreRenderComponentListener)pageBean).preRenderComponent((PreRenderComponentEvent)event);
      }
    }
    else if (event instanceof PostAddToViewEvent)
    {
      handleNestedForms();
    }

    super.processEvent(event);
  }

  /**
   * This method handles nested forms by stripping them out, where required
   */
  protected void handleNestedForms()
  {
    final UIComponent view = getFacets().get(VIEW_LOADED);
    // The checked flag makes form stripping happen at most once per loaded view.
    if (view != null && !Boolean.TRUE.equals(view.getAttributes().get(VIEW_CHECKED_FORM_NESTING)))
    {
      view.getAttributes().put(VIEW_CHECKED_FORM_NESTING, Boolean.TRUE);
      final FacesContext context = getFacesContext();

      // If we're inside a form, strip out forms
      if (ComponentUtils.getForm(context, this) != null)
      {
        final StateContext stateCtx = StateContext.getStateContext(context);
        final boolean originalTrackViewModifications = stateCtx.trackViewModifications();
        try
        {
          // Make sure we don't track modifications when creating this view as it
          // ends up causing state changes to be lost!
          stateCtx.setTrackViewModifications(false);

          // A form is in place, we should wind up on on ourself to remove any
          // nested forms (imported content can't support its own form if it's DNA
          // is in place)
          ComponentUtils.stripForms(view, true);
        }
        finally
        {
          stateCtx.setTrackViewModifications(originalTrackViewModifications);
        }
      }
    }
  }

  /**
   * This method reloads the view if it has changed
   */
  protected void reloadViewIfChanged()
  {
    // We've already imported a view, we can lock this one out from
    // further alteration using the facet markun. We always wrap our
    // view in a panel that is tagged. If we're rendered then we'll
    // have to see if we need to re-import.
    String viewId = ConvertUtils.toString(getValue());
    if (!ConvertUtils.isEmpty(viewId))
    {
      // Re-imports when nothing is loaded yet or the value names a different view than the one
      // recorded on the wrapper; an empty value never imports.
      if (getFacet(VIEW_LOADED) == null
          || !viewId.equals(getFacet(VIEW_LOADED).getAttributes().get(VIEW_LOADED)))
      {
        importView(viewId);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see IDynamicComponent
   */
  public void populateInitialComponents()
  {
    reloadViewIfChanged();
  }

  /*
   * (non-Javadoc)
   * @see javax.faces.component.UIComponent#getRendersChildren()
   */
  @Override
  public boolean getRendersChildren()
  {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see javax.faces.component.UIComponent#encodeChildren(javax.faces.context.FacesContext)
   */
  @Override
  public void encodeChildren(final FacesContext context) throws IOException
  {
    if (!isRendered())
    {
      return;
    }
    List<UIComponent> children = null;
    // Only the imported content in the facet is rendered; the component's own children, such as
    // parameters, are never output.
    UIComponent facet = getFacet(VIEW_LOADED);
    if (facet != null)
    {
      children = facet.getChildren();
    }

    if (children == null)
    {
      return;
    }
    for (UIComponent child : children)
    {
      ComponentUtils.renderComponent(context, child);
    }
  }
}
