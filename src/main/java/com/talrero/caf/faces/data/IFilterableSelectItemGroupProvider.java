package com.talrero.caf.faces.data;

/**
 * interface implemented and supported by content providers that are
 * filterable.
 */
public interface IFilterableSelectItemGroupProvider extends ISelectItemGroupProvider {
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

    /**
     * finds the SelectItem provider for the given select item model.
     * @param model the select item model for which to find the content provider.
     * @return the content provider of the model, or null if not found.
     */
    public ISelectItemProvider findSelectItemContentProvider(Object model);
}
