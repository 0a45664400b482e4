package com.talrero.caf.faces.component;

import com.sun.faces.context.StateContext;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseViewBean;
import com.talrero.caf.faces.bean.IPreRenderComponentListener;
import com.talrero.caf.faces.component.panel.BaseHideablePanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.portlet.PageFlowScopeStorage;
import com.talrero.caf.faces.view.cache.BaseCachedBuilder;
import com.talrero.caf.faces.view.xml.IBindingExpressionReWriter;
import com.talrero.caf.faces.view.xml.InternalXMLViewLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitHint;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.ListenerFor;
import javax.faces.event.ListenersFor;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PreRenderComponentEvent;
import javax.faces.event.PreRenderViewEvent;

/**
 * Base class that implements composite view option of control creation,
 * which allows control to be composed from other pages.
 */
@ListenersFor({ @ListenerFor(systemEventClass= PreRenderComponentEvent.class) })
public abstract class AbstractCompositeViewControl extends BaseHideablePanel
        implements PhaseListener, NamingContainer, IPostPageComponentPhaseListener,
                IScopedVariableComponent, IDynamicComponent {

    private static final String PAGE_FLOW_BEANS_MAP_KEY_PREFIX = "__ACVCPB_";
    protected static final String ATTR__VIEW_LOADED = "__viewLoaded";
    public static final String PORTLET_VIEW_ID = "PORTLET_VIEW_ID";

    // The field is transient, so after deserialization it can be null. getDeferredPropertiesMap
    // recreates it lazily.
    protected transient Map<Serializable, Object> _deferredPropertiesMap = new HashMap<Serializable, Object>();

    protected Map<Serializable, Object> getDeferredPropertiesMap() {

        if(_deferredPropertiesMap == null) {

            // Create a new deferred properties map
            _deferredPropertiesMap = new HashMap<Serializable, Object>();
        }

        return _deferredPropertiesMap;
    }

    protected class BindingExpressionReWriter implements IBindingExpressionReWriter {

        // Reference to the list of page bean names to replace
        private Set<String> fReplacePageBeanNames;

        /**
         * Ctor
         */
        public BindingExpressionReWriter() {

            // Get the page bean names to replace in binding expressions
            fReplacePageBeanNames = getPageNamesToReplaceInBindingExpressions();
        }

        /**
         * {@inheritDoc}
         *
         * @see com.talrero.caf.faces.view.xml.IBindingExpressionReWriter#rewriteMethodBinding(javax.faces.el.MethodBinding, java.lang.Class[])
         */	
        public MethodBinding rewriteMethodBinding(MethodBinding methodBinding,
                Class[] expectedArgs) {

            // Create a new method binding w/ rewritten expression string
            MethodBinding binding = getFacesContext().getApplication().createMethodBinding(
                            rewriteBindingExpression(methodBinding.getExpressionString()),
                            expectedArgs);

            // Return the rewritten method binding
            return binding;
        }

        /**
         * {@inheritDoc}
         *
         * @see com.talrero.caf.faces.view.xml.IBindingExpressionReWriter#rewriteValueBinding(javax.faces.el.ValueBinding)
         */	
        public ValueBinding rewriteValueBinding(ValueBinding valueBinding) {

            // Create a new value binding w/ rewritten expression string
            ValueBinding binding = getFacesContext().getApplication().createValueBinding(
                            rewriteBindingExpression(valueBinding.getExpressionString()));

            // Return the rewritten value binding
            return binding;
        }

        public ValueExpression rewriteValueBinding(ValueExpression valueBinding) {
            // Get a reference to the current faces context
            FacesContext ctx = FacesContext.getCurrentInstance();

            // Rewrite the value binding
            String newExpression = rewriteBindingExpression(valueBinding.getExpressionString());

            // Create the value expression reference
            ValueExpression binding = ctx.getApplication().getExpressionFactory().createValueExpression(ctx.getELContext(),newExpression, Object.class);

            // Return the value expression
            return binding;
        }

        public MethodExpression rewriteMethodBinding(MethodExpression methodBinding, Class<?>[] expectedArgs) {
            // Get a reference to the current faces context
            FacesContext ctx = FacesContext.getCurrentInstance();

            // Rewrite the method binding
            String newExpression = rewriteBindingExpression(methodBinding.getExpressionString());

            // Create the method expression reference
            MethodExpression binding = ctx.getApplication().getExpressionFactory().createMethodExpression(ctx.getELContext(), newExpression, null, expectedArgs);

            // Return the method expression
            return binding;
        }

        /**
         * Detect and rewrite the binding expression parameter
         *
         * @param propValue the property expression
         *
         * @return returns the rewritten property expression
         */
        protected String rewriteBindingExpression(String propValue) {

            // Initialize the rewritten string
            String rewrittenStr = propValue;

            // Verify the expression
            if(StringTools.isEmpty(propValue)) {

                // Return the currently processed expression 
                return propValue;
            }

            // Only rewrite EL expressions
            if(propValue.indexOf("#{") != -1) {

                // Iterate the list of page bean names
                for(Iterator<String> it = fReplacePageBeanNames.iterator(); it.hasNext(); ) {

                    // Reference the current page bean name
                    String pageBeanName = it.next();

                    // Replace all occurrences of the page bean name with the prototyped page bean name
                    rewrittenStr = rewrittenStr.replaceAll(pageBeanName, fPrototypedPageBeanName);
                }
            }

            // Return the rewritten property expression
            return rewrittenStr;
        }
    }

    // Reference to the prototyped page bean
    protected String fPrototypedPageBeanName = null;

    // Reference to the view page XML fViewResourcePath
    protected String fViewResourcePath = null;

    // The field is transient, so it holds nothing across requests and only bridges encodeBegin to
    // encodeEnd.
    private transient Object oldVariableForEncode; // to support encode* methods being invoked more than once for a given request

    
    /**
     * Ctor
     * 
     * @param viewResourcePath Resource path to the view on which this control composes components from 
     * @param prototypedPageBeanName The prototyped page bean name expression
     */
    protected AbstractCompositeViewControl(String viewResourcePath, String prototypedPageBeanName) {
    	
    	// No view root means a legacy CAF view
    	boolean isLegacyCafView = getFacesContext().getViewRoot() == null;
    	
    	// Generate a unique instance number for legacy views, or when not restoring the view
    	// (on restore the instance number comes from the saved state)
    	if(isLegacyCafView || !PhaseId.RESTORE_VIEW.equals(getFacesContext().getCurrentPhaseId())) {	
    		
    		// Generate a new counter 
    		fInstanceNumber = counter.incrementAndGet();
    	}
    	
    	// Save the view resource path
    	fViewResourcePath = viewResourcePath;
    	
    	// Save the prototyped scoped variable name for the component's page bean
    	fPrototypedPageBeanName = prototypedPageBeanName;    	
    }
    
    @Deprecated
    protected String getInternalPageBeanName(){
    	// The scoped variable name doubles as the internal page bean name.
    	return getScopedVariableName();
    }
    
    protected Object getInternalPageBean(){
    	return getInternalPageBean(true);
    }
    
    @SuppressWarnings("unchecked")
	protected Object getInternalPageBean(boolean createIfMissing){
    	// The key is per concrete class, so every instance of one subclass shares a single map in
    	// page flow storage. The instance number keeps their page beans apart.
    	String key = PAGE_FLOW_BEANS_MAP_KEY_PREFIX + this.getClass().getName();

    	PageFlowScopeStorage pageFlowStorage = ComponentUtils.getPageFlowStorage(FacesContext.getCurrentInstance());

		// Initialize the instance number to page bean map
		Map<Integer, Object> instanceNumberToPageBeanMap = (Map<Integer, Object>) pageFlowStorage.getBean(key);

		if(instanceNumberToPageBeanMap == null) {
			
			// Create a new map of instance number to page bean
			instanceNumberToPageBeanMap = new HashMap<Integer, Object>();
			
			// Store the map in the page flow
			pageFlowStorage.setBean(key, instanceNumberToPageBeanMap);
		}
    	
		Object bean = null;
		if (fInstanceNumber != null) {
			bean = instanceNumberToPageBeanMap.get(fInstanceNumber);

			// During RESTORE_VIEW no bean is created, so callers in that phase can get null. A
			// missing instance number also yields null.
			if ( (bean == null) && createIfMissing && !PhaseId.RESTORE_VIEW.equals(getFacesContext().getCurrentPhaseId())) {
				// Create the control's page bean on first access
				bean = createPageBean();
				// The bean is cached under this instance's number, so later calls in the same page
				// flow return the same object.
				instanceNumberToPageBeanMap.put(fInstanceNumber, bean);
			}
		}

    	return bean;
    }

    /**
     * Return set of page bean names to replace in binding expressions. This can be overridden by derived classes
     * to define binding expressions that can be prototyped. 
     * 
     * @return the set of bean names to replace in prototype expressions
     */
    protected Set<String> getPageNamesToReplaceInBindingExpressions() {
    	// A new set is returned on each call, so callers may modify it freely.
    	Set<String> replacePageBeanNames = new HashSet<String>();
    	
    	replacePageBeanNames.add( "activePageBean" );

    	return replacePageBeanNames;
    }

    protected abstract Serializable createPageBean();

    @SuppressWarnings("unchecked")
    public void clearPageBean(){
    	// Get our map key
    	String key = PAGE_FLOW_BEANS_MAP_KEY_PREFIX + this.getClass().getName();
    	
    	// Get a reference to the faces context
    	FacesContext facesContext = FacesContext.getCurrentInstance();

    	// Initialize the page flow storage
    	PageFlowScopeStorage pageFlowStorage = ComponentUtils.getPageFlowStorage(facesContext);
    	
    	// Get the instance number to page bean map
    	Map<Integer, Object> instanceNumberToPageBeanMap = (Map<Integer, Object>)pageFlowStorage.getBean(key);

    	// Nothing happens when no bean map exists for this class yet.
    	if ( instanceNumberToPageBeanMap != null) {

	    	// Remove the page bean from the map
	        Object bean = instanceNumberToPageBeanMap.remove(fInstanceNumber);

			// If the bean is not in the page flow map, the session map is tried under the same
			// key.
			if(bean == null) {

	        	// Not found in the page flow, try the session map
				instanceNumberToPageBeanMap = (Map<Integer, Object>)facesContext.getExternalContext().getSessionMap().get(key);

				if(instanceNumberToPageBeanMap != null)
					
					// Remove the page bean from the map
					instanceNumberToPageBeanMap.remove(fInstanceNumber); 
			}
        }
    }

    // When a scoped variable name is set, the page bean is exposed under that name while the view
    // loads, so expressions resolve against it. The previous value is always restored afterwards.
    protected void loadView(String viewResourcePath){
    	FacesContext context = getFacesContext();
    	String var = getScopedVariableName();
    	
    	// With a scoped variable name, expose the page bean under that name
    	// while the XML view is processed
    	if(StringTools.isEmpty(var)){
    		// With no scoped variable name, the view loads without exposing any bean.
    		processLoadView(viewResourcePath);
    	}
    	else {
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			// Passing false means loading the view never creates the page bean itself. If the
    			// bean does not exist yet, null is exposed.
    			Object internalPageBean = this.getInternalPageBean(false);
    			ComponentUtils.setStoredPageBeanValue(context, var, internalPageBean);
    			
    			associateControlWithBean(internalPageBean);

    			processLoadView(viewResourcePath);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
    	}
    }

    protected void processLoadView(String viewResourcePath){
    	// Reference to the view root
    	UIViewRoot view = null;
    	
        FacesContext facesContext = getFacesContext();
        
        // Get a reference to the state context
        StateContext stateCtx = StateContext.getStateContext(facesContext);
        
        // Get a reference to the original track view modification mode
        boolean originalTrackViewModifications = stateCtx.trackViewModifications();
        
        // View-modification tracking is off while the embedded view is built and reparented, so
        // these children are not recorded as dynamic additions in the saved state. The original
        // mode is restored even if loading fails.
        try {
        	// Disable tracking of view modifications
        	stateCtx.setTrackViewModifications(false);

        	// Get reference to the current binding expression re-writer
        	IBindingExpressionReWriter oldReWriter = BaseCachedBuilder.getBindingExpressionReWriter();
        	
        	// The rewriter is installed on the builder only while the XML view is created, and the
        	// previous one is always put back. Nested composite loads therefore each see their own
        	// rewriter.
        	try {
        		// Set the binding expression re-writer for the current builder 
        		BaseCachedBuilder.setBindingExpressionReWriter(new BindingExpressionReWriter());
        		
	        	// Load the view root from the resource
	        	view = InternalXMLViewLoader.createView(facesContext, viewResourcePath);
        	}
        	finally {
                // Restore the original binding expression re-writer
        		BaseCachedBuilder.setBindingExpressionReWriter(oldReWriter);
        	}
        	
            // Populate all dynamic components of the view
            final Set<VisitHint> hints = EnumSet.of(VisitHint.SKIP_ITERATION, VisitHint.EXECUTE_LIFECYCLE);
            // The visit skips iteration components and runs only on components whose lifecycle
            // would execute.
            VisitContext visitContext = VisitContext.createVisitContext(facesContext, null, hints);
        	
            // Dynamic components are populated while still under the temporary view root, before
            // the children are moved into this control.
            view.visitTree(visitContext, new PopulateDynamicComponentVisitor());
            
            // Process the view root
            importChildrenFromView(view);
        }
        finally {
        	// Restore the original track view modifications state
        	stateCtx.setTrackViewModifications(originalTrackViewModifications);
        }
    }

    // Forms in the embedded page are stripped before the children move, since this control is
    // itself rendered inside the host page.
    protected void importChildrenFromView(UIViewRoot view){
        // Strip the forms and reparent all view children to this control
        ComponentUtils.stripForms(view, true);
        ComponentUtils.reparentChildren(view, this);
    }

    // The array is read in the same order saveState writes it: super state, bean name, resource
    // path, instance number. Changing one method without the other breaks restore.
    @Override
    public void restoreState(FacesContext context, Object state) {
    	// Save the state to an object array
    	Object[] stateArray = (Object[])state;
    	
    	// Initialize the array index
    	int index = 0;
    	
    	try {
            // Pushing this component makes it the current component while the superclass restores,
            // so expressions evaluated during restore resolve against this control. The finally
            // block always pops it again.
            pushComponentToEL(context, this);

            super.restoreState(context, stateArray[index++]);
    	}
    	finally {
            popComponentFromEL(context);
    	}

    	// Save the page bean reference
    	fPrototypedPageBeanName = (String)stateArray[index++];
    	
    	// Save the view page XML resource path
    	fViewResourcePath = (String)stateArray[index++];

    	// Restore the instance number
    	fInstanceNumber = (Integer)stateArray[index++];
    }

    // The element order here must match the reads in restoreState.
    @Override
    public Object saveState(FacesContext context) {
    	return new Object[] {
    			super.saveState(context),
    			fPrototypedPageBeanName, 
    			fViewResourcePath,
    			fInstanceNumber
    	};
    }

    // The view is reloaded when there are no children or the loaded marker is missing. After a
    // load, the marker is set and the shadow component map is cleared.
    public void ensureEmbeddedViewIsLoaded(){
    	// Load the view if there are no children or it has not been marked as loaded
    	if(getChildCount()==0 || !getAttributes().containsKey(ATTR__VIEW_LOADED)){
            loadView(fViewResourcePath);
    		// The loaded marker lives in the component attributes. The phase-listener methods skip
    		// all delegation until it is present.
    		getAttributes().put(ATTR__VIEW_LOADED, Boolean.TRUE);
    		ComponentUtils.clearShadowComponentMap(getFacesContext(), this);
    	}
    }


    // The counter is static and shared by every subclass, so instance numbers are unique across
    // all composite controls in the JVM, not just per class.
    private static AtomicInteger counter = new AtomicInteger(0);
    protected Integer fInstanceNumber = null;

    //////////////////////////////////////////////////////
    // Below to re-farm PhaseListener if page bean has
    //////////////////////////////////////////////////////

    public void beforePhase(PhaseEvent event) {
        // Deferred properties are applied at the first phase after RESTORE_VIEW. During restore,
        // the saved state is still being rebuilt.
        if (!getDeferredPropertiesMap().isEmpty()
                && !PhaseId.RESTORE_VIEW.equals(getFacesContext().getCurrentPhaseId())) {
            applyDeferredProperties();
        }

        // Nothing to do until the embedded view is loaded
		if(!getAttributes().containsKey(ATTR__VIEW_LOADED)){
			return;
		}

        // A true "__norender" request parameter suppresses page bean delegation for the render
        // phase only.
        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE && ConvertUtils.isTrue(getFacesContext().getExternalContext().getRequestParameterMap().get("__norender"))) {
        	return;
        }
        
    	// Initialize the scoped variable map
    	Map<String,Object> scopedVariables = null;
    	
    	try {
            // push scoped variables down from ancestors, if defined
        	final List<IScopedVariableComponent> scopedVariableComponents =
        		ComponentUtils.getAncestorScopedVariableComponents(this);

        	// Push the defined scoped variables
        	if(scopedVariableComponents != null && !scopedVariableComponents.isEmpty()) {
        		// Ancestor scoped variables are pushed so the page bean sees them during its
        		// callback. They are popped in the finally block only if they were pushed.
        		scopedVariables =
        			ComponentUtils.pushScopedVariables(
        					scopedVariableComponents);
        	}

        	// associate the page bean with the component
        	associateControlWithBean();

        	Object pageBean = getInternalPageBean();
        	if (pageBean instanceof PhaseListener){
    	    	PhaseListener listener = (PhaseListener)pageBean;
    	        if (listener.getPhaseId() == PhaseId.ANY_PHASE || listener.getPhaseId() == event.getPhaseId()) {
    	        	// For the render phase, a BaseViewBean receives preRenderResponse with a
    	        	// PreRenderViewEvent on the view root instead of beforePhase. Other beans
    	        	// receive beforePhase as usual.
    	        	if( (pageBean instanceof BaseViewBean)
    	        			&& (PhaseId.RENDER_RESPONSE == event.getPhaseId()) ){
    	        		PreRenderViewEvent ev = new PreRenderViewEvent(event.getFacesContext().getViewRoot());
    	                ((BaseViewBean) pageBean).preRenderResponse(ev);	
    	        	}else{
    	        		listener.beforePhase(event);
    	        	}
    	        }
        	}
    	}finally {
    		// Pop the scoped variables from the request map
    		if(scopedVariables != null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
    }

    public void afterPhase(PhaseEvent event) {
    	// Nothing to do until the embedded view is loaded
		if(!getAttributes().containsKey(ATTR__VIEW_LOADED)){
			return;
		}

        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE && ConvertUtils.isTrue(getFacesContext().getExternalContext().getRequestParameterMap().get("__norender"))) {
        	return;
        }
        
    	// Initialize the scoped variable map
    	Map<String,Object> scopedVariables = null;
    	
    	try {
            // push scoped variables down from ancestors, if defined
        	final List<IScopedVariableComponent> scopedVariableComponents =
        		ComponentUtils.getAncestorScopedVariableComponents(this);

        	// Push the defined scoped variables
        	if(scopedVariableComponents != null && !scopedVariableComponents.isEmpty()) {
        		scopedVariables =
        			ComponentUtils.pushScopedVariables(
        					scopedVariableComponents);
        	}
        	
        	Object pageBean = getInternalPageBean();

        	if (pageBean instanceof PhaseListener){
        		PhaseListener listener = (PhaseListener)pageBean;
        		if (listener.getPhaseId() == PhaseId.ANY_PHASE || listener.getPhaseId() == event.getPhaseId()) {
    	            listener.afterPhase(event);
    	        }
        	}
    	}finally {
    		// Pop the scoped variables from the request map
    		if(scopedVariables != null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
    }

    // Returning ANY_PHASE makes this control receive every phase. Filtering is done against the
    // page bean's own phase id.
    public PhaseId getPhaseId() {
		return PhaseId.ANY_PHASE;
	}

    protected void associateControlWithBean(){
    	associateControlWithBean(this.getInternalPageBean());
    }

    // Only beans implementing ICompositeViewControlPageBean are told which naming container owns
    // them. A null bean is ignored.
    protected void associateControlWithBean(Object pageBean){
    	if ( pageBean instanceof ICompositeViewControlPageBean ) {
    		((ICompositeViewControlPageBean)pageBean).setCompositeViewNamingContainer( this );
		}
    }

    ////////////////////////////////////////////////////
    // Below to re-farm Post Page PhaseListener
    ////////////////////////////////////////////////////

	public PhaseId getPostPagePhaseId(){
		return PhaseId.ANY_PHASE;
	}

	public void postPageBeforePhase(PhaseEvent event){
    	// Nothing to do until the embedded view is loaded
		if(!getAttributes().containsKey(ATTR__VIEW_LOADED)){
			return;
		}

        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE && ConvertUtils.isTrue(getFacesContext().getExternalContext().getRequestParameterMap().get("__norender"))) {
        	return;
        }
        
    	// Initialize the scoped variable map
    	Map<String,Object> scopedVariables = null;
    	
    	try {
			// push scoped variables down from ancestors, if defined
        	final List<IScopedVariableComponent> scopedVariableComponents =
        		ComponentUtils.getAncestorScopedVariableComponents(this);

        	// Push the defined scoped variables
        	if(scopedVariableComponents != null && !scopedVariableComponents.isEmpty()) {
        		scopedVariables =
        			ComponentUtils.pushScopedVariables(
        					scopedVariableComponents);
        	}

        	// associate the page bean with the component
        	associateControlWithBean();

        	Object pageBean = getInternalPageBean();
        	
        	if (pageBean instanceof IPostPageComponentPhaseListener){
    	    	IPostPageComponentPhaseListener listener = (IPostPageComponentPhaseListener)pageBean;
    	        if (listener.getPostPagePhaseId() == PhaseId.ANY_PHASE || listener.getPostPagePhaseId() == event.getPhaseId()) {
    	            listener.postPageBeforePhase(event);
    	        }
        	}
    	}finally {
    		// Pop the scoped variables from the request map
    		if(scopedVariables != null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
	}

    public void postPageAfterPhase(PhaseEvent event){
    	// Nothing to do until the embedded view is loaded
		if(!getAttributes().containsKey(ATTR__VIEW_LOADED)){
			return;
		}

        if (event.getPhaseId() == PhaseId.RENDER_RESPONSE && ConvertUtils.isTrue(getFacesContext().getExternalContext().getRequestParameterMap().get("__norender"))) {
        	return;
        }
        
    	// Initialize the scoped variable map
    	Map<String,Object> scopedVariables = null;
    	
    	try {
            // push scoped variables down from ancestors, if defined
        	final List<IScopedVariableComponent> scopedVariableComponents =
        		ComponentUtils.getAncestorScopedVariableComponents(this);

        	// Push the defined scoped variables
        	if(scopedVariableComponents != null && !scopedVariableComponents.isEmpty()) {
        		scopedVariables =
        			ComponentUtils.pushScopedVariables(
        					scopedVariableComponents);
        	}

        	Object pageBean = getInternalPageBean();
        	
        	if (pageBean instanceof IPostPageComponentPhaseListener){
        		IPostPageComponentPhaseListener listener = (IPostPageComponentPhaseListener)pageBean;
        		if (listener.getPostPagePhaseId() == PhaseId.ANY_PHASE || listener.getPostPagePhaseId() == event.getPhaseId()) {
    	            listener.postPageAfterPhase(event);
    	        }
        	}
    	}finally {
    		// Pop the scoped variables from the request map
    		if(scopedVariables != null) {
    			ComponentUtils.popScopedVariables(scopedVariables);
    		}
    	}
	}

    ////////////////////////////////////////
    // Below we have logic to put control's
    // implicit page bean onto scoped vars
    // stack
    ////////////////////////////////////////

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
    	// Returning before the swap when the control is not rendered keeps encodeBegin and
    	// encodeEnd balanced, since encodeEnd returns early on the same check.
    	if (!isRendered()) { return; }
        String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.encodeBegin(context);
        }
        else{
	        // The previous value is kept in a field because the swap spans encodeBegin and
	        // encodeEnd. Calling encodeBegin twice without an encodeEnd between them would
	        // overwrite the saved value.
	        oldVariableForEncode = ComponentUtils.getStoredPageBeanValue(context, var);
	        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());

	        associateControlWithBean();

	        super.encodeBegin(context);
        }
    }

    @Override
    public void encodeChildren(FacesContext context) throws IOException {
    	if (!isRendered()) { return; }
        String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.encodeChildren(context);
        }
        else{
    		// The same save, set, call, restore pattern wraps each tree-processing method, so
    		// descendants resolve the scoped variable to this control's page bean. Outer bindings
    		// get their old value back afterwards.
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());

    			associateControlWithBean();

    			super.encodeChildren(context);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
        }
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
    	if (!isRendered()) { return; }
        String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.encodeEnd(context);
        }
        else{
            try {
                super.encodeEnd(context);
            }
            finally {
        		// The original value is restored and the field is cleared even if rendering
        		// throws.
        		ComponentUtils.setStoredPageBeanValue(context, var, oldVariableForEncode);
        		oldVariableForEncode = null;
            }
        }
    }

    @Override
    public void processDecodes(FacesContext context) {
    	String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.processDecodes(context);
        }
        else{
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());

    			associateControlWithBean();

    			super.processDecodes(context);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
        }
    }

    @Override
    public void processRestoreState(FacesContext context, Object state) {
    	String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.processRestoreState(context, state);
        }
        else{
    		// No association with the bean is made during state restore.
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());

    			super.processRestoreState(context, state);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
        }
    }

    @Override
    public Object processSaveState(FacesContext context) {
    	String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            return super.processSaveState(context);
        }else{
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
    			return super.processSaveState(context);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
        }
    }

    @Override
    public void processUpdates(FacesContext context) {
    	String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.processUpdates(context);
        }
        else{
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
    			super.processUpdates(context);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
        }
    }

    @Override
    public void processValidators(FacesContext context) {
    	String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            super.processValidators(context);
        }
        else{
    		Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    		try {
    			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
    			super.processValidators(context);
    		}
    		finally {
    			ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    		}
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean visitTree(VisitContext context, VisitCallback callback) {
    	String var = getScopedVariableName();
        if(StringTools.isEmpty(var)){
            return super.visitTree(context, callback);
        }
        else{
        	// The value is swapped around the visit, so visit callbacks on descendants see this
        	// control's page bean.
        	Object oldValue = ComponentUtils.getStoredPageBeanValue(context.getFacesContext(), var);
        	try {
	    		ComponentUtils.setStoredPageBeanValue(context.getFacesContext(), var, getScopedVariable());
	        	return super.visitTree(context, callback);
        	}
        	finally {
        		ComponentUtils.setStoredPageBeanValue(context.getFacesContext(), var, oldValue);
        	}
        }
    }

    public String getScopedVariableName() {
        return fPrototypedPageBeanName;
    }

    public Object getScopedVariable() {
        return getInternalPageBean();
    }

    ///////////////// below to allow @*Listener or @*Listeners annotations for developer's page bean access
	///////////////// pre render component event
    
    public void processEvent(ComponentSystemEvent event) throws AbortProcessingException {
    	// The page bean is notified only when it implements IPreRenderComponentListener and a
    	// scoped variable name is set. The superclass event handling always runs afterwards.
    	if( event instanceof PreRenderComponentEvent ){
    		Object internalPageBean = this.getInternalPageBean();
    		if (internalPageBean instanceof IPreRenderComponentListener){
    			String var = getScopedVariableName();
        		if(StringTools.notEmpty(var)){
        			FacesContext context = FacesContext.getCurrentInstance();
        			Object oldVariable = ComponentUtils.getStoredPageBeanValue(context, var);
        			try {
	        			ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
	        			associateControlWithBean();
		        		((IPreRenderComponentListener)internalPageBean).preRenderComponent((PreRenderComponentEvent) event);
        			}
        			finally{
        				ComponentUtils.setStoredPageBeanValue(context, var, oldVariable);
        			}
        		}
    		}
    	}
    	super.processEvent(event);    	
    }
    
    public void populateInitialComponents(){
    	ensureEmbeddedViewIsLoaded();
    	
		// Deferred properties are not applied during RESTORE_VIEW. beforePhase applies them in a
		// later phase instead.
		if(!PhaseId.RESTORE_VIEW.equals(getFacesContext().getCurrentPhaseId())){
			applyDeferredProperties();
		}
    }

	protected void applyDeferredProperties() {
		// to be overridden; non-abstract so subclasses without deferred properties need not override it
	}
}
