package com.talrero.caf.faces.component.search.view;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.bean.EncodersBean;
import com.talrero.caf.faces.component.IHideablePanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;
import com.talrero.caf.faces.search.options.ISearchOptionsManager;
import com.talrero.caf.faces.search.options.InMemorySearchOptionsManager;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchBarPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchStateOptions;
import com.talrero.caf.faces.search.query.SearchStateOptions;
import com.talrero.caf.faces.search.saved.ISavedSearch;
import com.talrero.caf.faces.search.saved.ISavedSearchProvider;
import com.talrero.caf.faces.search.saved.InMemorySavedSearchProvider;
import com.talrero.caf.faces.util.LogUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.validator.LongRangeValidator;
import javax.faces.validator.Validator;

/*_____________________________________________________________________________

        PROGRAM	:	SEARCH BAR CONTROL BEAN
_____________________________________________________________________________*/

/**
 * The controlBean for the search-bar facelet.
 * 
 */
public class SearchBarControlBean extends BaseCompositeViewControlPageBean {
    private static final long serialVersionUID = -1236443085933950896L;

    /**
     * Tab value for the simple search tab.
     */
    public static final String TAB_VALUE_SIMPLE_SEARCH = "simpleSearch";
    /**
     * Tab value for the advanced search tab.
     */
    public static final String TAB_VALUE_ADVANCED_SEARCH = "advancedSearch";
    /**
     * Tab value for the saved search tab.
     */
    public static final String TAB_VALUE_SAVED_SEARCHES = "savedSearches";
    /**
     * Tab value for the search options tab.
     */
    public static final String TAB_VALUE_SEARCH_OPTIONS = "searchOptions";

    /**
     * ID of the keywords input.
     */
    protected static final String CONTROL_ID_KEYWORDS_TEXT_INPUT = "keywordsTextInput";

    /**
     * ID of the asynchronous simple search "Go" button.
     */
    protected static final String    CONTROL_ID_SIMPLE_SEARCH_ASYNC_GO_BUTTON =
            "asyncSimpleSearchGoButton";

    /**
     * ID of the simple search "Go" button.
     */
    protected static final String    CONTROL_ID_SIMPLE_SEARCH_GO_BUTTON =
            "simpleSearchGoButton";

    /**
     * ID of the refined search "go" button.
     */
    protected static final String CONTROL_ID_REFINED_SEARCH_GO_BUTTON =
        "refinedSearchGoButton";

    /**
     * ID of the refined search asynchronous "go" button.
     */
    protected static final String CONTROL_ID_REFINED_SEARCH_ASYNC_GO_BUTTON =
        "asyncRefinedSearchGoButton";

    /**
     * ID of the asynchronous simple save search "Go" button.
     */
    protected static final String    CONTROL_ID_SAVE_SEARCH_ASYNC_GO_BUTTON =
            "asyncSaveSearchGoButton";

    /**
     * ID of the simple save search "Go" button.
     */
    protected static final String CONTROL_ID_SAVE_SEARCH_GO_BUTTON =
        "saveSearchGoButton";

    /**
     * ID of the save search options button.
     */
    protected static final String CONTROL_ID_SAVE_SEARCH_OPTIONS_BUTTON =
        "saveSearchOptionsButton";

    /**
     * ID of the saved searches dropdown.
     */
    protected static final String CONTROL_ID_SAVED_SEARCHES_DROPDOWN =
        "savedSearchesDropdown";

    /**
     * ID of the initial tab priority dropdown in the user preferences panel.
     */
    protected static final String CONTROL_ID_INITIAL_SEARCHTAB_DROPDOWN =
        "initialSearchTabDropdown";

    /**
     * ID of the max results field.
     */
    protected static final String CONTROL_ID_MAX_RESULTS = "maxResults";

    /**
     * ID of the simple search submit buttons panel.
     */
    protected static final String CONTROL_ID_SIMPLE_SUBMIT_BUTTONS_PANEL =
        "submitButtonsPanel";

    /**
     * The active tab.
     */
    protected String           fActiveTabValue   = TAB_VALUE_SIMPLE_SEARCH;

    /**
     * The active tab value at the beginning of this round of processing.
     */
    protected String           fPreviousTabValue = TAB_VALUE_SIMPLE_SEARCH;

    /**
     * The search query factory.
     */
    protected ISearchQueryFactory fSearchQueryFactory       =
        null;

    /**
     * The active search query.
     */
    protected ISearchQuery   fActiveSearchQuery   = null;

    /**
     * The actual latest search query result.
     */
    protected ISearchQuery   fResultSearchQuery   = null;

    /**
     * The active saved search.
     */
    protected ISavedSearch fActiveSavedSearch           = null;

    /**
     * The saved search provider.
     */
    protected ISavedSearchProvider fSavedSearchProvider       = null;

    /**
     * The search options manager.
     */
    protected ISearchOptionsManager fSearchOptionsManager      = null;

    /**
     * The current set of search options.
     */
    protected Map<String, Object>          fCurrentSearchOptions      = null;

    /**
     * Whether the user options still need to be applied.
     */
    protected boolean              fNeedsUserOptionsApplied   = true;

    /**
     * A RNG to uniquely identify the query invocation.
     */
    protected SecureRandom       fRandomNumberGenerator     =
        new SecureRandom();

    /**
     * Whether an asynchronous go button should be used.
     */
    protected Boolean              fUseAsyncGoButton         = null;

    /**
     * The id of the refresh component to add to the asynchronous go button.
     */
    protected String               fAsyncGoRefresh           = null;

    /**
     * Whether simple search (and its tab) is present.
     */
    protected Boolean              fSimpleSearchAvailable     =
        null;

    /**
     * Whether the simple search refine search button is available.
     */
    protected Boolean              fRefineSearchButtonAvailable  =
        null;

    /**
     * Whether advanced search (and its tab) is present.
     */
    protected Boolean              fAdvancedSearchAvailable   =
        null;

    /**
     * Whether save search (and its tab) is present.
     */
    protected Boolean              fSaveSearchAvailable      =
        null;

    /**
     * Whether search options (and its tab) is present.
     */
    protected Boolean              fUserSearchOptionsAvailable =
        null;

    /**
     * Whether the max results field in the search options panel is present.
     */
    protected Boolean              fMaxResultsFieldAvailable =
        null;

    /**
     * The maximum value allowed in max results field in the search options
     * panel.
     */
    protected Long             fMaxResultsMaxValue       =
        null;

    /**
     * Whether the keywords field is present - basic or carefully/boolean
     * keywords.
     */
    protected Boolean              fKeywordsFieldAvailable   =
        null;

    /**
     * Whether the clear form button (and its panel) is present.
     */
    protected Boolean              fClearFormButtonAvailable  =
        null;

    /**
     * Whether the use OR condition field on the search options panel is
     * present.
     */
    protected Boolean              fUseOrConditionAvailable   =
        null;

    /**
     * The EncodersBean to use on the page.
     */
    protected transient EncodersBean     fEncodersBean             = null;

    /**
     * Transient (optional) tracking of whether saving search is complete.
     */
    protected transient Boolean          fSaveSearchCompleted      =
        Boolean.FALSE;

    /**
     * Gets the most recently invoked search query.
     * 
     * @return The current result search query.
     */
    public ISearchQuery getResultSearchQuery() {
        // Created lazily from the current factory, so a page that never ran a search still gets an
        // empty query rather than null. setLastSearchState replaces this field with the query
        // rebuilt from the state string.
        if (null == fResultSearchQuery) {
            fResultSearchQuery = getSearchQueryFactory().createSearchQuery();
        }
        
        return fResultSearchQuery;
    }

    /**
     * Returns if Saving a search has completed.
     *
     * @return Whether Saving a search has completed.
     */
    public Boolean getSaveSearchCompleted() {
        return fSaveSearchCompleted;
    }

    /**
     * Sets if Saving a search has completed.
     *
     * @param saveSearchCompleted Whether Saving a search has completed.
     */
    public void setSaveSearchCompleted(Boolean saveSearchCompleted) {
        fSaveSearchCompleted = saveSearchCompleted;
    }

