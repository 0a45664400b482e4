/*
 * Builds SerializableSearchQuery objects and lets the search bean, when one was given, load its
 * defaults into each new query. The String overload then fills that query from a saved state
 * string.
 */
package com.talrero.caf.faces.search.query;

import java.io.Serializable;

public class DefaultSearchQueryFactory implements ISearchQueryFactory, Serializable {

    protected ISearchBarPageBean searchBean;

    private static final long serialVersionUID = 1L;

    /**
     * A reference to the search bean is required
     * as it provides the default values.
     *
     * @param searchBean
     */
    public DefaultSearchQueryFactory(ISearchBarPageBean searchBean) {
        this.searchBean = searchBean;
    }

    public DefaultSearchQueryFactory() {

    }

    public ISearchQuery createSearchQuery() {
        ISearchQuery newSearchQuery = new SerializableSearchQuery();

        // With the no-argument constructor there is no bean, so the query keeps its own initial
        // values.
        if (this.searchBean != null)
            this.searchBean.loadSearchQueryDefaults(newSearchQuery);

        return newSearchQuery;
    }

    public ISearchQuery createSearchQuery(String queryStateString) {
        ISearchQuery retValue = this.createSearchQuery();
        // The state string is applied after the defaults, so whatever it sets replaces them.
        retValue.populateFromSearchStateString(queryStateString);
        return retValue;
    }

}
