/*
 * Provides a search bar component whose markup comes from a separate view definition, and routes
 * its eight configurable actions onto command controls inside that view. Each action has a
 * MethodExpression setter and getter, plus a deprecated MethodBinding pair that wraps and
 * delegates to them. Until the attributes map holds a "__viewLoaded" key, setters park values in
 * the inherited deferred-properties map under a MethodBindingsKeys constant, and getters read them
 * back from there. applyDeferredProperties later replays those values onto the controls. Legacy
 * attribute names are redirected to their Expression counterparts, and a user-supplied refinePanel
 * facet is moved into the view's "RFP" panel once the view is populated.
 */
package com.talrero.caf.faces.component.search;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.AbstractCompositeViewControl;
import com.talrero.caf.faces.component.ExpressionAdapterAttributesMap;
import com.talrero.caf.faces.component.search.view.SearchBarControlBean;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.ActionSource;
import javax.faces.component.ActionSource2;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

public class SearchBar extends AbstractCompositeViewControl{

	private static final long serialVersionUID = 7041482192822171863L;
	
	/**
	 * Keys for deferred actions and for attribute-name redirection. Each deprecated constant's
	 * name() is mapped to the matching Expression constant's name() in the static block below, so
	 * renaming a constant changes which attribute name is recognised.
	 */
	enum MethodBindingsKeys {
		
		@Deprecated
		buildQueryStringAction,
		@Deprecated
        saveQueryAction,
        @Deprecated
        clearFormAction,
        @Deprecated
        changeActiveSavedSearchAction,
        @Deprecated
        deleteSavedAction,
        @Deprecated
        updateSavedQueryAction,
        @Deprecated
        cancelSearchOptionsAction,
        @Deprecated
        persistSearchOptionsAction,
        
        /**
         * The setters defer values under these eight constants, and these are the only keys
         * applyDeferredProperties replays.
         */
        buildQueryStringActionExpression,
		saveQueryActionExpression,
		clearFormActionExpression,
		changeActiveSavedSearchActionExpression,
		deleteSavedActionExpression,
		updateSavedQueryActionExpression,
		cancelSearchOptionsActionExpression,
		persistSearchOptionsActionExpression
    }	
	
	/**
	 * Wrapper around the base attributes map, built lazily and cached per instance by
	 * getAttributes.
	 */
	private Map<String, Object> attrs = null;
	
	/**
	 * Maps each legacy attribute name to its Expression name, e.g. "clearFormAction" to
	 * "clearFormActionExpression". It is shared by every instance, filled once in the static block
	 * and only read afterwards.
	 */
	private static Map<String, String> actionExpressionKeys = new HashMap<String, String>();
	/**
	 * Eight entries, one per deprecated constant; a new action needs an entry here or its legacy
	 * name will not be redirected.
	 */
	static
	{
		actionExpressionKeys.put(MethodBindingsKeys.buildQueryStringAction.name(),
				MethodBindingsKeys.buildQueryStringActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.saveQueryAction.name(),
				MethodBindingsKeys.saveQueryActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.clearFormAction.name(),
				MethodBindingsKeys.clearFormActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.changeActiveSavedSearchAction.name(),
				MethodBindingsKeys.changeActiveSavedSearchActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.deleteSavedAction.name(),
				MethodBindingsKeys.deleteSavedActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.updateSavedQueryAction.name(),
				MethodBindingsKeys.updateSavedQueryActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.cancelSearchOptionsAction.name(),
				MethodBindingsKeys.cancelSearchOptionsActionExpression.name());
		actionExpressionKeys.put(MethodBindingsKeys.persistSearchOptionsAction.name(),
				MethodBindingsKeys.persistSearchOptionsActionExpression.name());
	}
	
	/**
	 * name of the facet return the refinement panel component supplied by the user.
	 */
	public static final String FACET_REFINE_PANEL = "refinePanel";
	