    @ Override
    protected void afterRenderResponse () {
        super.afterRenderResponse ();
        
        // The completed flag lasts only one render: it is cleared after every response, so a page
        // reading it sees TRUE only in the response that follows a successful save.
        fSaveSearchCompleted = Boolean.FALSE;
    }

    /**
     * Returns the EncodersBean to use on the page.
     * 
     * @return the EncodersBean to use.
     */
    public EncodersBean getEncodersBean() {
        if (null == fEncodersBean) fEncodersBean = new EncodersBean();
        return fEncodersBean;
    }

    /**
     * Sets the EncodersBean to use on the page.
     * 
     * @param encodersBean the EncodersBean
     */
    public void setEncodersBean (EncodersBean encodersBean) {
        fEncodersBean = encodersBean;
    }

    /* See if the enter key is pressed. If so, submit the active tab's
     * goButton for the component.
     */
    public String getDefaultCommandId () {
        // Picks the button that the Enter key submits. Each tab maps to its own button, and the
        // async variant is chosen whenever isUseAsyncGoButton is true. If the tab value matches
        // none of the four constants, null is returned and no default command is set.
        String activeValue = getActiveTabValue ();

        if (TAB_VALUE_SIMPLE_SEARCH.equals (activeValue)) {
            // While simple search is refining, the refine panel's go button is used, because the
            // simple submit buttons panel is not rendered in that state.
            if (isSimpleSearchRefining ()) {
                if (isUseAsyncGoButton ()) {
                    return ComponentUtils
                        .createAbsoluteIdReference (findComponentInRoot (
                            CONTROL_ID_REFINED_SEARCH_ASYNC_GO_BUTTON));
                }

                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_REFINED_SEARCH_GO_BUTTON));
            }

