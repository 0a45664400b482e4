package com.talrero.caf.faces.data;

/**
 * interface implemented and supported by content providers that are
 * filterable.
 */
public interface IFilterableTableContentProvider extends ITableContentProvider {
    /**
     * returns whether this data provider is filterable.
     */
    public boolean isFilterable();

    /**
     * returns the current filter of this provider.
     */
    public String getFilter();

    /**
     * changes this provider's current filter.
     * @param filter a String with the filter contents
     */
    public void setFilter(String filter);
}