	/**
	 * Resource path of the view definition passed to the base constructor; the CONTROL_ID values
	 * below must match ids declared there for findComponent to locate them.
	 */
	protected static final String SEARCHBAR_VIEW = "com/talrero/caf/faces/component/search/view/SearchBar.view";
	
	/**
	 * Ids resolved with findComponent relative to this component. A control that is not found, or
	 * does not implement ActionSource2, is skipped by the setters and makes the getters return
	 * null.
	 */
	protected static final String CONTROL_ID_SIMPLE_SEARCH_ASYNC_GO_BUTTON = "asyncSimpleSearchGoButton";
	protected static final String CONTROL_ID_SIMPLE_SEARCH_GO_BUTTON = "simpleSearchGoButton";
    protected static final String CONTROL_ID_REFINED_SEARCH_GO_BUTTON = "refinedSearchGoButton";
    protected static final String CONTROL_ID_REFINED_SEARCH_ASYNC_GO_BUTTON = "asyncRefinedSearchGoButton";
    protected static final String CONTROL_ID_SAVE_SEARCH_ASYNC_GO_BUTTON = "asyncSaveSearchGoButton";
    protected static final String CONTROL_ID_SAVE_SEARCH_GO_BUTTON = "saveSearchGoButton";
    protected static final String CONTROL_ID_SAVE_SEARCH_QUERY_BUTTON = "saveSearchQueryButton";
    protected static final String CONTROL_ID_CLEAR_SEARCH_FORM_BUTTON = "clearSearchFormButton";
    protected static final String CONTROL_ID_CHANGE_ACTIVE_SEARCH_COMMAND = "changeActiveSearchCommand";
    protected static final String CONTROL_ID_DELETE_SAVED_SEARCH_BUTTON = "deleteSavedSearchButton";
    protected static final String CONTROL_ID_UPDATE_SAVED_SEARCH_LINK = "updateSavedSearchLink";
    protected static final String CONTROL_ID_SAVE_SEARCH_OPTIONS_BUTTON = "saveSearchOptionsButton";
    protected static final String CONTROL_ID_CANCEL_SEARCH_OPTIONS_BUTTON = "cancelSearchOptionsButton";

	/**
	 * Hands the base class the view path and the identifier "searchbarViewPage".
	 */
	public SearchBar() {
		super(SEARCHBAR_VIEW, "searchbarViewPage");
	}

	/**
	 * The cast relies on the internal page bean being the SearchBarControlBean produced by
	 * createPageBean.
	 */
	public SearchBarControlBean getControlBean() {
        return (SearchBarControlBean) getInternalPageBean();
    }

    @Override
    protected Serializable createPageBean() {
        return new SearchBarControlBean();
    }
    /**
     * Delegates to the control bean, as getDefaultFocusId does, so both need the page bean to
     * exist.
     */
    public String getDefaultCommandId() {
        return getControlBean().getDefaultCommandId();
    }

    public String getDefaultFocusId() {
        return getControlBean().getDefaultFocusId();
    }

    /**
     * Helper method to allow for looking up a facet by name.
     * 
     * @param name name of the facet
     * @return component the component whose name matches <code>name</code>
     */
    @Override
    public UIComponent getFacet(String name) {
	// Reads the facets map directly and returns null when no facet of that name exists.
	return getFacets().get(name);
    }