            if (isUseAsyncGoButton ()) {
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_SIMPLE_SEARCH_ASYNC_GO_BUTTON));
            }

            return ComponentUtils
                .createAbsoluteIdReference (findComponentInRoot (
                    CONTROL_ID_SIMPLE_SEARCH_GO_BUTTON));
        }

        if (TAB_VALUE_ADVANCED_SEARCH.equals (activeValue)) {
            if (isUseAsyncGoButton ()) {
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_REFINED_SEARCH_ASYNC_GO_BUTTON));
            }

            return ComponentUtils
                .createAbsoluteIdReference (findComponentInRoot (
                    CONTROL_ID_REFINED_SEARCH_GO_BUTTON));
        }

        if (TAB_VALUE_SAVED_SEARCHES.equals (activeValue)) {
            // With saved-search details showing, the refine buttons apply. Otherwise the simple
            // saved-search submit buttons are used.
            if (isShowingSavedDetails ()) {
                if (isUseAsyncGoButton ()) {
                    return ComponentUtils
                        .createAbsoluteIdReference (findComponentInRoot (
                            CONTROL_ID_REFINED_SEARCH_ASYNC_GO_BUTTON));
                }
    
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_REFINED_SEARCH_GO_BUTTON));
            }

            if (isUseAsyncGoButton ()) {
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_SAVE_SEARCH_ASYNC_GO_BUTTON));
            }

            return ComponentUtils
                .createAbsoluteIdReference (findComponentInRoot (
                    CONTROL_ID_SAVE_SEARCH_GO_BUTTON));            
        }

        if (TAB_VALUE_SEARCH_OPTIONS.equals (activeValue)) {
            return ComponentUtils
                .createAbsoluteIdReference (findComponentInRoot (
                    CONTROL_ID_SAVE_SEARCH_OPTIONS_BUTTON));
        }

        return null;
    }

    /* Depending on the active tab, set the default focus to either
     * the keywords textInput or the savedSearchesDropdown.
     */
    public String getDefaultFocusId () {
        String activeValue = getActiveTabValue ();
        // Focus goes to the keywords input only when that field is available. If it is not, null
        // is returned and no focus is set for the simple and advanced tabs.
        if (TAB_VALUE_SIMPLE_SEARCH.equals (activeValue)) {
            if (isKeywordsFieldAvailable ()) {
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_KEYWORDS_TEXT_INPUT));
            }
        }
        else if (TAB_VALUE_ADVANCED_SEARCH.equals (activeValue)) {
            if (isKeywordsFieldAvailable ()) {
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_KEYWORDS_TEXT_INPUT));
            }
        }
        else if (TAB_VALUE_SAVED_SEARCHES.equals (activeValue)) {
            // The saved tab focuses the keywords input when details are shown, and the saved
            // searches dropdown otherwise.
            if (isShowingSavedDetails ()) {
                if (isKeywordsFieldAvailable ()) {
                    return ComponentUtils
                        .createAbsoluteIdReference (findComponentInRoot (
                            CONTROL_ID_KEYWORDS_TEXT_INPUT));
                }
            }
            else {
                return ComponentUtils
                    .createAbsoluteIdReference (findComponentInRoot (
                        CONTROL_ID_SAVED_SEARCHES_DROPDOWN));
            }
        }
        else if (TAB_VALUE_SEARCH_OPTIONS.equals (activeValue)) {
            return ComponentUtils
                .createAbsoluteIdReference (findComponentInRoot (
                    CONTROL_ID_INITIAL_SEARCHTAB_DROPDOWN));
        }

        return null;
    }

    /**
     * Sets all the search bar states back to defaults, including whether
     * search options should be re-applied.
     * 
     * @return Always {@code null}.
     */
    public String reset() {
        // The search query factory and the options manager are kept, and so is the cached options
        // map. Setting the flag makes the next beforeInvokeApplication or beforeRenderResponse
        // re-read the preferences. The provider is cleared so it is resolved again on the next
        // access.
        fActiveSearchQuery = null;
        fActiveSavedSearch = null;
        fSavedSearchProvider = null;
        fNeedsUserOptionsApplied = true;
        
        return null;
    }

    /**
     * Set the search query factory.
     *
     * @param searchQueryFactory The search query factory.
     */
    public void setSearchQueryFactory (ISearchQueryFactory searchQueryFactory) {
        fSearchQueryFactory = searchQueryFactory;
        
        // Keeps an existing provider in step with the new factory, so saved searches it builds use
        // the same query type.
        if (fSavedSearchProvider != null) {
            fSavedSearchProvider.setSearchQueryFactory (fSearchQueryFactory);
        }
    }

    /**
     * Gets the search query factory.
     *
     * @return the search query factory
     */
    public ISearchQueryFactory getSearchQueryFactory () {
        // The order of resolution is: the attribute or binding, then the stored field, then the
        // active page bean if it implements ISearchBarPageBean, then a default. Whatever is
        // resolved is cached in the field, so the page bean is consulted at most until a non-null
        // factory is stored.
        ISearchQueryFactory searchQueryFactory =
            (ISearchQueryFactory) getPropertyOrBindingValue (
                "searchQueryFactory", ISearchQueryFactory.class, 
                fSearchQueryFactory, null);
        
        if (null == searchQueryFactory) {
            // check the activePageBean for its custom implementation
            Object activePageBean = resolveExpression ("#{activePageBean}");
            if (activePageBean instanceof ISearchBarPageBean) {
                // If the page bean returns null here, null is cached and returned to the caller.
                // The default factory is used only when the page bean is not an
                // ISearchBarPageBean.
                fSearchQueryFactory =
                    ((ISearchBarPageBean) activePageBean).getSearchQueryFactory ();
            }
            else {
                fSearchQueryFactory = new DefaultSearchQueryFactory ();
            }
            
            searchQueryFactory = fSearchQueryFactory;
        }
        
        return searchQueryFactory;
    }

    /**
     * Gets the current search query.
     * 
     * @return The current search query.
     */
    public ISearchQuery getActiveSearchQuery() {
        if (null == fActiveSearchQuery) {
            fActiveSearchQuery = getSearchQueryFactory ().createSearchQuery ();
        }
            
        return fActiveSearchQuery;
    }

    /**
     * Sets the current search query.
     * 
     * @param searchQuery
     *            The current search query.
     */
    public void setActiveSearchQuery(ISearchQuery searchQuery) {
        fActiveSearchQuery = searchQuery;
    }

    /**
     * Gets the current saved search.
     * 
     * @return The current saved search.
     */
    public ISavedSearch getActiveSavedSearch() {
        // Creates an empty saved search from the provider when none is active. Callers that check
        // getID() for null rely on this to spot an unsaved search.
        if (null == fActiveSavedSearch) {
            fActiveSavedSearch = getSavedSearchProvider ().createSavedSearch ();
        }
            
        return fActiveSavedSearch;
    }

    /**
     * Sets the current saved search.
     * 
     * @param savedSearch
     *            The current saved search.
     */
    public void setActiveSavedSearch(ISavedSearch savedSearch) {
        fActiveSavedSearch = savedSearch;
    }

    /**
     * Sets the current saved search provider.
     *
     * @param savedSearchProvider The saved search provider.
     */
    public void setSavedSearchProvider (ISavedSearchProvider savedSearchProvider) {
        fSavedSearchProvider = savedSearchProvider;
    }

    /**
     * gets the current saved search provider -- if not set, we are told to
     * use the provider set on the page bean.
     * 
     * @return The saved search provider.
     */
    public ISavedSearchProvider getSavedSearchProvider () {
        // Resolved in the same order as the factory: binding, field, page bean, then an in-memory
        // provider built on the current factory.
        ISavedSearchProvider savedSearchProvider =
            (ISavedSearchProvider) getPropertyOrBindingValue (
                "savedSearchProvider", ISavedSearchProvider.class, 
                fSavedSearchProvider, null);
        
        if (null == savedSearchProvider) {
            // check the activePageBean for its custom implementation
            Object activePageBean = resolveExpression ("#{activePageBean}");
            if (activePageBean instanceof ISearchBarPageBean) {
                fSavedSearchProvider =
                    ((ISearchBarPageBean) activePageBean).getSavedSearchProvider ();
            }
            else {
                fSavedSearchProvider =
                    new InMemorySavedSearchProvider (getSearchQueryFactory ());
            }
            
            savedSearchProvider = fSavedSearchProvider;
        }
        
        return savedSearchProvider;
    }

    /**
     * Gets the current search options manager.
     * 
     * @return The current search option manager.
     */
    public ISearchOptionsManager getSearchOptionsManager() {
        // Resolved in the same order as the factory: binding, field, page bean, then an in-memory
        // manager.
        ISearchOptionsManager searchOptionsManager =
            (ISearchOptionsManager) getPropertyOrBindingValue (
                "searchOptionsManager", ISearchOptionsManager.class, 
                fSearchOptionsManager, null);
        
        if (null == searchOptionsManager) {
            // check the activePageBean for its custom implementation
            Object activePageBean = resolveExpression ("#{activePageBean}");
            if (activePageBean instanceof ISearchBarPageBean) {
                fSearchOptionsManager =
                    ((ISearchBarPageBean) activePageBean).
                        getSearchOptionsManager ();
            }
            else {
                fSearchOptionsManager = new InMemorySearchOptionsManager ();
            }
        
            searchOptionsManager = fSearchOptionsManager;
        }
        
        return searchOptionsManager;
    }

    /**
     * Sets the current search options manager.
     * 
     * @param searchOptionsManager The search options manager.
     */
    public void setSearchOptionsManager (ISearchOptionsManager
            searchOptionsManager) {
        fSearchOptionsManager = searchOptionsManager;
    }

    /**
     * get the active tab value.
     * 
     * @return The active tab value.
     */
    public String getActiveTabValue () {
        return fActiveTabValue;
    }

    /**
     * Sets the active tab value invoked by either a commandButton
     * or a direct URL
     * 
     * @param activeTabValue
     *            The active tab value.
     */
    public void setActiveTabValue (String activeTabValue) {
        // set the new active tab and remember the previous one
        if (!activeTabValue.equals (fActiveTabValue)) {
            // The previous tab is recorded only on a real change, so setting the same tab twice
            // keeps the earlier previous value. setupVisibleControls compares the two values to
            // detect a switch. A null argument throws a NullPointerException.
            fPreviousTabValue = fActiveTabValue;
        }

        fActiveTabValue = activeTabValue;
    }

    /**
     * Gets the current search options.
     * 
     * @return The search options.
     */
    public Map<String, Object> getCurrentSearchOptions() {
        if (null == fCurrentSearchOptions) {
            // The map is a copy of the manager's options. Edits made on the options tab stay local
            // until persistSearchOptions writes them back, and cancelSearchOptions drops them by
            // clearing this cache.
            fCurrentSearchOptions = new HashMap<String, Object> (
                getSearchOptionsManager ().getSearchOptions ());
        }

        return fCurrentSearchOptions;
    }

    /**
     * Returns if the search bar's current tab is the simple search.
     *
     * @return Whether the simple search tab is active.
     */
    public boolean isSearchBarOnSimpleTab () {
        return TAB_VALUE_SIMPLE_SEARCH.equals (getActiveTabValue ());
    }

    /**
     * Returns if the search bar's current tab is the advanced search.
     *
     * @return Whether the advanced search tab is active.
     */
    public boolean isSearchBarOnAdvancedTab () {
        return TAB_VALUE_ADVANCED_SEARCH.equals (getActiveTabValue ());
    }

    /**
     * Returns if the search bar's current tab is the search options.
     *
     * @return Whether the search options tab is active.
     */
    public boolean isSearchBarOnOptionsTab () {
        return TAB_VALUE_SEARCH_OPTIONS.equals (getActiveTabValue ());
    }

    /**
     * Returns if the search bar's current tab is the saved search.
     *
     * @return Whether the saved search tab is active.
     */
    public boolean isSearchBarOnSavedTab () {
        return TAB_VALUE_SAVED_SEARCHES.equals (getActiveTabValue ());
    }
    
    /**
     * Returns if the keywords search block is visible.
     *
     * @return Whether the keywords search block is visible.
     */
    public boolean isKeywordsBlockVisible () {
        if (TAB_VALUE_SEARCH_OPTIONS.equals (getActiveTabValue ())) {
            return false;
        }
        
        if (TAB_VALUE_SAVED_SEARCHES.equals (getActiveTabValue ())) {
            // On the saved tab, the keywords block appears only when at least one saved search
            // exists.
            return getSavedSearchProvider().hasSavedSearches();
        }
        
        if (TAB_VALUE_SIMPLE_SEARCH.equals (getActiveTabValue ())) {
            return true;
        }
        
        if (TAB_VALUE_ADVANCED_SEARCH.equals (getActiveTabValue ())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns if the refine panel is visible.
     *
     * @return Whether the refine panel is visible.
     */
    public boolean isRefinePanelVisible () {
        if (TAB_VALUE_SEARCH_OPTIONS.equals (getActiveTabValue ())) {
            return false;
        }
        
        if (TAB_VALUE_SAVED_SEARCHES.equals (getActiveTabValue ())) {
            return true;
        }
        
        if (TAB_VALUE_SIMPLE_SEARCH.equals (getActiveTabValue ())) {
            // On the simple tab, the refine panel appears only while the refining toggle is on.
            return isSimpleSearchRefining();
        }
        
        if (TAB_VALUE_ADVANCED_SEARCH.equals (getActiveTabValue ())) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Setter for the calculated, read-only refine panel visibility.
     * <p>
     * Does nothing.
     *
     * @param isVisible Whether the refine panel is visible.
     */
    public void setRefinePanelVisible (boolean isVisible) {
    }
    
    /**
     * Returns if there are currently no saved searches.
     *
     * @return Whether there are currently no saved searches.
     */
    public boolean isSavedSearchesEmpty () {
        return !getSavedSearchProvider().hasSavedSearches();
    }

    /**
     * Does the work to ensure that the visibility for the controls and
     * panels is consistent.
     */
    protected void setupVisibleControls () {
        // With no keywords field, simple search would have no inputs of its own. The toggle is
        // therefore disabled and the bar is held in refining mode.
        if (TAB_VALUE_SIMPLE_SEARCH.equals (fActiveTabValue)) {
            if (!isKeywordsFieldAvailable()) {
                setRefineSearchButtonAvailable (false);    // turn off the toggle button
                                           // always show the refined panel
                setSimpleSearchRefining (true);
            }
                                           
            // The submitButtonsPanel will be hidden unless the user
            // pushes the toggle button. The two states are mutually
            // exclusive. If you push one, the other changes.
            UIComponent submitPanel =
                findComponentInRoot (CONTROL_ID_SIMPLE_SUBMIT_BUTTONS_PANEL);
            if (submitPanel != null) {
                // The simple submit buttons are rendered only when not refining, so exactly one of
                // the two button sets shows.
                submitPanel.setRendered (!isSimpleSearchRefining ());
            }
        }

        // The following steps run once per tab switch. The previous value is brought in line with
        // the active value at the end, so later calls in the same or the next request do nothing
        // here.
        if (!fPreviousTabValue.equals (fActiveTabValue)) {

            // if previous tab was saved, set the activeSavedSearch back
            // to null
            if (TAB_VALUE_SAVED_SEARCHES.equals (fPreviousTabValue)) {
                // Leaving the saved tab drops the selected saved search and makes the details
                // panel visible again for the other tabs.
                setActiveSavedSearch (null);

                final UIComponent refinePanel =
                    findComponentInRoot ("detailsPanel");

                if (refinePanel instanceof IHideablePanel) {
                    ((IHideablePanel) refinePanel).setVisible (true);
                }
            }
            // if the current bar is saved, set the initially selected (or else
            // the first) saved search as the active saved search
            else if (TAB_VALUE_SAVED_SEARCHES.equals (fActiveTabValue)) {
                if (getSavedSearchProvider ().hasSavedSearches ()) {
                    String initalSelectedSavedSearch =
                        (String) getCurrentSearchOptions ()
                            .get ("initialSelectedSavedSearch");

                    ISavedSearch initiallySelectedSavedSearch = null;
                    
                    // The stored initial saved search ID is preferred. An empty value or an
                    // unknown ID falls back to the provider's first saved search, and index 0 is
                    // safe because hasSavedSearches was checked above.
                    if (!StringTools.isEmpty (initalSelectedSavedSearch)) {
                        initiallySelectedSavedSearch =
                            getSavedSearchProvider ().getSavedSearch (
                                initalSelectedSavedSearch);
                    }
                    
                    if (initiallySelectedSavedSearch == null) {
                        initiallySelectedSavedSearch = 
                            getSavedSearchProvider ().getSavedSearches () [0];
                    }

                    // initialize the activeSavedSearch and activeQuery selected
                    final ISavedSearch activeSearch =
                        initiallySelectedSavedSearch.cloneSavedSearch ();

                    setActiveSavedSearch (activeSearch);
                    setActiveSearchQuery (
                        getSearchQueryFactory ().createSearchQuery (
                            activeSearch.getQueryStateString ()));
                }
                else {
                    // there are no saved searches, so there are no details
                    // to show
                    setShowingSavedDetails (false);
                }
            }

            // remove the previous tab from the active tab
            fPreviousTabValue = fActiveTabValue;
        }
    }

    /**
     * Called before invocation to ensure the controls are properly
     * synced.
     */
    @Override
    protected void beforeInvokeApplication () {
        // Preferences are applied once per reset, in whichever of the two phases runs first. A
        // request that skips invoke-application, such as a first page display, still gets them
        // before rendering.
        if (fNeedsUserOptionsApplied) {
            applySearchOptionPreferences ();
            fNeedsUserOptionsApplied = false;
        }
        
        // This must follow the preferences step, which may change the active tab that
        // setupVisibleControls compares against the previous one.
        setupVisibleControls ();
        super.beforeInvokeApplication ();
    }

    /**
     * Called before rendering to ensure the controls are properly
     * synced.
     */
    @Override
    protected void beforeRenderResponse () {
        if (fNeedsUserOptionsApplied) {
            applySearchOptionPreferences ();
            fNeedsUserOptionsApplied = false;
        }
        
        setupVisibleControls ();
        super.beforeRenderResponse ();
    }

    /**
     * Returns the initial search tab. If the value was not
     * an actual tab, return the first visible tab.
     * 
     * @return The initial search tab value.
     */
    protected String getInitialSearchTab () {
        // The stored value may carry a sub-state after the tab name, such as
        // "simpleSearch/refined", which is why startsWith is used. The stored tab is accepted only
        // if that tab is available. Otherwise the first available tab is used, in the order
        // simple, advanced, saved, options.
        final String searchTab =
            (String) getCurrentSearchOptions ().get ("initialSearchTab");

        boolean foundVisibleTab = false;
        if (searchTab != null) {
            if (searchTab.startsWith (TAB_VALUE_SIMPLE_SEARCH)) {
                foundVisibleTab = isSimpleSearchAvailable ();
            }
            else if (searchTab.startsWith (TAB_VALUE_ADVANCED_SEARCH)) {
                foundVisibleTab = isAdvancedSearchAvailable ();
            }
            else if (searchTab.startsWith (TAB_VALUE_SEARCH_OPTIONS)) {
                foundVisibleTab = isUserSearchOptionsAvailable ();
            }
            else if (searchTab.startsWith (TAB_VALUE_SAVED_SEARCHES)) {
                foundVisibleTab = isSaveSearchAvailable ();
            }

            if (foundVisibleTab) {
                return searchTab;
            }
        }

        // return the first visible tab
        if (isSimpleSearchAvailable ()) {
            return TAB_VALUE_SIMPLE_SEARCH;
        }
        else if (isAdvancedSearchAvailable ()) {
            return TAB_VALUE_ADVANCED_SEARCH;
        }
        else if (isSaveSearchAvailable ()) {
            return TAB_VALUE_SAVED_SEARCHES;
        }
        else if (isUserSearchOptionsAvailable ()) {
            return TAB_VALUE_SEARCH_OPTIONS;
        }

        // we got here, but there are no visible tabs!
        throw new FacesException ((String) resolveExpression (
            "#{StandardLibrary.resourceBundle['pagebean.search-bar.no-visible-tabs']}"));
    }

    /**
     * Returns the initial saved search.
     * 
     * @return The initial saved search.
     */
    protected String getInitialSelectedSavedSearch () {
        return (String) getCurrentSearchOptions ().get (
            "initialSelectedSavedSearch");
    }

    /**
     * Returns whether to run the search on display.
     * 
     * @return Whether to run the search on display.
     */
    protected Boolean getRunSearchOnDisplay () {
        return (Boolean) getCurrentSearchOptions ()
            .get ("runSearchOnDisplay");
    }

    /**
     * Apply the search option preferences if they exist.
     *
     */
    protected void applySearchOptionPreferences () {
        // update the active tab as necessary
        final String initialSearchTab = getInitialSearchTab();
        if (!StringTools.isEmpty (initialSearchTab)) {
            // The value is split on "/". Segment 0 is the tab, and an optional segment 1 selects a
            // sub-state: "refined" for simple search and "details" for saved searches. Any other
            // second segment, or a third one, falls back to the plain state. For example,
            // "savedSearches/details" opens the saved tab with details shown.
            final List segmentList =
                StringTools.getDelimitedList (initialSearchTab, "/");
            
            final String tabValue = (String) segmentList.get (0);
            if (TAB_VALUE_SIMPLE_SEARCH.equals (tabValue)) {
                setActiveTabValue (TAB_VALUE_SIMPLE_SEARCH);
                
                // With no keywords field, refining is forced on whatever the suffix says, which
                // matches setupVisibleControls.
                if (!isKeywordsFieldAvailable()) {
                    setSimpleSearchRefining (true);
                }
                else {
                    if (segmentList.size () == 2 &&
                        "refined".equals (segmentList.get (1))) {
                        setSimpleSearchRefining (true);
                    }
                    else {
                        setSimpleSearchRefining (false);
                    }
                }
            }
            else if (TAB_VALUE_ADVANCED_SEARCH.equals (tabValue)) {
                setActiveTabValue (TAB_VALUE_ADVANCED_SEARCH);
            }
            else if (TAB_VALUE_SAVED_SEARCHES.equals (tabValue)) {
                setActiveTabValue (TAB_VALUE_SAVED_SEARCHES);

                if (segmentList.size () == 2 &&
                    "details".equals (segmentList.get (1))) {
                    setShowingSavedDetails (true);
                }
                else {
                    setShowingSavedDetails (false);
                }
            }
        }

        // set the active saved search as necessary
        final String initialSavedSearchID = getInitialSelectedSavedSearch ();
        // When an initial saved search ID is configured, its query becomes the active query. It is
        // also cloned into the active saved search, but only when the saved tab ended up active.
        if (!StringTools.isEmpty (initialSavedSearchID)) {
            final ISavedSearchProvider savedSearchProvider = getSavedSearchProvider ();
            final ISavedSearch initialSavedSearch = savedSearchProvider.getSavedSearch (
                initialSavedSearchID);
            
            if (initialSavedSearch != null) {
                final String searchStateString = initialSavedSearch.getQueryStateString ();
                setActiveSearchQuery (
                    getSearchQueryFactory ().createSearchQuery (
                        searchStateString));

                if (isSearchBarOnSavedTab ()) {
                    setActiveSavedSearch (initialSavedSearch.cloneSavedSearch ());
                }

                // Run-on-display builds the state with createSearchStateOptions(true), which turns
                // advanced mode on whenever it is available. The other two branches below use the
                // normal tab-based options instead.
                if (Boolean.TRUE.equals (getRunSearchOnDisplay ())) {
                    // Need to re-run the query
                    
                    // update the query with a unique invocation ID
                    getActiveSearchQuery ().setInvocationID (new Integer (
                        fRandomNumberGenerator.nextInt (Integer.MAX_VALUE)));

                    // -------------------------------------------------------------
                    // execute the search using the current state of the query
                    // -------------------------------------------------------------
                    ISearchStateOptions searchStateOptions =
                        createSearchStateOptions (true);
                    setLastSearchState (getActiveQueryStateString (searchStateOptions));
                }
            }
            else if (Boolean.TRUE.equals (getRunSearchOnDisplay ())) { // Bad ID?
                // Need to re-run the query
                
                // the saved search ID is unknown, but we need to run the
                // search, so we will use the active search query and search
                // options to determine the state used for the query.
                
                // update the query with a unique invocation ID
                getActiveSearchQuery ().setInvocationID (new Integer (
                    fRandomNumberGenerator.nextInt (Integer.MAX_VALUE)));

                // invoke the search using the current state of the query
                setLastSearchState (getActiveQueryStateString ());
            }
        }
        else if (Boolean.TRUE.equals (getRunSearchOnDisplay ())) {
            // Need to re-run the query
            
            // no saved search ID was given, so we will use the active
            // search query and search options to determine the state
            // used for the query.
            
            // update the query with a unique invocation ID
            getActiveSearchQuery ().setInvocationID (new Integer (
                fRandomNumberGenerator.nextInt (Integer.MAX_VALUE)));

            setLastSearchState (getActiveQueryStateString ());
        }
    }

    /**
     * Persists the current user options against the provided storage.
     * 
     * @return Always {@code null}.
     */
    public String persistSearchOptions () {
        // display info message
        addInfoMessage (
            ContextUtils.localizeMessage ("componentbean.search-bar.execute.persist-search-options"));

        // persist the search options through the search option manager
        getSearchOptionsManager ().updateSearchOptions (
            getCurrentSearchOptions ());

        // reload the search options on the next page
        fNeedsUserOptionsApplied = true;

        return null;
    }

    /**
     * Cancels the user options changes.
     * 
     * @return Always {@code null}.
     */
    public String cancelSearchOptions () {
        // clear the form
        ComponentUtils.clearSubmittedValues (ComponentUtils.getForm (
            getFacesContext (), fCompositeNamingContainer));

        // clear the cache of search options
        fCurrentSearchOptions = null;

        // reload the search options on the next page
        fNeedsUserOptionsApplied = true;

        return null;
    }

    /**
     * Saves the current query as a saved search.
     * 
     * @return Always {@code null}.
     */
    public String saveSearchQuery() {
        // Any failure here is turned into a faces message rather than propagated, and in that case
        // the completed flag is left FALSE.
        try {
            // update the active saved search with the activeQuery content
            final ISavedSearch activeSavedSearch = getActiveSavedSearch ();

            // The query state is captured before the name checks. A rejected save still leaves the
            // active saved search holding the current query.
            activeSavedSearch.setQueryStateString (getActiveQueryStateString ());

            // check the name
            if (StringTools.isEmpty (activeSavedSearch.getDisplayName ())) {
                // must set a name
            	throw new FacesException ((String) resolveExpression ( 
            			"#{StandardLibrary.resourceBundle['component.search-bar.save-search.name.empty']}"));
            }
        
            // -------------------------------------------------------------
            // check the uniqueness of the name
            // -------------------------------------------------------------
            if (getSavedSearchProvider ().getSavedSearch (
                activeSavedSearch.getDisplayName ()) != null) {
                // name exists
            	throw new FacesException ((String) resolveExpression ( 
            			"#{StandardLibrary.resourceBundle['component.search-bar.save-search.name.not-unique']}"));
            }
        
            // -------------------------------------------------------------
            // save the search, then select it
            // -------------------------------------------------------------
            final ISavedSearch newSavedSearch = activeSavedSearch.cloneSavedSearch ();

            // A clone is saved so that the active saved search, which is bound to the form, stays
            // separate from the stored entry.
            getSavedSearchProvider ().saveSearch (newSavedSearch);
        
            if (isSearchBarOnSavedTab ()) {
                // select the just saved search
                final ISavedSearch savedSearch =
                    getSavedSearchProvider ().getSavedSearch (
                        newSavedSearch.getID ());

                // The saved entry is read back from the provider by the clone's ID. This assumes
                // the provider has given it an ID that it can look up by.
                setActiveSavedSearch (savedSearch.cloneSavedSearch ());
            }
            else {
                setActiveSavedSearch (null);
            }
            
            // point the selected query to the saved search
            setActiveSearchQuery (
                getSearchQueryFactory ().createSearchQuery (
                    newSavedSearch.getQueryStateString ()));

            setSaveSearchCompleted (Boolean.TRUE);
        }
        catch (final Throwable t) {
            // create a faces message for the error and 
            // add it to the save search button if present
            Throwable rootCause = LogUtils.getRootCause (t);
            // The message is attached to the save button's client ID when that component exists in
            // the composite, so it appears next to the dialog. Otherwise it goes through the
            // general error path.
            final UIComponent saveSearchDialog =
                findComponent (fCompositeNamingContainer, "saveSearchQueryButton");
            
            if (saveSearchDialog != null) {
                // include more exception details if -Ddebug=true was set
                String stackTrace = "";
                // Stack traces are added to the message detail only when the JVM system property
                // "debug" is "true", compared without regard to case.
                String debugValue = System.getProperty ("debug");
                if (StringTools.notEmpty (debugValue) &&
                        debugValue.equalsIgnoreCase ("true")) {
                    stackTrace = LogUtils.getStackTrace (t);
                }

                getFacesContext ().addMessage (
                    saveSearchDialog.getClientId (getFacesContext ()),
                    new FacesMessage (FacesMessage.SEVERITY_ERROR,
                        rootCause.getLocalizedMessage (),
                        stackTrace));
            }
            else {
                error (rootCause);
            }

            setSaveSearchCompleted (Boolean.FALSE);
        }

        return null;
    }

    /**
     * Updates the current saved search with new parameters.
     * 
     * @return Always {@code null}.
     */
    public String updateSavedSearchQuery() {
        // display info message
        addInfoMessage (
            ContextUtils.localizeMessage ("componentbean.search-bar.execute.update-saved-search-query"));

        // update the saved search with the new settings
        final ISavedSearch updatedSearch =
            getActiveSavedSearch ().cloneSavedSearch ();

        // update the saved search with the new query string
        updatedSearch.setQueryStateString (getActiveQueryStateString ());

        // store the attributes from the form
        getSavedSearchProvider ().updateSavedSearch (
            updatedSearch.getID (), updatedSearch);

        return null;
    }

    /**
     * Changes the active saved search.
     * 
     * @return Always {@code null}.
     */
    public String changeActiveSavedSearch() {
        // The ID comes from the active saved search, whose ID was set by the dropdown binding
        // before this action runs.
        final String newSavedSearchID =
            getActiveSavedSearch ().getID ();

        final ISavedSearch activeSearch =
            getSavedSearchProvider ().getSavedSearch (newSavedSearchID);
        
        if (activeSearch == null) {
            // An ID the provider does not know aborts the action with a localized message that
            // includes the ID.
            throw new FacesException (
                ContextUtils.localizeMessage ("POP.016.0037",
                    new Object[] { newSavedSearchID },
                    true));
        }
        
        // A clone is kept active so that form edits stay out of the provider until
        // updateSavedSearchQuery runs.
        setActiveSavedSearch (activeSearch.cloneSavedSearch ());

        // point the selected query to the active saved search
        setActiveSearchQuery (
            getSearchQueryFactory ().createSearchQuery (
                getActiveSavedSearch ().getQueryStateString ()));

        return null;
    }

    /**
     * Validates and constructs the query string.
     * 
     * @return Always {@code null}.
     */
    public String constructSearchQueryString() {
        // update the query with a unique invocation ID
        getActiveSearchQuery ().setInvocationID (new Integer (
            fRandomNumberGenerator.nextInt (Integer.MAX_VALUE)));

        // -------------------------------------------------------------
        // execute the search using the current state of the query
        // -------------------------------------------------------------
        setLastSearchState (getActiveQueryStateString ());

        return null;
    }

    /**
     * Deletes the current saved search.
     * 
     * @return Always {@code null}.
     */
    public String deleteSavedSearch () {
        // display info message
        addInfoMessage (
            ContextUtils.localizeMessage ("componentbean.search-bar.execute.delete-saved-search"));

        // delete the currently active saved search
        final String activeSavedSearchID =
            getActiveSavedSearch ().getID ();

        // After deletion the first remaining saved search becomes active. If none remain, both
        // active objects are cleared and re-created empty on next access.
        getSavedSearchProvider ().deleteSavedSearch (activeSavedSearchID);

        // check for saved searches
        final ISavedSearch[] savedSearches =
            getSavedSearchProvider ().getSavedSearches ();

        if (savedSearches != null && savedSearches.length > 0) {
            // update the active saved search with the first in the list
            // setting the activeQuery content to the first as well.
            setActiveSavedSearch (
                savedSearches[0].cloneSavedSearch ());
            
            setActiveSearchQuery (
                getSearchQueryFactory ().createSearchQuery (
                    savedSearches[0].getQueryStateString ()));
        }
        else {
            // clear the active saved search and the activeQuery
            setActiveSavedSearch (null);
            setActiveSearchQuery (null);
        }

        // Details stay shown only while saved searches remain. Details are never turned on here.
        if (isShowingSavedDetails ()) {
            setShowingSavedDetails (getSavedSearchProvider ().hasSavedSearches ());
        }

        return null;
    }

    /**
     * Clears the search form.
     * 
     * @return Always {@code null}.
     */
    public String clearSearchForm () {
        final String activeTabValue = getActiveTabValue ();

        if (TAB_VALUE_SAVED_SEARCHES.equals (activeTabValue)) {
            // On the saved tab the selected saved search is cleared too, so the dropdown returns
            // to an unsaved entry.
            setActiveSavedSearch (null);
        }

        // remove the active search query
        setActiveSearchQuery (null);

        // clear the form
        ComponentUtils.clearSubmittedValues (ComponentUtils.getForm (
            getFacesContext (), fCompositeNamingContainer));

        return null;
    }

    /**
     * Gets the active query as a string.
     * 
     * @return A string representing the active query.
     */
    protected String getActiveQueryStateString () {
        return (getActiveQueryStateString (createSearchStateOptions ()));
    }

    /**
     * Gets the active query as a string.
     * 
     * @param searchStateOptions An object holding new input options.
     * @return A string representing the active query.
     */
    protected String getActiveQueryStateString (ISearchStateOptions
            searchStateOptions) {
        final ISearchQuery active = getActiveSearchQuery ();
        // add the various search state options from the form controls
        return active.toSearchStateString (searchStateOptions);
    }

    /**
     * Sets the active query as a string.
     * 
     * @param searchStateString The string representing the active query.
     */
    protected void setLastSearchState (final String searchStateString) {
        
        // persist the last search state in the search options
        Map<String, Object> optionsMap = new HashMap<String, Object>();
        
        // The last state is written both to the local options cache and, as a one-entry map, to
        // the manager. Only this key is persisted, and other unsaved option edits are not.
        optionsMap.put("lastSearchState", searchStateString);
        getCurrentSearchOptions ().putAll(optionsMap);
        getSearchOptionsManager().updateSearchOptions(optionsMap);
        // update the search query
        final ISearchQuery newQuery =
            getSearchQueryFactory ().createSearchQuery (searchStateString);
        
        // The result query is rebuilt from the state string rather than shared with the active
        // query, so later edits to the form do not change the shown results.
        fResultSearchQuery = newQuery;
    }

    /**
     * Returns the current set of search options.
     *
     * @return The new state options.
     */
    protected ISearchStateOptions createSearchStateOptions () {
        return (createSearchStateOptions (false));
    }

    /**
     * Returns the current set of search options.
     * 
     * @param forSearchOnDisplay Whether the search should be immediate.
     *
     * @return The new state options.
     */
    protected ISearchStateOptions createSearchStateOptions (
            boolean forSearchOnDisplay) {
        final SearchStateOptions currentSearchStateOptions =
            new SearchStateOptions ();

        // compute the search state options (advanced, refined)
        final String activeTabValue = getActiveTabValue ();

        boolean isAdvancedSearch = false;
        boolean isRefinedSearch = false;

        // Advanced mode requires advanced search to be available. Run-on-display then forces it
        // on. Otherwise it follows the tab, with the advanced and saved tabs both counting as
        // advanced.
        if (!isAdvancedSearchAvailable ()) {
            isAdvancedSearch = false;
        }
        else if (forSearchOnDisplay){
            isAdvancedSearch = true;
        }
        else {
            isAdvancedSearch = TAB_VALUE_ADVANCED_SEARCH.equals (activeTabValue) ||
                               TAB_VALUE_SAVED_SEARCHES.equals (activeTabValue);
        }

        // Refined mode is implied by advanced mode or an active refine toggle. It is also on for
        // run-on-display when the refine button exists, and on the saved tab.
        if (isAdvancedSearch || isSimpleSearchRefining ()) {
            isRefinedSearch = true;
        }
        else {
            if (isRefineSearchButtonAvailable () &&
                forSearchOnDisplay) {
                isRefinedSearch = true;
            }
            else {
                isRefinedSearch = TAB_VALUE_SAVED_SEARCHES.equals (activeTabValue);
            }
        }

        currentSearchStateOptions.setAdvancedSearch (isAdvancedSearch);
        currentSearchStateOptions.setRefinedSearch (isRefinedSearch);

        try {
            // maxResults is converted from whatever type the options store holds, for example the
            // String "50" becomes Integer 50. A failed conversion is rethrown as a FacesException.
            currentSearchStateOptions.setMaxResults (
                (Integer) ObjectUtil.convertToType (
                    getCurrentSearchOptions ().get ("maxResults"),
                    Integer.class));
        }
        catch (CommonException ce) {
            throw new FacesException (ce);
        }

        currentSearchStateOptions.setKeywordsFieldAvailable (
            isKeywordsFieldAvailable ());

        try {
            // Only a converted TRUE enables no-max-results, so a missing or null option means
            // false.
            currentSearchStateOptions.setNoMaxResults (
                Boolean.TRUE.equals (ObjectUtil.convertToType (
                    getCurrentSearchOptions ().get ("noMaxResults"),
                    Boolean.class)));
        }
        catch (CommonException ce) {
            throw new FacesException (ce);
        }

        currentSearchStateOptions.setMaxResultsFieldAvailable (
            isMaxResultsFieldAvailable ());
        currentSearchStateOptions.setUseOrConditionFieldAvailable (
            isUseOrConditionAvailable ());

        return currentSearchStateOptions;
    }

    /**
     * Adds an information message to the facesContext, using the parent
     * composite component if possible.
     * 
     * @param infoMessage
     *            The message to add.
     */
    protected void addInfoMessage (String infoMessage) {
        String clientId = null;

        // The message is bound to the composite's client ID when the container is a component.
        // Otherwise a null client ID makes it a global message.
        if (fCompositeNamingContainer instanceof UIComponent) {
            clientId = fCompositeNamingContainer
                .getClientId (getFacesContext ());
        }

        getFacesContext ()
            .addMessage (clientId, new FacesMessage (
                FacesMessage.SEVERITY_INFO, infoMessage, null));
    }

    /**
     * Determines if advanced search (and its tab) is present.
     * 
     * @return Whether advanced search is available.
     */
    public boolean isAdvancedSearchAvailable () {
        // Each availability flag resolves from the tag attribute or binding first, then the field
        // set by the setter, then the given default, which is TRUE for all features except the
        // async go button.
        return (Boolean) getPropertyOrBindingValue ("advancedSearchAvailable", 
            Boolean.class, fAdvancedSearchAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether advanced search (and its tab) is present.
     * 
     * @param advancedSearchAvailable
     *            The advancedSearchAvailable status for this search bar
     */
    public void setAdvancedSearchAvailable (boolean
            advancedSearchAvailable) {
        fAdvancedSearchAvailable = advancedSearchAvailable;
    }

    /**
     * Gets the id of the refresh component to add to the asynchronous go button.
     *
     * @return The id of the refresh component.
     */
    public String getAsyncGoRefresh () {
        return (String) getPropertyOrBindingValue ("asyncGoRefresh", 
            String.class, fAsyncGoRefresh, null);
    }

    /**
     * Sets the id of the refresh component to add to the asynchronous go button.
     *
     * @param refreshId The id of the refresh component.
     */
    public void setAsyncGoRefresh(String refreshId) {
        fAsyncGoRefresh = refreshId;
    }

    /**
     * Determines if clear form button (and its panel) is present.
     * 
     * @return Whether clear form button is available.
     */
    public boolean isClearFormButtonAvailable () {
        return (Boolean) getPropertyOrBindingValue ("clearFormButtonAvailable", 
                Boolean.class, fClearFormButtonAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether clear form button (and its panel) is present.
     * 
     * @param clearFormButtonAvailable
     *            The clearFormButtonAvailable status for this search bar
     */
    public void setClearFormButtonAvailable (
            boolean clearFormButtonAvailable) {
        fClearFormButtonAvailable = clearFormButtonAvailable;
    }

    /**
     * Determines if keywords field is present - basic or carefully/boolean
     * keywords.
     * 
     * @return Whether the keywords field is present.
     */
    public boolean isKeywordsFieldAvailable () {
        return (Boolean) getPropertyOrBindingValue ("keywordsFieldAvailable", 
            Boolean.class, fKeywordsFieldAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether the keywords field is present - basic or
     * carefully/boolean keywords.
     * 
     * @param keywordsFieldAvailable
     *            The keywordsFieldAvailable status for this search bar
     */
    public void setKeywordsFieldAvailable (
            boolean keywordsFieldAvailable) {
        fKeywordsFieldAvailable = keywordsFieldAvailable;
    }

    /**
     * Determines if max results field on the search options panel is present.
     * 
     * @return Whether the max results field is present.
     */
    public boolean isMaxResultsFieldAvailable () {
        return (Boolean) getPropertyOrBindingValue ("maxResultsFieldAvailable", 
                Boolean.class, fMaxResultsFieldAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether max results field on the search options panel is present.
     * 
     * @param maxResultsFieldAvailable
     *            The maxResultsFieldAvailable status for this search bar
     */
    public void setMaxResultsFieldAvailable (
            boolean maxResultsFieldAvailable) {
        fMaxResultsFieldAvailable = maxResultsFieldAvailable;
    }

    /**
     * Returns the maximum value to use for the max results field.
     * 
     * @return The maximum value for the max results field.
     */
    public long getMaxResultsMaxValue () {
        // The default upper limit for max results is 2000.
        return (Long) getPropertyOrBindingValue ("maxResultsMaxValue", 
            Long.class, fMaxResultsMaxValue, 2000L);
    }

    /**
     * Sets the maximum value allowed in the max results field.
     * 
     * @param maxValue
     *            A long representing the max value.
     */
    public void setMaxResultsMaxValue (long maxValue) {
        // The new maximum is also pushed into the first validator of the max results field, but
        // only if that validator is a LongRangeValidator. Other validators, and fields not yet in
        // the tree, are left alone.
        fMaxResultsMaxValue = maxValue;

        // update the validator on the max results field
        UIComponent maxResultsField =
            findComponentInRoot (CONTROL_ID_MAX_RESULTS);

        if (maxResultsField instanceof EditableValueHolder &&
            ((EditableValueHolder) maxResultsField).getValidators ().length > 0) {

            Validator validator =
                ((EditableValueHolder) maxResultsField).getValidators () [0];

            if (validator instanceof LongRangeValidator) {
                ((LongRangeValidator) validator).setMaximum (getMaxResultsMaxValue ());
            }
        }
    }

    /**
     * Determines if the simple search refine search button is
     * available. If this is set to false, the simple search panel
     * will always present the refined controls as if the refine
     * button had been pushed.
     * 
     * @return Whether the refine search button is available.
     */
    public boolean isRefineSearchButtonAvailable () {
        return (Boolean) getPropertyOrBindingValue ("refineSearchButtonAvailable", 
            Boolean.class, fRefineSearchButtonAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether the simple search refine search button is
     * available. If this is set to false, the simple search panel
     * will always present the refined controls as if the refine
     * button had been pushed.
     * 
     * @param refineSearchButtonAvailable
     *            The refineSearchButtonAvailable status for this
     *            search bar
     */
    public void setRefineSearchButtonAvailable (
            boolean refineSearchButtonAvailable) {
        fRefineSearchButtonAvailable = refineSearchButtonAvailable;
    }

    /**
     * Determines if save search (and its tab) is present.
     * 
     * @return Whether save search is available.
     */
    public boolean isSaveSearchAvailable () {
        return (Boolean) getPropertyOrBindingValue ("saveSearchAvailable", 
            Boolean.class, fSaveSearchAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether save search (and its tab) is present.
     * 
     * @param saveSearchAvailable
     *            The saveSearchAvailable status for this search bar
     */
    public void setSaveSearchAvailable (boolean saveSearchAvailable) {
        fSaveSearchAvailable = saveSearchAvailable;
    }

    /**
     * Determines if simple search (and its tab) is present.
     * 
     * @return Whether simple search is available.
     */
    public boolean isSimpleSearchAvailable () {
        return (Boolean) getPropertyOrBindingValue ("simpleSearchAvailable", 
            Boolean.class, fSimpleSearchAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether simple search (and its tab) is present.
     * 
     * @param simpleSearchAvailable
     *            The simpleSearchAvailable status for this search bar
     */
    public void setSimpleSearchAvailable (boolean simpleSearchAvailable) {
        fSimpleSearchAvailable = simpleSearchAvailable;
    }

    /**
     * Whether an asynchronous go button should be used.
     *
     * @return Whether an asynchronous go button should be used.
     */
    public boolean isUseAsyncGoButton () {
        return (Boolean) getPropertyOrBindingValue ("useAsyncGoButton", 
            Boolean.class, fUseAsyncGoButton, Boolean.FALSE);
    }

    /**
     * Whether an asynchronous go button should be used.
     *
     * @param useAsyncGoButton Whether an asynchronous go button should be used.
     */
    public void setUseAsyncGoButton (boolean useAsyncGoButton) {
        fUseAsyncGoButton = useAsyncGoButton;
    }

    /**
     * Determines if use OR condition field on the search options panel is
     * present.
     * 
     * @return Whether the Use OR condition field is present.
     */
    public boolean isUseOrConditionAvailable () {
        return (Boolean) getPropertyOrBindingValue ("useOrConditionAvailable", Boolean.class, 
               fUseOrConditionAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether use OR condition field on the search options panel is
     * present.
     * 
     * @param useOrConditionAvailable
     *            The useOrConditionAvailable status for this search bar
     */
    public void setUseOrConditionAvailable (
            boolean useOrConditionAvailable) {
        fUseOrConditionAvailable = useOrConditionAvailable;
    }

    /**
     * Determines if user search preferences (and its tab) is present.
     * 
     * @return Whether user search preferences is available.
     */
    public boolean isUserSearchOptionsAvailable () {
        return (Boolean) getPropertyOrBindingValue ("userSearchOptionsAvailable", Boolean.class, 
                fUserSearchOptionsAvailable, Boolean.TRUE);
    }

    /**
     * Sets whether user search preferences (and its tab) is present.
     * 
     * @param userSearchOptionsAvailable
     *            The userSearchOptionsAvailable status for this search
     *            bar
     */
    public void setUserSearchOptionsAvailable (
            boolean userSearchOptionsAvailable) {
        fUserSearchOptionsAvailable = userSearchOptionsAvailable;
    }
    
    /**
     * Returns whether the current tab is showing saved details content.
     *
     * @return Whether the current tab is showing saved details content.
     */
    public boolean isShowingSavedDetails () {
        // The saved details state is not stored in the bean. It is read from the toggle button's
        // value, so without that component the answer is always false.
        final UIComponent panelToggleButton = 
            findComponentInRoot ("toggleSavedSearchDetailsButton");
        
        if (panelToggleButton instanceof ValueHolder) {
            Object value = ((ValueHolder) panelToggleButton).getValue ();
            
            return "detailsPanel".equals (value);
        }
        
        return false;
    }
    
    /**
     * Sets whether the current tab is showing saved details content.
     *
     * @param detailsShown Whether the current tab is showing saved details content.
     */
    public void setShowingSavedDetails (boolean detailsShown) {
        // The toggle value and the saved submit buttons panel are set together, so that exactly
        // one of details and simple submit shows.
        final UIComponent panelToggleButton = 
            findComponentInRoot ("toggleSavedSearchDetailsButton");
        
        if (panelToggleButton instanceof ValueHolder) {
            ((ValueHolder) panelToggleButton).setValue (
                detailsShown  ?  "detailsPanel" :  "simpleSavedSubmitButtonsPanel");
        }
        
        final UIComponent submitButtonsPanel = 
            findComponentInRoot ("simpleSavedSubmitButtonsPanel");
        
        if (submitButtonsPanel instanceof IHideablePanel) {
            ((IHideablePanel) submitButtonsPanel).setVisible (!detailsShown);
        }
    }
    
    /**
     * Returns if the simple search or saved search panel is being
     * used to refine the search.
     *
     * @return Whether the simple search or saved search panel is being used to
     * refine the search.
     */
    public boolean isSimpleSearchRefining () {
        // The refining state is read from the toggle button's value. If the toggle component is
        // absent, it is always false.
        final UIComponent panelToggleButton = 
            findComponentInRoot ("toggleRefiningSimpleSearchButton");
        
        if (panelToggleButton instanceof ValueHolder) {
            Object value = ((ValueHolder) panelToggleButton).getValue ();
            
            return "refinePanel".equals (value);
        }
        
        return false;
    }
    
    /**
     * Sets whether the simple search or saved search panel is being
     * used to refine the search.
     *
     * @param isRefining Whether the simple search or saved search panel is being
     * used to refine the search.
     */
    public void setSimpleSearchRefining (boolean isRefining) {
        final UIComponent panelToggleButton = 
            findComponentInRoot ("toggleRefiningSimpleSearchButton");
        
        // If the toggle component is absent, the call does nothing. With no refine button,
        // refining also forces the panels directly, because the user has no toggle to switch them.
        if (panelToggleButton instanceof ValueHolder) {
            ((ValueHolder) panelToggleButton).setValue (
                isRefining  ?  "refinePanel" : "submitButtonsPanel");
            
            // see if we have to always present the refined results
            if (!isRefineSearchButtonAvailable () && isRefining) {
                final UIComponent submitButtonsPanel =
                    findComponentInRoot ("submitButtonsPanel");
                
                if (submitButtonsPanel instanceof IHideablePanel) {
                    ((IHideablePanel) submitButtonsPanel).setVisible (false);
                }
                
                final UIComponent refinePanel =
                    findComponentInRoot ("refinePanel");
                
                if (refinePanel instanceof IHideablePanel) {
                    ((IHideablePanel) refinePanel).setVisible (true);
                }
            }
        }
    }
    
    /**
     * Gets the text for the simple search tab, to either be simple or
     * keyword search, depending on if the bar has a keywords field.
     *
     * @return The text for the simple search tab.
     */
    public String getSimpleSearchTabText () {
        if (isKeywordsFieldAvailable ()) {
            return (String) resolveExpression (
                "#{StandardLibrary.resourceBundle['component.search-bar.tab.keyword']}");
        }
        
        return (String) resolveExpression (
            "#{StandardLibrary.resourceBundle['component.search-bar.tab.basic']}");
    }
    
    /**
     * Gets the text for the refined simple search tab, to either be simple 
     * or keyword search, depending on if the bar has a keywords field.
     *
     * @return The text for the refined simple search tab.
     */
    public String getSimpleSearchRefinedTabText () {
        if (isKeywordsFieldAvailable ()) {
            return (String) resolveExpression (
                "#{StandardLibrary.resourceBundle['component.search-bar.initial-tab.search.refined.keyword']}");
        }
        
        return (String) resolveExpression (
            "#{StandardLibrary.resourceBundle['component.search-bar.initial-tab.search.refined.basic']}");
    }

    /**
     * Returns the categorized saved searches.
     *
     * @return The categorized saved searches.
     */
    public ISelectItemProvider [] getCategorizedSavedSearches () {
        // Null is returned when there is no provider, or when a non-public provider returns null
        // searches. Null entries in the provider's array are skipped.
        ISelectItemProvider [] returnItems = null;
        
        // return the saved searches from the searchProvider arranged as follows
        // if the extended provider supports saved search user levels then return:
        // {emptyItemIfCurrentSearchUnsaved}, publicGroup, privateGroup
        ISavedSearchProvider searchProvider = getSavedSearchProvider ();
        
        if (searchProvider != null) {
            if (searchProvider.getSupportsPublicSavedSearch ()) {               
                List <ISelectItemProvider> publicSelectItems =
                    new ArrayList <ISelectItemProvider> ();
                List <ISelectItemProvider> privateSelectItems =
                    new ArrayList <ISelectItemProvider> ();
    
                ISavedSearch [] searches = getSavedSearchProvider ().getSavedSearches ();
                
                if (searches != null) {
                    for (ISavedSearch savedSearch : searches) {
                        if (savedSearch != null) {
                            if (savedSearch.isPublic ()) {
                                publicSelectItems.add (savedSearch);
                            }
                            else {
                                privateSelectItems.add (savedSearch);
                            }
                        }
                    }
                }
                        
                DefaultSelectItemGroupProvider publicGroup =
                    new DefaultSelectItemGroupProvider (publicSelectItems);
                
                publicGroup.setLabel ((String) resolveExpression (
                    "#{StandardLibrary.resourceBundle['component.search-bar.save-search.public.group.label']}"));

                DefaultSelectItemGroupProvider privateGroup =
                    new DefaultSelectItemGroupProvider (privateSelectItems);
                
                privateGroup.setLabel ((String) resolveExpression (
                    "#{StandardLibrary.resourceBundle['component.search-bar.save-search.private.group.label']}"));
                
                // An unsaved active search, one with no ID, gets a leading empty item so the
                // dropdown can show nothing selected. This happens only on the saved tab.
                if (isSearchBarOnSavedTab () &&
                    getActiveSavedSearch ().getID () == null) {
                    ISelectItemProvider emptyItem =
                        new DefaultSelectItemProvider ();
                    
                    returnItems = new ISelectItemProvider [] {emptyItem, publicGroup, privateGroup};
                }
                else {
                    returnItems = new ISelectItemProvider [] {publicGroup, privateGroup};                    
                }
            }
            else  {
                ISavedSearch [] searches = getSavedSearchProvider ().getSavedSearches ();
                
                if (searches != null) {
                    List <ISelectItemProvider> itemList =
                        new ArrayList <ISelectItemProvider> ();
                    
                    for (ISavedSearch savedSearch : searches) {
                        if (savedSearch != null) {
                            itemList.add (savedSearch);
                        }
                    }
                    
                    returnItems = itemList.toArray (
                        new ISelectItemProvider [itemList.size ()]);
                }
            }
        }
        
        return returnItems;
    }
}
