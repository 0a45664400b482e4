/*
 * Same search bar support as the table variant, for a search results page whose results appear in
 * a DataTree. The saved-search provider, query factory and options manager are created on first
 * use into transient fields, with the factory wrapping this bean and passed to the provider. The
 * active query string comes from the preferences bean's lastSearchState, and the subclass's tree
 * control is always reported as the active results control.
 */
package com.talrero.caf.faces.bean.search;

import com.talrero.caf.faces.component.search.SearchBar;
import com.talrero.caf.faces.component.tree.DataTree;
import com.talrero.caf.faces.search.options.ISearchOptionsManager;
import com.talrero.caf.faces.search.options.PortletPrefsSearchOptionsManager;
import com.talrero.caf.faces.search.query.DefaultSearchQueryFactory;
import com.talrero.caf.faces.search.query.ISearchBarPageBean;
import com.talrero.caf.faces.search.query.ISearchQuery;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;
import com.talrero.caf.faces.search.saved.ISavedSearchProvider;
import com.talrero.caf.faces.search.saved.SimpleSavedSearchProvider;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;

public abstract class BaseSearchBarPlusTreeResultPageBean extends BaseSearchResultPageBean
    implements ISearchBarPageBean {

  protected transient ISavedSearchProvider fSavedSearchProvider = null;

  protected transient ISearchQueryFactory fSearchQueryFactory = null;

  protected transient ISearchOptionsManager fSearchOptionsManager = null;

  /**
   * Calls getSearchQueryFactory so a missing factory is created before the provider that depends
   * on it.
   */
  public ISavedSearchProvider getSavedSearchProvider() {
    if (fSavedSearchProvider == null)
      fSavedSearchProvider = new SimpleSavedSearchProvider(getSearchQueryFactory());
    return fSavedSearchProvider;
  }

  public ISearchQueryFactory getSearchQueryFactory() {
    if (fSearchQueryFactory == null)
      fSearchQueryFactory = new DefaultSearchQueryFactory(this);
    return fSearchQueryFactory;
  }

  public ISearchOptionsManager getSearchOptionsManager() {
    if (fSearchOptionsManager == null)
      fSearchOptionsManager = new PortletPrefsSearchOptionsManager();
    return fSearchOptionsManager;
  }

  /**
   * Tab flags come straight from the control's bean through getSearchBarControl, not through the
   * checked variant below.
   */
  public boolean isSearchBarOnSimpleTab() {
    return getSearchBarControl().getControlBean().isSearchBarOnSimpleTab();
  }

  public boolean isSearchBarOnAdvancedTab() {
    return getSearchBarControl().getControlBean().isSearchBarOnAdvancedTab();
  }

  public boolean isSearchBarOnOptionsTab() {
    return getSearchBarControl().getControlBean().isSearchBarOnOptionsTab();
  }

  public boolean isSearchBarOnSavedTab() {
    return getSearchBarControl().getControlBean().isSearchBarOnSavedTab();
  }

  public abstract SearchBar getSearchBarControl();

  public void loadSearchQueryDefaults(ISearchQuery searchQuery) {
    // default does nothing
  }

  /**
   * Fails with a FacesException holding the localized missing-control message when the subclass
   * has no SearchBar bound.
   */
  protected SearchBar getSafeSearchBarControl() {
    SearchBar searchBar = getSearchBarControl();
    if (searchBar == null)
      throw new FacesException((String) resolveExpression("#{StandardLibrary.resourceBundle['pagebean.search-bar.control.missing']}"));
    return searchBar;
  }

  @Override
  public String getActiveSearchQueryString() {
    return (String) resolveExpression("#{activePreferencesBean.lastSearchState}");
  }

  /**
   * There is no table here, so the tree returned by the subclass is the only results control.
   */
  @Override
  public UIComponent getActiveSearchResultsControl() {
    return getSearchResultsTreeControl();
  }

  public abstract DataTree getSearchResultsTreeControl();
}