    /** 
     * @param buildQueryStringMB
     * @deprecated Use {@link #setBuildQueryStringActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setBuildQueryStringAction(MethodBinding buildQueryStringMB) {
    	// Wraps the legacy binding in an adapter so that the Expression setter's deferral and
    	// routing apply unchanged.
    	setBuildQueryStringActionExpression(new MethodExpressionMethodBindingAdapter(buildQueryStringMB));
    }
    public void setBuildQueryStringActionExpression(MethodExpression buildQueryStringMB) {
    	
        // containsKey yields a boolean, so this test is true exactly when "__viewLoaded" is
        // absent; the expression is then stored under buildQueryStringActionExpression for
        // applyDeferredProperties to replay.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
        	getDeferredPropertiesMap().put(MethodBindingsKeys.buildQueryStringActionExpression, buildQueryStringMB);
        	return;
        }
        // One query-building expression drives six controls: the simple, refined and save-search
        // go buttons, each in a plain and an async form. Each lookup is independent, so a missing
        // control does not stop the rest.
        UIComponent goButton = findComponent(CONTROL_ID_SIMPLE_SEARCH_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	((ActionSource2)goButton).setActionExpression(buildQueryStringMB);
        }
        goButton= findComponent(CONTROL_ID_SIMPLE_SEARCH_ASYNC_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	((ActionSource2)goButton).setActionExpression(buildQueryStringMB);
        }
        goButton= findComponent(CONTROL_ID_REFINED_SEARCH_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	((ActionSource2)goButton).setActionExpression(buildQueryStringMB);
        }
        goButton= findComponent(CONTROL_ID_REFINED_SEARCH_ASYNC_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	((ActionSource2)goButton).setActionExpression(buildQueryStringMB);
        }
        goButton= findComponent(CONTROL_ID_SAVE_SEARCH_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	((ActionSource2)goButton).setActionExpression(buildQueryStringMB);
        }
        goButton= findComponent(CONTROL_ID_SAVE_SEARCH_ASYNC_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	((ActionSource2)goButton).setActionExpression(buildQueryStringMB);
        }
    }

    /**
     * @return
     * @deprecated Use {@link #getBuildQueryStringActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getBuildQueryStringAction() {
        // Converts the Expression getter's result with ComponentUtils.wrapExpression for callers
        // still on the MethodBinding API.
        return ComponentUtils.wrapExpression(getBuildQueryStringActionExpression());
    }
    public MethodExpression getBuildQueryStringActionExpression() {
        // Before the view is loaded, returns whatever the setter deferred, or null if nothing was
        // set.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // bean has not been populated yet, deferred properties
            // map is used
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.buildQueryStringActionExpression);
        }
        // Only the simple search go button is consulted, so if it is missing this returns null
        // even when the other five buttons carry an expression.
        UIComponent goButton = findComponent(CONTROL_ID_SIMPLE_SEARCH_GO_BUTTON);
        if(goButton instanceof ActionSource2){
        	return ((ActionSource2)goButton).getActionExpression();
        }
        return null;
    }
    
    /**
     * @param saveQueryMB
     * @deprecated Use {@link #setSaveQueryActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setSaveQueryAction(MethodBinding saveQueryMB) {
    	// Same adapter wrapping as the other deprecated setters.
    	setSaveQueryActionExpression(new MethodExpressionMethodBindingAdapter(saveQueryMB));
    }
    public void setSaveQueryActionExpression(MethodExpression saveQueryMB) {
        // Deferral under saveQueryActionExpression follows the same "__viewLoaded" rule as the
        // query-building setter.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
        	getDeferredPropertiesMap().put(MethodBindingsKeys.saveQueryActionExpression, saveQueryMB);
        	return;
        }
        // Unlike the query-building action, saving targets a single control, the save-query
        // button.
        UIComponent saveButton = findComponent(CONTROL_ID_SAVE_SEARCH_QUERY_BUTTON);
        if(saveButton instanceof ActionSource2){
        	((ActionSource2)saveButton).setActionExpression(saveQueryMB);
        }
    }
    
    /**
     * @return
     * @deprecated Use @link {@link #getSaveQueryActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getSaveQueryAction() {
        // MethodBinding view of the save action for legacy callers.
        return ComponentUtils.wrapExpression(getSaveQueryActionExpression());
    }
    public MethodExpression getSaveQueryActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.saveQueryActionExpression);
        }
        // Reads the same control the setter writes, so a set followed by a get round-trips once
        // the view exists.
        UIComponent button = findComponent(CONTROL_ID_SAVE_SEARCH_QUERY_BUTTON);
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }
    
    /**
     * @param clearFormMB
     * @deprecated Use {@link #setClearFormActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setClearFormAction(MethodBinding clearFormMB) {
    	// Legacy entry point; the adapter keeps deferral identical to the Expression setter.
    	setClearFormActionExpression(new MethodExpressionMethodBindingAdapter(clearFormMB)); 
    }
    
    public void setClearFormActionExpression(MethodExpression clearFormMB) {
        // Deferred under clearFormActionExpression until the view is loaded.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
        	getDeferredPropertiesMap().put(MethodBindingsKeys.clearFormActionExpression, clearFormMB);
        	return;
        }
        // Bound to the clear-form button only.
        UIComponent clearSearchFormButton = findComponent(CONTROL_ID_CLEAR_SEARCH_FORM_BUTTON);
        if(clearSearchFormButton instanceof ActionSource2){
        	((ActionSource2)clearSearchFormButton).setActionExpression(clearFormMB);
        }
    }
    
    /**
     * @return the clearFormAction
     * @deprecated use @link {@link #getClearFormActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getClearFormAction() {
    	// MethodBinding view of the clear-form action for legacy callers.
    	return ComponentUtils.wrapExpression(getClearFormActionExpression());
    }
    public MethodExpression getClearFormActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.clearFormActionExpression);
        }
        // Reads back from the clear-form button, giving null if it is missing or not an
        // ActionSource2.
        UIComponent button = findComponent(CONTROL_ID_CLEAR_SEARCH_FORM_BUTTON);
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }
    
    /**
     * @param changeActiveSavedSearchAction the changeActiveSavedSearchAction to set
     */
    @Deprecated
    public void setChangeActiveSavedSearchAction(MethodBinding changeActiveSavedSearchAction) {
    	// Wraps the binding and routes it through the Expression setter, including its deferral.
    	setChangeActiveSavedSearchActionExpression(new MethodExpressionMethodBindingAdapter(changeActiveSavedSearchAction));
    }
    public void setChangeActiveSavedSearchActionExpression(MethodExpression changeActiveSavedSearchAction) {
    	// Deferred under changeActiveSavedSearchActionExpression while "__viewLoaded" is absent.
    	if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
    		getDeferredPropertiesMap().put(MethodBindingsKeys.changeActiveSavedSearchActionExpression, changeActiveSavedSearchAction);
        	return;
        }
        // The target is the command control with id changeActiveSearchCommand.
        UIComponent hiddenCommand = findComponent(CONTROL_ID_CHANGE_ACTIVE_SEARCH_COMMAND);
        if(hiddenCommand instanceof ActionSource2){
        	((ActionSource2)hiddenCommand).setActionExpression(changeActiveSavedSearchAction);
        }
    }
    
    /**
     * @return the changeActiveSavedSearchAction
     * @deprecated Use {@link #getChangeActiveSavedSearchActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getChangeActiveSavedSearchAction() {
    	// Legacy wrapper over the Expression getter.
    	return ComponentUtils.wrapExpression(getChangeActiveSavedSearchActionExpression());
    }
    public MethodExpression getChangeActiveSavedSearchActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.changeActiveSavedSearchActionExpression);
        }
        // Mirrors the setter's lookup, so the value read is the one last routed there.
        UIComponent button = findComponent(CONTROL_ID_CHANGE_ACTIVE_SEARCH_COMMAND);
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }

    /**
     * @param deleteSavedMB
     * @deprecated Use {@link #setDeleteSavedActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setDeleteSavedAction(MethodBinding deleteSavedMB) {
    	// Wraps the legacy binding and delegates, keeping the same deferral.
    	setDeleteSavedActionExpression(new MethodExpressionMethodBindingAdapter(deleteSavedMB));
    }
    
    public void setDeleteSavedActionExpression(MethodExpression deleteSavedMB) {
        // Deferred under deleteSavedActionExpression until the view is loaded.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
        	getDeferredPropertiesMap().put(MethodBindingsKeys.deleteSavedActionExpression, deleteSavedMB);
        	return;
        }
        // The delete-saved-search button is the only control that receives this action.
        UIComponent deleteButton = findComponent(CONTROL_ID_DELETE_SAVED_SEARCH_BUTTON);
        if(deleteButton instanceof ActionSource2){
        	((ActionSource2)deleteButton).setActionExpression(deleteSavedMB);
        }
    }
    
    /**
     * @return
     * @deprecated Use {@link #getDeleteSavedActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getDeleteSavedAction() {
        // MethodBinding view of the delete action.
        return ComponentUtils.wrapExpression(getDeleteSavedActionExpression());
    }
    
    public MethodExpression getDeleteSavedActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.deleteSavedActionExpression);
        }
        UIComponent button = findComponent(CONTROL_ID_DELETE_SAVED_SEARCH_BUTTON);
        // Reads back from the delete button via ActionSource2.
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }
    
    /**
     * @param updateSavedQueryAction the updateSavedQueryAction to set
     * @deprecated Use {@link #setUpdateSavedQueryActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setUpdateSavedQueryAction(MethodBinding updateSavedQueryAction) {
    	// Wraps the legacy binding and delegates to the Expression setter.
    	setUpdateSavedQueryActionExpression(new MethodExpressionMethodBindingAdapter(updateSavedQueryAction));
    }
    public void setUpdateSavedQueryActionExpression(MethodExpression updateSavedQueryAction) {
        // Deferred under updateSavedQueryActionExpression while "__viewLoaded" is absent.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
        	getDeferredPropertiesMap().put(MethodBindingsKeys.updateSavedQueryActionExpression, updateSavedQueryAction);
        	return;
        }
        // Routed to a link control rather than a button; any ActionSource2 qualifies.
        UIComponent updateSavedSearchLink = findComponent(CONTROL_ID_UPDATE_SAVED_SEARCH_LINK);
        if(updateSavedSearchLink instanceof ActionSource2){
        	((ActionSource2)updateSavedSearchLink).setActionExpression(updateSavedQueryAction);
        }
    }

    /**
     * @return the updateSavedQueryAction
     * @deprecated Use {@link #getUpdateSavedQueryActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getUpdateSavedQueryAction() {
    	// Legacy wrapper over the Expression getter.
    	return ComponentUtils.wrapExpression(getUpdateSavedQueryActionExpression());
    }
    public MethodExpression getUpdateSavedQueryActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.updateSavedQueryActionExpression);
        }
        // Reads from the same update link the setter targets.
        UIComponent button = findComponent(CONTROL_ID_UPDATE_SAVED_SEARCH_LINK);
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }

    /**
     * Set the action to invoke by the persist search button in the search options panel
     *
     * @param persistSearchOptionsAction the persistSearchOptionsAction to set
     * @deprecated Use {@link #setPersistSearchOptionsActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setPersistSearchOptionsAction(MethodBinding persistSearchOptionsAction) {
        // Wraps and delegates like the other legacy setters.
        setPersistSearchOptionsActionExpression(new MethodExpressionMethodBindingAdapter(persistSearchOptionsAction));
    }
    
    public void setPersistSearchOptionsActionExpression(MethodExpression persistSearchOptionsAction) {
        // Deferred under persistSearchOptionsActionExpression until the view is loaded.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
            getDeferredPropertiesMap().put(MethodBindingsKeys.persistSearchOptionsActionExpression, persistSearchOptionsAction);
            return;
        }
        // The persist action goes to the control with id saveSearchOptionsButton; its constant
        // name differs from the action name.
        UIComponent saveButton = findComponent(CONTROL_ID_SAVE_SEARCH_OPTIONS_BUTTON);
        if(saveButton instanceof ActionSource2){
        	((ActionSource2)saveButton).setActionExpression(persistSearchOptionsAction);
        }
    }
    /**
     * @return the persistSearchOptionsAction
     * @deprecated Use {@link #getPersistSearchOptionsActionExpression()} instead
     */
    @Deprecated
    public MethodBinding getPersistSearchOptionsAction() {
    	// Legacy wrapper over the Expression getter.
    	return ComponentUtils.wrapExpression(getPersistSearchOptionsActionExpression());
    }
    
    public MethodExpression getPersistSearchOptionsActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.persistSearchOptionsActionExpression);
        }
        // Reads from the same saveSearchOptionsButton control.
        UIComponent button = findComponent(CONTROL_ID_SAVE_SEARCH_OPTIONS_BUTTON);
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }

    /**
     * Set the action to invoke by the cancel button in the search options panel
     * 
     * @param cancelSearchOptionsAction the cancelSearchOptionsAction to set
     * @deprecated Use {@link #setCancelSearchOptionsActionExpression(MethodExpression)} instead.
     */
    @Deprecated
    public void setCancelSearchOptionsAction(MethodBinding cancelSearchOptionsAction) {
    	// Wraps and delegates, keeping the same deferral.
    	setCancelSearchOptionsActionExpression(new MethodExpressionMethodBindingAdapter(cancelSearchOptionsAction));
    }
    public void setCancelSearchOptionsActionExpression(MethodExpression cancelSearchOptionsAction) {
        // Deferred under cancelSearchOptionsActionExpression while "__viewLoaded" is absent.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            // view is not creating, set the action in the
            // deferred properties map.
            getDeferredPropertiesMap().put(MethodBindingsKeys.cancelSearchOptionsActionExpression, cancelSearchOptionsAction);
            return;
        }
        // The cancel-options button is the sole target.
        UIComponent cancelButton = findComponent(CONTROL_ID_CANCEL_SEARCH_OPTIONS_BUTTON);
        if(cancelButton instanceof ActionSource2){
        	((ActionSource2)cancelButton).setActionExpression(cancelSearchOptionsAction);
        }
    }

    /**
     * @return the cancelSearchOptionsAction
     * @deprecated Use {@link #getCancelSearchOptionsActionExpression()} instead.
     */
    @Deprecated
    public MethodBinding getCancelSearchOptionsAction() {
        // Unlike the other deprecated getters, this one does not delegate to its Expression
        // getter. It reads the deferred map under the cancelSearchOptionsAction constant and,
        // after loading, reads the action through the older ActionSource interface.
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodBinding) getDeferredPropertiesMap().get(MethodBindingsKeys.cancelSearchOptionsAction);
        }
        UIComponent button = findComponent(CONTROL_ID_CANCEL_SEARCH_OPTIONS_BUTTON);
        if(button instanceof ActionSource){
        	return ((ActionSource)button).getAction();
        }
        return null;
    }
    
    public MethodExpression getCancelSearchOptionsActionExpression() {
        if (!Boolean.TRUE.equals(getAttributes().containsKey("__viewLoaded"))) {
            return (MethodExpression) getDeferredPropertiesMap().get(MethodBindingsKeys.cancelSearchOptionsActionExpression);
        }
        // Reads back from the cancel-options button via ActionSource2.
        UIComponent button = findComponent(CONTROL_ID_CANCEL_SEARCH_OPTIONS_BUTTON);
        if(button instanceof ActionSource2){
        	return ((ActionSource2)button).getActionExpression();
        }
        return null;
    }

	/**
	 * After the base class populates the view, moves a user-supplied refinePanel facet into the
	 * "RFP" panel; SearchBarHandler installed that facet earlier.
	 */
	@Override
    public void populateInitialComponents() {
		// Runs first so that the view's components, including "RFP", are in place before the
		// lookup.
		super.populateInitialComponents();
		// move the refinePanel facet into the hierarchy 
		UIComponent facet = getFacet(FACET_REFINE_PANEL);
		if (facet != null) {
			// StateContext tracks dynamic view changes. Tracking is switched off so this move is
			// not recorded as a view modification, and the previous setting is restored in finally
			// even if the move throws.
			StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try {
				stateCtx.setTrackViewModifications(false);
				// replace the children of panel RFP with the facet.
				UIComponent refineFieldPanel = findComponent("RFP");
				// If the view has no "RFP" panel, the facet stays where it is.
				if (refineFieldPanel != null) {
					List<UIComponent> children = refineFieldPanel.getChildren();
					// Clearing first discards whatever the view placed in the panel, leaving the
					// facet as its only child.
					children.clear();
					children.add(facet);
				}
			} finally {
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
		}
    }
    
    /**
     * Replays deferred actions once the view exists, after the base class has applied its own
     * deferred properties.
     */
    @SuppressWarnings("unchecked")
	@Override
    protected void applyDeferredProperties() {
    	super.applyDeferredProperties();
    	// Reads the inherited field directly; null or empty means there is nothing to replay.
    	Map<Serializable,Object> propMap = _deferredPropertiesMap; 
		if (propMap == null || propMap.isEmpty()) {
			return;
		}
		// Iterates over a copy of the keys because entries are removed from the map inside the
		// loop, which would otherwise break iteration over the live key set.
		Set<Serializable> keySet = new HashSet<Serializable>(propMap.keySet());
		for (Serializable key : keySet) {
			// Keys of other types are left in the map untouched.
			if (!(key instanceof MethodBindingsKeys)) {
				continue;
			}
			// Each action entry is removed before it is applied, so a value of the wrong type is
			// dropped rather than kept.
			Object value = propMap.remove(key);
			if (!(value instanceof MethodExpression)) {
				continue;
			}
			MethodExpression mb = (MethodExpression)value;
			// Each setter called here checks "__viewLoaded" again; if the key were still absent,
			// the value would be written back into the deferred map instead of reaching a control.
			// The deprecated constants have no case and are discarded after removal.
			switch ((MethodBindingsKeys)key) {
			case buildQueryStringActionExpression:
				setBuildQueryStringActionExpression(mb);
				break;
			case cancelSearchOptionsActionExpression:
				setCancelSearchOptionsActionExpression(mb);
				break;
			case changeActiveSavedSearchActionExpression:
				setChangeActiveSavedSearchActionExpression(mb);
				break;
			case clearFormActionExpression:
				setClearFormActionExpression(mb);
				break;
			case deleteSavedActionExpression:
				setDeleteSavedActionExpression(mb);
				break;
			case persistSearchOptionsActionExpression:
				setPersistSearchOptionsActionExpression(mb);
				break;
			case saveQueryActionExpression:
				setSaveQueryActionExpression(mb);
				break;
			case updateSavedQueryActionExpression:
				setUpdateSavedQueryActionExpression(mb);
				break;
			}
		}
    }
    
    @Override
    public Map<String, Object> getAttributes() {
    	// Created on first use and cached, with the legacy-to-Expression name map passed in; every
    	// "__viewLoaded" check in this class goes through this wrapper.
    	if(attrs==null){
    		attrs = new ExpressionAdapterAttributesMap(super.getAttributes(),null,actionExpressionKeys);
    	}
    	return attrs;
    }
    
    @Override
    public ValueExpression getValueExpression(String name) {
    	// Legacy names are rewritten before lookup, e.g. getValueExpression("saveQueryAction")
    	// returns whatever is stored under "saveQueryActionExpression"; other names pass through
    	// unchanged.
    	if(actionExpressionKeys.containsKey(name)){
    		name = actionExpressionKeys.get(name);
    	}
    	return super.getValueExpression(name);
    }
    
    @Override
    public void setValueExpression(String name,ValueExpression expression) {
    	// The same rewrite applies on store, so an expression set under a legacy name is found
    	// under either name.
    	if(actionExpressionKeys.containsKey(name)){
    		name = actionExpressionKeys.get(name);
    	}
    	super.setValueExpression(name,expression);
    }
    
}
