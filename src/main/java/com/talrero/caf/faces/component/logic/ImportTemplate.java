package com.talrero.caf.faces.component.logic;

import com.sun.faces.context.StateContext;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ExpireWithPageFlow;
import com.talrero.caf.faces.bean.BaseViewBean;
import com.talrero.caf.faces.bean.IPageFlowScopeAdapter;
import com.talrero.caf.faces.bean.IPreRenderComponentListener;
import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.IPostPageComponentPhaseListener;
import com.talrero.caf.faces.component.IScopedVariableComponent;
import com.talrero.caf.faces.component.PopulateDynamicComponentVisitor;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.portlet.PageFlowScopeStorage;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.faces.view.xml.InternalXMLViewLoader;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIPanel;
import javax.faces.component.UIParameter;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitCallback;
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
import javax.faces.event.PreRemoveFromViewEvent;
import javax.faces.event.PreRenderComponentEvent;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.view.facelets.FaceletContext;

/**
 * Registers for the three system events handled in processEvent: pre-render notifies the page
 * bean, being added to the view triggers the nested-form check, and removal from the view discards
 * this instance's page bean.
 */
@ListenersFor({@ListenerFor(systemEventClass = PreRenderComponentEvent.class),
                @ListenerFor(systemEventClass = PreRemoveFromViewEvent.class),
                @ListenerFor(systemEventClass = PostAddToViewEvent.class)})
