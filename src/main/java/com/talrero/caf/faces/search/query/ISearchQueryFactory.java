package com.talrero.caf.faces.search.query;

/**
 * This interface can be used to create basic
 * search query objects.
 *
 */
public interface ISearchQueryFactory {

    /**
     * This factory method returns a simple ISearchQuery
     * Java Bean.
     *
     * @return The ISearchQuery implementing instance
     * which is not null.
     */
    public ISearchQuery createSearchQuery();


    /**
     * This factory method returns a simple ISearchQuery
     * Java Bean.
     *
     * @param searchQueryState The String object carrying
     * the persistent search query state.
     *
     * @return The ISearchQuery implementing instance
     * which is not null.
     */
    public ISearchQuery createSearchQuery(String searchQueryState);

}