public class ImportTemplate extends UINamingContainer implements PhaseListener, IPostPageComponentPhaseListener,
            IScopedVariableComponent, IDynamicComponent
{

    // Used three ways: as the name of the facet holding the loaded view, as the attribute key on
    // that facet recording which view id was imported, and as the suffix of that panel's id.
    protected static final String VIEW_LOADED = "__viewLoaded";
    // Transient-state key on the loaded-view panel marking that nested forms were already handled,
    // so handleNestedForms does its check at most once while the flag is set.
    protected static final String VIEW_CHECKED_FORM_NESTING = "__checkedFormNesting";
    private static final long serialVersionUID = 1;
    // Format for the key under which the map from instance number to page bean is kept, in
    // page-flow storage and in the session alike.
    private static final String PAGE_FLOW_BEANS_MAP_KEY_PATTERN = "__ITPB_%s";
    // A view id starting with this prefix is loaded as a resource of the thread context class
    // loader rather than through the view handler or a Facelet path.
    private static final String CLASSPATH_PREFIX = "classpath:";

    // importView prefixes every UIParameter child id with this, generating ppp0, ppp1 and so on
    // for parameters that have no id.
    public final static String PARAM_ID_PREFIX = "ppp";

    // Keys into the StateHelper; value holds the imported view id and is read through getValue.
    enum PropertyKeys {
        value, instanceNumber;
    }

    // Static, so it is shared by every instance loaded by the same class loader; each increment
    // yields a new number, so two imports on one page get different keys into the page-bean maps.
    private static AtomicInteger counter = new AtomicInteger(0);
    // Identifies this component's page bean within the storage maps; it is saved and restored with
    // the component state so the same number, and thus the same bean, is found on later requests.
    // While null, no bean is looked up or created.
    protected Integer fInstanceNumber = null;

    public ImportTemplate() {
        // A fresh number is drawn when the component is built outside view restoration; during
        // RESTORE_VIEW with a view root present the field stays null until restoreState supplies
        // the saved number.
        boolean isLegacyCafView = getFacesContext().getViewRoot() == null;
        if (isLegacyCafView || !PhaseId.RESTORE_VIEW.equals(getFacesContext().getCurrentPhaseId())) {
            fInstanceNumber = counter.incrementAndGet(); // this increment should only happen during the processing of
                                                         // the initial JSP - it
                                                         // should not happen during future processing
        }
    }

    // The state array layout must match saveState: index 0 holds the superclass state, index 1 the
    // instance number.
    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        int index = 0;
        try {
            // Makes this component current in EL while the superclass restores its state; the
            // finally block pops it even when restoring throws.
            pushComponentToEL(context, this);
            super.restoreState(context, values[index++]);
        } finally {
            popComponentFromEL(context);
        }
        fInstanceNumber = (Integer) values[index++];
    }

    @Override
    public Object saveState(FacesContext context) {
        return new Object[] { super.saveState(context), fInstanceNumber };
    }

    // Nothing happens after phases through the PhaseListener interface; after-phase work for the
    // page bean is done in postPageAfterPhase.
    @Override
    public void afterPhase(PhaseEvent event) {
    }

    // Unlike postPageBeforePhase, this never performs the first import, because it returns before
    // any reload when no view facet exists yet.
    @Override
    public void beforePhase(PhaseEvent event) {
        if (getFacet(VIEW_LOADED) == null) {
            return; // no view loaded
        }

        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE) // this should happen right at the start of the render phase
                                                           // - reload view if
                                                           // we need to.
        {
            Map requestParameters = getFacesContext().getExternalContext().getRequestParameterMap();
            // A request parameter named __norender that converts to true ends the whole method
            // here, so no reload, form check or parameter propagation happens.
            if (ConvertUtils.isTrue(requestParameters.get("__norender"))) {
                return; // we're not rendering
            }

            if (!isRendered()) {
                return; // we're not rendering
            }

            // ensure that we can't change the master view based on the child view validation failing
            if (!FacesContext.getCurrentInstance().isValidationFailed()) {
                // The reload comes before the nested-form check so the check sees the newly loaded
                // panel, which importView may already have flagged.
                reloadViewIfChanged();
                handleNestedForms();
            }
        }

        Map<String, Object> scopedVariables = null;
        try {
            // Ancestor scoped variables are pushed so that looking up the page bean and applying
            // its parameters see the values bound by enclosing components; the finally block pops
            // them even if propagation throws.
            List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils
                    .getAncestorScopedVariableComponents(this);
            if (!(scopedVariableComponents == null || scopedVariableComponents.isEmpty())) {
                scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
            }

            // May create and store the bean if this instance has none yet, outside RESTORE_VIEW.
            Object bean = getInternalPageBean();
            if (bean instanceof BaseViewBean) {
                propagateParametersToPageBean((BaseViewBean) bean);
            }

        } finally {
            if (scopedVariables != null) {
                ComponentUtils.popScopedVariables(scopedVariables);
            }
        }
    }

    // Imports when the value is a non-empty view id and either nothing is loaded or the id
    // recorded on the loaded panel differs; an empty value leaves any loaded view in place. For
    // example, with /orders.xhtml loaded and the value now /invoices.xhtml, the old page bean is
    // dropped and the new view imported; with the value still /orders.xhtml nothing happens.
    protected void reloadViewIfChanged() {
        String viewId = ConvertUtils.toString(getValue());
        if (!ConvertUtils.isEmpty(viewId) && (getFacet(VIEW_LOADED) == null
                        || !viewId.equals(getFacet(VIEW_LOADED).getAttributes().get(VIEW_LOADED)))) {
            // Dropping the bean first makes getInternalPageBean build a fresh copy for the new
            // view instead of reusing the previous view's bean.
            clearPageBean();
            importView(viewId); // re-import - destroys current contents of view
        }
    }

    // Removes only this instance's entry, from both the page-flow map and the session map, since
    // getInternalPageBean may have stored it in either; the maps themselves stay for other
    // instances.
    private void clearPageBean() {
        // The key holds the runtime class name, e.g.
        // "__ITPB_com.talrero.caf.faces.component.logic.ImportTemplate"; subclasses therefore
        // get separate maps.
        String key = String.format(PAGE_FLOW_BEANS_MAP_KEY_PATTERN, getClass().getName());
        FacesContext facesContext = FacesContext.getCurrentInstance();
        PageFlowScopeStorage pageFlowStorage = ComponentUtils.getPageFlowStorage(facesContext);

        // if PageFlowScope at all
        Map<Integer, Object> instanceNumberToPageBeanMap = (Map<Integer, Object>) pageFlowStorage.getBean(key);
        if (instanceNumberToPageBeanMap != null) {
            // With no instance number, as for a component built during RESTORE_VIEW before its
            // state is restored, no page-flow entry is removed.
            if (fInstanceNumber != null) {
                instanceNumberToPageBeanMap.remove(fInstanceNumber);
            }
        }

        // instanceNumberToPageBeanMap could have been either in PageFlow or in Session
        instanceNumberToPageBeanMap = (Map<Integer, Object>) facesContext.getExternalContext().getSessionMap()
                        .get(key);
        if (instanceNumberToPageBeanMap != null) {
            instanceNumberToPageBeanMap.remove(fInstanceNumber);
        }

    }

    // Reports RENDER_RESPONSE as the phase for the PhaseListener callbacks.
    public PhaseId getPhaseId() {
        return PhaseId.RENDER_RESPONSE;
    }

    // Runs for every phase, since getPostPagePhaseId returns ANY_PHASE. At render it may perform
    // the first import, so the no-view check comes after the reload, unlike beforePhase; it then
    // applies parameters and forwards the event to the page bean when the bean listens for this
    // phase.
    public void postPageBeforePhase(PhaseEvent event) {
        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE) // this should happen right at the start of the render phase
                                                           // - reload view if
        // we need to.
        {
            // Same render guards as beforePhase: the __norender request flag, the rendered state
            // and failed validation each prevent a reload.
            Map requestParameters = getFacesContext().getExternalContext().getRequestParameterMap();
            if (ConvertUtils.isTrue(requestParameters.get("__norender"))) {
                return; // we're not rendering
            }

            if (!isRendered()) {
                return; // we're not rendering
            }

            // ensure that we can't change the master view based on the child view validation failing
            if (!FacesContext.getCurrentInstance().isValidationFailed()) {
                reloadViewIfChanged();
            }
        }

        // Checked after the reload so a view imported just above is handled in the same call.
        if (getFacet(VIEW_LOADED) == null) {
            return; // no view loaded
        }

        Map<String, Object> scopedVariables = null;
        try {
            List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils
                    .getAncestorScopedVariableComponents(this);
            if (!(scopedVariableComponents == null || scopedVariableComponents.isEmpty())) {
                scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
            }

            Object pageBean = getInternalPageBean();
            // Parameters are only propagated to a page bean that is a BaseViewBean.
            if (pageBean instanceof BaseViewBean) {
                propagateParametersToPageBean((BaseViewBean) pageBean);
            }

            // A page bean reporting ANY_PHASE or the current phase receives the event; others are
            // skipped.
            if (pageBean instanceof PhaseListener) {
                PhaseListener listener = (PhaseListener) pageBean;

                if (listener.getPhaseId() == PhaseId.ANY_PHASE || listener.getPhaseId() == event.getPhaseId()) {
                    if (pageBean instanceof BaseViewBean && PhaseId.RENDER_RESPONSE == event.getPhaseId()) {
                        // The imported view has no access to the master page view, so the render phase
                        // is passed on as a pre-render view event on the current view root,
                        // invoking preRenderResponse() instead of beforePhase()
                        PreRenderViewEvent viewEvent = new PreRenderViewEvent(event.getFacesContext().getViewRoot());
                        ((BaseViewBean) pageBean).preRenderResponse(viewEvent);
                    } else {
                        listener.beforePhase(event);
                    }
                }
            }

            // A bean implementing both listener interfaces receives both calls, the PhaseListener
            // one first.
            if (pageBean instanceof IPostPageComponentPhaseListener) {
                IPostPageComponentPhaseListener listener = (IPostPageComponentPhaseListener) pageBean;

                if (listener.getPostPagePhaseId() == PhaseId.ANY_PHASE
                                || listener.getPostPagePhaseId() == event.getPhaseId()) {
                    listener.postPageBeforePhase(event);
                }
            }

        } finally {
            if (scopedVariables != null) {
                ComponentUtils.popScopedVariables(scopedVariables);
            }
        }
    }

    // Mirrors postPageBeforePhase on the after side, but never reloads the view, has no rendered
    // check and does not propagate parameters.
    public void postPageAfterPhase(PhaseEvent event) {
        if (getFacet(VIEW_LOADED) == null) {
            return; // no view loaded
        }

        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE) {
            Map requestParameters = getFacesContext().getExternalContext().getRequestParameterMap();
            if (ConvertUtils.isTrue(requestParameters.get("__norender"))) {
                return; // we're not rendering
            }
        }

        Map<String, Object> scopedVariables = null;
        try {
            List<IScopedVariableComponent> scopedVariableComponents = ComponentUtils
                    .getAncestorScopedVariableComponents(this);
            if (!(scopedVariableComponents == null || scopedVariableComponents.isEmpty())) {
                scopedVariables = ComponentUtils.pushScopedVariables(scopedVariableComponents);
            }

            Object pageBean = getInternalPageBean();

            // Only after callbacks are forwarded here; the render-phase swap to preRenderResponse
            // happens only in postPageBeforePhase.
            if (pageBean instanceof PhaseListener) {
                PhaseListener listener = (PhaseListener) pageBean;

                if (listener.getPhaseId() == PhaseId.ANY_PHASE || listener.getPhaseId() == event.getPhaseId()) {
                    listener.afterPhase(event);
                }
            }

            if (pageBean instanceof IPostPageComponentPhaseListener) {
                IPostPageComponentPhaseListener listener = (IPostPageComponentPhaseListener) pageBean;

                if (listener.getPostPagePhaseId() == PhaseId.ANY_PHASE
                                || listener.getPostPagePhaseId() == event.getPhaseId()) {
                    listener.postPageAfterPhase(event);
                }
            }

        } finally {
            if (scopedVariables != null) {
                ComponentUtils.popScopedVariables(scopedVariables);
            }
        }
    }

    // ANY_PHASE makes both post-page callbacks run for every lifecycle phase.
    public PhaseId getPostPagePhaseId() {
        return PhaseId.ANY_PHASE;
    }

    /**
     * Finds the nearest import container
     *
     * @param context
     * @param component
     *            the component to start searching from
     * @return the nearest enclosing import container, or null if there is none
     */
    protected static ImportTemplate getImportContainer(FacesContext context, UIComponent component) {
        // The starting component is tested before its ancestors, so a component that is itself an
        // import container is returned directly.
        while (component != null) {
            if (component instanceof ImportTemplate) {
                return (ImportTemplate) component;
            }
            component = component.getParent();
        }

        return null;
    }

    // Replaces the loaded view with the one named by viewId: recovers content from the old view,
    // clears old page beans, builds the new view, moves content parameters into their targets and
    // installs the result as the __viewLoaded facet. reloadViewIfChanged, its caller here, clears
    // this instance's page bean first.
    protected void importView(String viewId) {
        FacesContext context = getFacesContext();

        // Don't track state modifications while building the imported view
        StateContext stateCtx = StateContext.getStateContext(context);
        // The previous tracking flag is kept so the finally block restores it exactly, even when
        // building the view throws.
        boolean originalTrackViewModifications = stateCtx.trackViewModifications();
        try {
            stateCtx.setTrackViewModifications(false);

            // Collect the content parameters and give every parameter a prefixed id
            List<UIParameter> contentParams = new ArrayList<UIParameter>(16);
            // Counts only parameters that had no id. Example: children with ids null, foo and
            // pppbar end up as ppp0, pppfoo and pppbar; an id already carrying the prefix is left
            // alone.
            int uniqueId = 0;
            for (Object child : getChildren()) {
                if (child instanceof UIParameter) {
                    UIParameter param = (UIParameter) child;

                    // Content parameters are collected for the content moves and still get the
                    // prefixed id below.
                    if (child instanceof ContentParameter) {
                        contentParams.add(param);
                    }

                    String id = param.getId();
                    if (ConvertUtils.isEmpty(id)) {
                        param.setId(PARAM_ID_PREFIX + uniqueId++);
                    } else if (!id.startsWith(PARAM_ID_PREFIX)) {
                        param.setId(PARAM_ID_PREFIX + id);
                    }
                }
            }

            //
            // Move content placed in a previously imported view back into its content parameter
            //
            for (UIParameter param : contentParams) {
                // The parameter's name is used as the id searched for, here under this component
                // and so within the old loaded view.
                UIComponent target = ComponentUtils.findComponent(context, this, param.getName());
                // Only targets whose nearest import container is this component are emptied, so a
                // same-named placeholder inside a nested import is left alone; this returns
                // content moved into the old view to its parameter before that view is discarded.
                if (target != null && getImportContainer(context, target) == this) {
                    ComponentUtils.reparentChildren(target, param);
                }
            }

            // Clears page beans held by composite controls anywhere below this component,
            // including those in the old loaded view about to be replaced.
            clearComponentBeans(this);

            //
            // Create the appropriate ViewRoot - either from the classpath or via the view handler
            //
            UIViewRoot view = null;
            // The prefix selects class-loader loading, and the suffix then picks the loader: .view
            // files go through the internal XML loader, .xhtml files are included through the
            // current FaceletContext.
            if (viewId.startsWith(CLASSPATH_PREFIX)) {
                String path = viewId.substring(CLASSPATH_PREFIX.length());
                if (viewId.endsWith(".view")) {
                    view = InternalXMLViewLoader.createView(getFacesContext(), path);
                } else if (viewId.endsWith(".xhtml")) {
                    // The path after the prefix is resolved with the thread context class loader,
                    // so classpath:forms/address.xhtml looks up the resource forms/address.xhtml.
                    ClassLoader loader = Thread.currentThread().getContextClassLoader();
                    URL url = loader.getResource(path);
                    view = new UIViewRoot();

                    // Both .xhtml branches read the FaceletContext from the
                    // javax.faces.FACELET_CONTEXT attribute, so they require that attribute to be
                    // set, as it is while a Facelet is being built.
                    try {
                        ((FaceletContext) context.getAttributes().get("javax.faces.FACELET_CONTEXT"))
                                        .includeFacelet(view, url);
                    } catch (IOException e) {
                        // Checked I/O failures from the include are rethrown as the unchecked
                        // FacesException.
                        throw new FacesException(e);
                    }

                }
            } else if (viewId.endsWith(".view")) {
                // Non-classpath .view ids are built by the application's ViewHandler.
                view = context.getApplication().getViewHandler().createView(context, viewId);
            } else if (viewId.endsWith(".xhtml")) {
                view = new UIViewRoot();

                try {
                    ((FaceletContext) context.getAttributes().get("javax.faces.FACELET_CONTEXT"))
                                    .includeFacelet(view, viewId);
                } catch (IOException e) {
                    throw new FacesException(e);
                }
            }

            // Only .view trees are walked with PopulateDynamicComponentVisitor; views included
            // through Facelets are not visited here.
            if (viewId.endsWith(".view")) {
                // Set up a visit context, with some hints because we don't need to
                // iterate over all lines or execute the lifecycle.
                Set<VisitHint> hints = EnumSet.of(VisitHint.SKIP_ITERATION, VisitHint.EXECUTE_LIFECYCLE);
                VisitContext visitContext = VisitContext.createVisitContext(context, null, hints);

                // Process the components in view
                view.visitTree(visitContext, new PopulateDynamicComponentVisitor());
            }

            // The imported root's facets are dropped so only its children are carried into the
            // wrapper panel below.
            Map<String, UIComponent> facets = view.getFacets();
            if (facets != null) {
                facets.clear(); // remove all of the facets of the loaded view
            }

            // transfer attributes from import into view
            ComponentUtils.copyAttributes(view, this);

            //
            // Put all of the content back into the ViewRoot
            //
            for (UIParameter param : contentParams) {
                // Targets are now searched in the new view rather than under this component,
                // because the new view is not attached yet.
                UIComponent target = ComponentUtils.findComponent(context, view, param.getName());
                if (target != null) {
                    // When the placeholder sits inside a form of the imported view, forms within
                    // the content are stripped so the content does not add a form inside that
                    // form.
                    if (ComponentUtils.getForm(context, target) != null) {
                        ComponentUtils.stripForms(param, true); // remove nested forms
                    }
                    // The placeholder is replaced by a naming container holding the parameter's
                    // content; a name with no matching target leaves its content in the parameter.
                    ComponentUtils.replaceWithNamingContainer(target, param);
                }
            }

            //
            // Wrap the children of the loaded view into a panel stored as the view facet
            //
            UIPanel wrapperPanel = new UIPanel();
            // Example: for component id imp1 the panel id is imp1__viewLoaded.
            wrapperPanel.setId(getId() + VIEW_LOADED);
            wrapperPanel.getAttributes().put(VIEW_LOADED, viewId); // stash the name of the view into an attribute
                                                                   // instead of id prefix

            // mark the form nesting as checked to prevent a recheck
            if (getParent() != null && getParent().isInView()) {
                // Being transient state, the flag is not part of the saved view state.
                wrapperPanel.getTransientStateHelper().putTransient(VIEW_CHECKED_FORM_NESTING, Boolean.TRUE);

                if (ComponentUtils.getForm(context, this) != null) {
                    ComponentUtils.stripForms(view, true); // remove nested forms
                }
            }

            // Children move from the temporary root to the panel; the root itself is not kept.
            ComponentUtils.reparentChildren(view, wrapperPanel);

            // Putting the facet replaces any previously loaded panel, so the old view's components
            // leave the tree.
            getFacets().put(VIEW_LOADED, wrapperPanel);
        } finally {
            stateCtx.setTrackViewModifications(originalTrackViewModifications);
        }
    }

    /**
     * Walk through entire loaded component, clean up any references to page beans (directly or indirectly)
     *
     * @param component
     *            the component whose descendants are cleaned up
     */
    protected void clearComponentBeans(UIComponent component) {
        // Post-order: descendants are cleared before the child that contains them, and the
        // starting component itself is not cleared. Traversal uses getFacetsAndChildren, which for
        // an unrendered ImportTemplate yields only its UIParameter children.
        if (component == null)
            return;

        Iterator<UIComponent> iterator = component.getFacetsAndChildren();
        while (iterator.hasNext()) {
            UIComponent subComponent = iterator.next();
            clearComponentBeans(subComponent);

            if (subComponent != null && subComponent instanceof AbstractCompositeViewControl) {
                ((AbstractCompositeViewControl) subComponent).clearPageBean();
            }
        }
    }

    /**
     * Propagates all UIParameter values (except content parameters) to the pageBean. If a property setter exists
     * that accepts the value, then the property will get stored.
     *
     * Every UIParameter that was assigned gets removed. When all UIParameters have been processed, then we can stop.
     *
     * @param pageBean
     *            The page bean whose properties we are propagating
     */
    protected void propagateParametersToPageBean(BaseViewBean pageBean) {
        // collect the parameters into a map so we can remove items
        Map<String, UIParameter> params = new HashMap<String, UIParameter>(16);

        // Content parameters are excluded; with two parameters of the same name the later child
        // wins because its put overwrites the earlier one.
        for (Object child : getChildren()) {
            if (child instanceof UIParameter && !(child instanceof ContentParameter)) {
                UIParameter param = (UIParameter) child;
                params.put(param.getName(), param);
            }
        }

        // Values are reapplied on every call, so a parameter bound to an expression is
        // re-evaluated into the bean each time this runs.
        if (null != pageBean && !params.isEmpty()) {
            try {
                // Properties come from java.beans introspection, so only properties with a
                // single-argument write method and a value accepted by
                // ObjectUtil.isAssignableFromObject are set; parameters matching no such property
                // are skipped without error. Example: a parameter title with value Orders and a
                // bean with setTitle(String) leads to setTitle("Orders"), after which the map is
                // empty and the method returns.
                BeanInfo beanInfo = Introspector.getBeanInfo(pageBean.getClass());
                PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();

                for (PropertyDescriptor descriptor : descriptors) {
                    String name = descriptor.getName();
                    UIParameter param = params.get(name);
                    if (param != null) {
                        Method setter = descriptor.getWriteMethod();
                        if (setter != null) {
                            Class<?>[] types = setter.getParameterTypes();
                            if (types != null && types.length == 1) {
                                Object value = param.getValue();
                                if (ObjectUtil.isAssignableFromObject(types[0], value)) {
                                    setter.invoke(pageBean, value); // assign the value
                                    params.remove(name); // property was assigned
                                    if (params.isEmpty()) {
                                        return; // nothing else to process - quit
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Runtime exceptions pass through unchanged; checked introspection and reflection
                // failures, including an exception thrown inside a setter, are wrapped in
                // FacesException.
                throw e;
            } catch (Exception e) {
                throw new FacesException(e);
            }
        }
    }

    /**
     * Get the current value
     */
    public Object getValue() {
        // Evaluated through the StateHelper, so a value expression for the view id is re-evaluated
        // on each call; null when unset.
        return getStateHelper().eval(PropertyKeys.value, null);
    }

    /**
     * Set the current value
     */
    public void setValue(Object value) {
        getStateHelper().put(PropertyKeys.value, value);
    }

    // getInternalPageBean may create and store the bean as a side effect of this call.
    public BaseViewBean getViewPageBean() {
        Object internalPageBean = getInternalPageBean();
        if (internalPageBean instanceof BaseViewBean) {
            return (BaseViewBean) internalPageBean;
        } else {
            return null;
        }
    }

    // Looks first in page-flow storage and then in the session, and outside RESTORE_VIEW creates a
    // bean when neither holds one. Returns null when no view id is set, when there is no instance
    // number yet, or when creation fails.
    protected Object getInternalPageBean() {
        String viewId = ConvertUtils.toString(getValue());
        if (ConvertUtils.isEmpty(viewId)) {
            return null;
        }

        if (fInstanceNumber == null) {
            return null; // this is not our view: delay construction till we have an instance number
        }

        String key = String.format(PAGE_FLOW_BEANS_MAP_KEY_PATTERN, getClass().getName());

        FacesContext facesContext = FacesContext.getCurrentInstance();
        PageFlowScopeStorage pageFlowStorage = ComponentUtils.getPageFlowStorage(facesContext);

        // first, look for any pre-existing pageBeans
        Map<Integer, Object> instanceNumberToPageBeanMap = (Map<Integer, Object>) pageFlowStorage.getBean(key);
        Object bean = null;
        if (instanceNumberToPageBeanMap != null) {
            bean = instanceNumberToPageBeanMap.get(fInstanceNumber);
        }

        // didn't find any pageBeans in PageFlow, now try Session
        if (bean == null) {
            instanceNumberToPageBeanMap = (Map<Integer, Object>) facesContext.getExternalContext().getSessionMap()
                            .get(key);
            if (instanceNumberToPageBeanMap != null) {
                bean = instanceNumberToPageBeanMap.get(fInstanceNumber);
            }
        }

        // During RESTORE_VIEW a missing bean is not created and null is returned.
        if (bean == null && !PhaseId.RESTORE_VIEW.equals(getFacesContext().getCurrentPhaseId())) {
            // didn't find any pageBeans - need to create a new one and create storage for it
            // if you find a bean that is PageFlowScoped, then store it there, otherwise store in Session

            String pageBeanName = getPageBeanName();
            // Without a pageManagedBean attribute the problem is logged and reported, and null is
            // returned.
            if (pageBeanName == null) {
                String msg = "Import view page bean name is missing: " + getId();
                IllegalArgumentException iae = new IllegalArgumentException(msg);
                LogUtils.log(LogUtils.LEVEL_WARN, msg, iae);
                ContextUtils.error(msg);
            } else {
                // The master bean comes from the stored page-bean values first and is resolved
                // through EL as #{name} only when absent there; an EL result that is not a
                // BaseViewBean stops creation with null.
                Object masterPageBean = ComponentUtils.getStoredPageBeanValue(facesContext, pageBeanName);
                if (masterPageBean == null) {
                    ELContext elContext = facesContext.getELContext();
                    ExpressionFactory expressionFactory = facesContext.getApplication().getExpressionFactory();
                    ValueExpression valueExpression = expressionFactory.createValueExpression(elContext,
                                    "#{" + pageBeanName + "}", BaseViewBean.class);

                    masterPageBean = valueExpression.getValue(elContext);

                    if (!(masterPageBean instanceof BaseViewBean)) {
                        String msg = "Failed to get the page bean for the import view : " + getId();
                        IllegalArgumentException iae = new IllegalArgumentException(msg);
                        LogUtils.log(LogUtils.LEVEL_WARN, msg, iae);
                        ContextUtils.error(msg);
                        return null;
                    }
                }

                // The @ExpireWithPageFlow annotation on the master's class takes precedence;
                // otherwise an IPageFlowScopeAdapter decides, with a null answer meaning session
                // storage.
                boolean pageFlowScope = false;
                if (masterPageBean.getClass().getAnnotation(ExpireWithPageFlow.class) != null) {
                    pageFlowScope = true;
                } else if (masterPageBean instanceof IPageFlowScopeAdapter) {
                    // check to see if the bean adapts scoping
                    Boolean expireWithPageFlow = ((IPageFlowScopeAdapter) masterPageBean).getExpireWithPageFlow();
                    pageFlowScope = expireWithPageFlow != null ? expireWithPageFlow.booleanValue() : false;
                }

                // Build the new page bean as a serialized copy of the master page bean
                if (bean == null && masterPageBean instanceof Serializable) {
                    try {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
                        ObjectOutputStream objectOut = new ObjectOutputStream(outputStream);
                        objectOut.writeObject(masterPageBean);
                        // Close the output stream, so that it will get flushed out.
                        objectOut.close();
                        outputStream.close();

                        ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                        //
                        // Retrieve the object back, using the version appropriate to the class loader...
                        //
                        bean = ObjectUtil.load(inputStream, Thread.currentThread().getContextClassLoader());
                        inputStream.close();
                    } catch (Exception e) {
                        String msg = "Failed to clone pagebean for import view: " + getId();
                        ContextUtils.error(msg, e);
                    }
                }

                // Fallback for non-serializable masters or failed clones: a new instance from the
                // public no-argument constructor, carrying none of the master's state. If that
                // fails too, the error is logged and reported and bean stays null.
                if (bean == null) {
                    try {
                        Constructor<?> constructor = masterPageBean.getClass().getConstructor((Class[]) null);
                        if (constructor != null) {
                            bean = constructor.newInstance((Object[]) null);
                        }
                    } catch (Exception e) {
                        String msg = "Failed to make a new instance of the import view page bean: " + getId();
                        LogUtils.log(LogUtils.LEVEL_WARN, msg, e);
                        ContextUtils.error(msg, e);
                    }
                }

                // Found our PageBean, now we need to bind it into scope

                if (pageFlowScope) {
                    // store pageBean in PageFlow
                    instanceNumberToPageBeanMap = (Map<Integer, Object>) pageFlowStorage.getBean(key);
                    // Storage maps are created on first need, one per key in each scope, and are
                    // shared by every instance of the same runtime class.
                    if (instanceNumberToPageBeanMap == null) { // no existing storage created - create now
                        instanceNumberToPageBeanMap = new HashMap<Integer, Object>();
                        pageFlowStorage.setBean(key, instanceNumberToPageBeanMap);
                    }
                } else {
                    // store pageBean in Session
                    instanceNumberToPageBeanMap = (Map<Integer, Object>) facesContext.getExternalContext()
                                    .getSessionMap().get(key);
                    if (instanceNumberToPageBeanMap == null) { // no existing storage created - create now
                        instanceNumberToPageBeanMap = new HashMap<Integer, Object>();
                        facesContext.getExternalContext().getSessionMap().put(key, instanceNumberToPageBeanMap);
                    }
                }
                // Stores the result under this instance's number in the chosen map, so later calls
                // find a non-null bean there without recreating it.
                instanceNumberToPageBeanMap.put(fInstanceNumber, bean);
            }
        }

        return bean;
    }

    /**
     * Gets the name of the page bean
     *
     * @deprecated use #getPageBeanName
     */
    @Deprecated
    protected String getInternalPageBeanName() {
        // Delegates unchanged to getPageBeanName.
        return getPageBeanName();
    }

    /**
     * Gets the name of the page bean
     */
    protected String getPageBeanName() {
        // The attribute value must be a String or the cast throws; null when the attribute is not
        // set.
        String pageBeanName = (String) getAttributes().get("pageManagedBean");
        return pageBeanName;
    }

    // Returning true makes the framework call encodeChildren instead of rendering children itself,
    // which lets the loaded view's panel be rendered in place of the parameter children.
    @Override
    public boolean getRendersChildren() {
        return true;
    }

    // Holds the value stored under the page-bean name before encodeBegin, so encodeEnd can put it
    // back; transient, so it is not serialized with the component.
    private transient Object oldVariableForEncode;

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }

        // For render of children & events, precompute any scoped variable
        // attributes to facilitate a performance gain and to be more accurate
        // (to allow the value of the scoped variable to change during the
        // render phase)

        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            super.encodeBegin(context);
        } else {
            // The binding made here stays in effect through encodeChildren until encodeEnd
            // restores it, so the component's own rendering sees this instance's page bean.
            oldVariableForEncode = ComponentUtils.getStoredPageBeanValue(context, var);
            ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
            super.encodeBegin(context);
        }
    }

    @Override
    public void encodeChildren(FacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }

        // For render of children & events, precompute any scoped variable
        // attributes to facilitate a performance gain and to be more accurate
        // (to allow the value of the scoped variable to change during the
        // render phase)

        String var = getScopedVariableName();
        List<UIComponent> children = null;
        // Children are taken from the loaded-view facet; the component's direct UIParameter
        // children are not rendered.
        UIComponent facet = getFacet(ImportTemplate.VIEW_LOADED);
        if (facet != null) {
            children = facet.getChildren();
        } // Render the children not kids of this component

        if (children == null) {
            return;
        }

        if (StringTools.isEmpty(var)) {
            for (UIComponent component : children) {
                ComponentUtils.renderComponent(context, component);
            }
        } else {
            // Rebinds around the children, then restores the previous value even if rendering
            // throws.
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);

            try {
                ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
                for (UIComponent component : children) {
                    ComponentUtils.renderComponent(context, component);
                }
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
            }
        }
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }

        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            super.encodeEnd(context);
        } else {
            // The finally block restores the value saved in encodeBegin and clears the field so no
            // stale reference is kept.
            try {
                super.encodeEnd(context);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldVariableForEncode);
                oldVariableForEncode = null;
            }
        }

    }

    // Each lifecycle traversal from here on follows one pattern: save the value stored under the
    // page-bean name, bind this instance's page bean there, delegate to the superclass, and
    // restore the saved value in finally. With no page-bean name the call is delegated unchanged.
    @Override
    public void processDecodes(FacesContext context) {
        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            super.processDecodes(context);
        } else {
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
            try {
                ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
                super.processDecodes(context);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
            }
        }
    }

    @Override
    public void processRestoreState(FacesContext context, Object state) {
        // During restore the instance number may not be restored yet when the bind runs, in which
        // case null is bound.
        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            super.processRestoreState(context, state);
        } else {
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
            try {
                ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
                super.processRestoreState(context, state);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
            }
        }
    }

    @Override
    public Object processSaveState(FacesContext context) {
        // The return happens inside the try, so the restore in finally still runs after the state
        // has been saved.
        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            return super.processSaveState(context);
        } else {
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
            try {
                ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
                return super.processSaveState(context);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
            }
        }
    }

    @Override
    public void processUpdates(FacesContext context) {
        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            super.processUpdates(context);
        } else {
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
            try {
                ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
                super.processUpdates(context);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
            }
        }
    }

    @Override
    public void processValidators(FacesContext context) {
        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            super.processValidators(context);
        } else {
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
            try {
                ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
                super.processValidators(context);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
            }
        }
    }

    @Override
    public boolean visitTree(VisitContext context, VisitCallback callback) {
        // Binding and restoring use the FacesContext taken from the visit context.
        String var = getScopedVariableName();
        if (StringTools.isEmpty(var)) {
            return super.visitTree(context, callback);
        } else {
            Object oldValue = ComponentUtils.getStoredPageBeanValue(context.getFacesContext(), var);
            try {
                ComponentUtils.setStoredPageBeanValue(context.getFacesContext(), var, getScopedVariable());
                return super.visitTree(context, callback);
            } finally {
                ComponentUtils.setStoredPageBeanValue(context.getFacesContext(), var, oldValue);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implementation of the IScopedVariableComponent interface from here on //
    ///////////////////////////////////////////////////////////////////////////

    public String getScopedVariableName() {
        // The scoped variable's name is the master page bean's name, so expressions written
        // against the master bean resolve to this instance's copy while it is bound.
        return getPageBeanName();
    }

    // May create and store the page bean on first use, as getInternalPageBean does outside
    // RESTORE_VIEW.
    public Object getScopedVariable() {
        return getInternalPageBean();
    }

    // The superclass handles the event first, then the three registered events are handled here.
    @Override
    public void processEvent(ComponentSystemEvent event) throws AbortProcessingException {
        super.processEvent(event);

        if (event instanceof PreRenderComponentEvent) {
            // Only beans implementing IPreRenderComponentListener are notified, and only when a
            // page-bean name is set; parameters are applied just before the callback while the
            // bean is bound under that name.
            Object internalPageBean = getInternalPageBean();

            if (internalPageBean instanceof IPreRenderComponentListener) {
                String var = getScopedVariableName();
                if (StringTools.notEmpty(var)) {
                    FacesContext context = FacesContext.getCurrentInstance();
                    Object oldVariable = ComponentUtils.getStoredPageBeanValue(context, var);

                    try {
                        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());

                        if (internalPageBean instanceof BaseViewBean) {
                            propagateParametersToPageBean((BaseViewBean) internalPageBean);
                        }

                        ((IPreRenderComponentListener) internalPageBean).preRenderComponent((PreRenderComponentEvent) event);
                    } finally {
                        ComponentUtils.setStoredPageBeanValue(context, var, oldVariable);
                    }
                }
            }
        } else if (event instanceof PostAddToViewEvent)
        {
            // Once attached, the component can tell whether it lies inside a form.
            handleNestedForms();
        } else if (event instanceof PreRemoveFromViewEvent)
        {
            // Removal from the view drops this instance's page bean from both storage maps.
            clearPageBean();
        }
    }

    // Strips forms from the loaded view when this component sits inside a form. The flag is set
    // before the form check, so a view outside any form is also not checked again while the flag
    // remains.
    protected void handleNestedForms() {
        UIComponent view = getFacets().get(ImportTemplate.VIEW_LOADED);
        if (view != null
                        && !Boolean.TRUE.equals(view.getTransientStateHelper().getTransient(VIEW_CHECKED_FORM_NESTING))) {
            view.getTransientStateHelper().putTransient(VIEW_CHECKED_FORM_NESTING, Boolean.TRUE);
            FacesContext context = getFacesContext();

            // strip forms from the loaded view when this component already sits inside a form
            if (ComponentUtils.getForm(context, this) != null) {

                // Don't track state modifications while stripping the nested forms
                StateContext stateCtx = StateContext.getStateContext(context);
                // Tracking is suspended so the removed forms are not recorded as view
                // modifications, as in importView.
                boolean originalTrackViewModifications = stateCtx.trackViewModifications();
                try {
                    stateCtx.setTrackViewModifications(false);
                    ComponentUtils.stripForms(view, true); // remove nested forms
                } finally {
                    stateCtx.setTrackViewModifications(originalTrackViewModifications);
                }

            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Implementation of the IDynamicComponent interface from here on //
    ///////////////////////////////////////////////////////////////////

    public void populateInitialComponents() {
        // detect if view should be constructed
        reloadViewIfChanged();
    }

    // A component that is not rendered reports no facets
    public int getFacetCount() {
        // Works with getFacetsAndChildren below to hide the loaded view from traversals while the
        // component is not rendered.
        return isRendered() ? super.getFacetCount() : 0;
    }

    // One shared, stateless instance returned for unrendered components with no children.
    private static final Iterator<UIComponent> EMPTY_ITERATOR = new Iterator<UIComponent>() {

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public UIComponent next() {
            throw new NoSuchElementException("Empty Iterator");
        }

        @Override
        public boolean hasNext() {
            return false;
        }
    };

    // A rendered component exposes everything; otherwise only UIParameter children are returned,
    // so traversals such as clearComponentBeans still reach the parameters but not the loaded view
    // or other children. With getFacetCount reporting 0 while not rendered, the UIParameter branch
    // is taken whenever there are children.
    public Iterator<UIComponent> getFacetsAndChildren() {
        if (isRendered()) {
            return super.getFacetsAndChildren();
        }

        Iterator<UIComponent> result = null;
        int childCount = getChildCount();
        int facetCount = getFacetCount();
        if (0 == childCount && 0 == facetCount) {
            result = EMPTY_ITERATOR;
        } else if (0 == facetCount) {
            List<UIComponent> components = new ArrayList<UIComponent>();
            for (UIComponent component : getChildren()) {
                if (component instanceof UIParameter) {
                    components.add(component);
                }
            }
            result = components.iterator();
        }

        return result;
    }
}
