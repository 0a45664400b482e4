package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.tree.DataTree;
import com.talrero.caf.faces.data.ITableContentProvider;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Represents the visible component of <tt>SearchFor</tt>.
 * <p>
 * <b>Facets:</b>
 * <ul>
 * <li>header, footer, empty, receives the content to always display stop, play,
 * and the "search for" input components.</li>
 * </ul>
 * 
 * TODO - Do we need to copy over the following otherSearch* properties?     
 * otherSearchDisable, otherSearchRestricted, otherSearchEncryptUsername, otherSearchSecureHttps
 */
@SuppressWarnings("deprecation")
public class SearchResultTree extends DataTree {
    private static final long serialVersionUID = 1L;

    /**
     * Properties
     */

    protected SearchTreeHelper searchHelper = new SearchTreeHelper(this);

    /**
     * Set the visual elements before encoding
     */
    @Override
    protected void prepareForEncode(FacesContext context) {
        // Encoding preparation is done only by the helper; the superclass version is not called.
        searchHelper.prepareForEncode(context);
    }

    /**
     * Return if the export to file button is visible or not. Used to
     * dynamically enable/disable the export button. The default is
     * <code>false</code>
     * 
     * @return if the export button should be visible.
     */
    public boolean isExportButtonAvailable() {
        // For a tree the helper starts with this set to false, so the button stays hidden unless
        // it is enabled.
        return searchHelper.isExportButtonAvailable();
    }

    /**
     * Set if the export button should be displayed.
     * 
     * @param exportButtonAvailable <code>true</code> to enable the export button
     */
    public void setExportButtonAvailable(boolean exportButtonAvailable) {
        searchHelper.setExportButtonAvailable(exportButtonAvailable);
    }

    /**
     * Alias for <code>getValuBinding("querySupplied")</code>.
     * 
     * @return the data binding, null if none.
     */
    @Deprecated
    public ValueBinding getQuerySupplied() {
        return searchHelper.getQuerySupplied();
    }

    /**
     * Set the binding to the query string at the <code>querySupplied</code>
     * property.
     * 
     * @param querySupplied value binding to the query string.
     */
    @Deprecated
    public void setQuerySupplied(ValueBinding querySupplied) {
        // Goes through setValueBinding so both the helper and the superclass record the binding.
        setValueBinding("querySupplied", querySupplied);
    }

    /**
     * Alias for <code>getValuBinding("querySuppliedExpression")</code>.
     * 
     * @return the data binding, null if none.
     */
    public ValueExpression getQuerySuppliedExpression() {
        return searchHelper.getQuerySuppliedExpression();
    }

    /**
     * Set the binding to the query string at the
     * <code>querySuppliedExpression</code> property.
     * 
     * @param querySupplied value binding to the query string.
     */
    public void setQuerySuppliedExpression(ValueExpression querySupplied) {
        // Goes through setValueExpression so both the helper and the superclass record the
        // expression.
        setValueExpression("querySuppliedExpression", querySupplied);
    }

    /**
     * Return if the options should be displayed
     * 
     * @return if the options should be displayed
     */
    public boolean isDisplayOptions() {
        return searchHelper.isDisplayOptions();
    }

    /**
     * Set if the options should be displayed
     * 
     * @param displayOptions
     */
    public void setDisplayOptions(boolean displayOptions) {
        searchHelper.setDisplayOptions(displayOptions);
    }

    /**
     * Return if columns should be allowed to be dragged.
     * 
     * @return if columns should be drag and drop enabled
     */
    public boolean isDragAndDropColumns() {
        return searchHelper.isDragAndDropColumns();
    }

    /**
     * Set whether the table columns can be re-ordered with drag-and-drop or
     * not.
     * 
     * @param dragAndDropColumns if true, columns can be re-ordered
     */
    public void setDragAndDropColumns(boolean dragAndDropColumns) {
        searchHelper.setDragAndDropColumns(dragAndDropColumns);
    }

    /**
     * State
     */

    /**
     * Restore the state of this component.
     * 
     * @param context the current context.
     * @param state the saved state.
     */
    @Override
    public void restoreState(FacesContext context, Object state) {
        // The state must be the two-element array from saveState: superclass state first, then the
        // helper's; both methods must change together.
        Object[] states = (Object[]) state;
        int index = 0;
        super.restoreState(context, states[index++]);
        searchHelper.restoreState(context, states[index++]);
    }

    /**
     * Save the state of this component.
     * 
     * @param context the current context.
     * @return the saved state.
     */
    @Override
    public Object saveState(FacesContext context) {
        // Index 0 holds the superclass state and index 1 the helper state, the order restoreState
        // expects.
        return new Object[] {
            super.saveState(context),
            searchHelper.saveState(context)
        };
    }

    /**
     * Record the specified expression for the specified property.
     * 
     * @param name The name of the property
     * @param binding The new value expression, which can be
     *            <code>null</code>
     */
    @Override
    public void setValueExpression(String name, ValueExpression binding) {
        // The helper is told first, then the superclass records the expression, so the helper can
        // follow the properties it tracks.
        searchHelper.setValueExpression(name, binding);
        super.setValueExpression(name, binding);
    }

    /**
     * Record the specified binding for the specified property.
     * 
     * @param name The name of the property
     * @param binding The new value binding, which can be <code>null</code>
     */
    @Deprecated
    @Override
    public void setValueBinding(String name, ValueBinding binding) {
        // The helper is told first, then the superclass records the binding, as in
        // setValueExpression.
        searchHelper.setValueBinding(name, binding);
        super.setValueBinding(name, binding);
    }

    /*******************************************************************************
     * Export *
     ******************************************************************************/

    public boolean getExportShowEncodingDialog() {
        return searchHelper.getExportShowEncodingDialog();
    }

    public void setExportShowEncodingDialog(boolean showEncodingDialog) {
        searchHelper.setExportShowEncodingDialog(showEncodingDialog);
    }

    public String getExportFileName() {
        return searchHelper.getExportFileName();
    }

    public void setExportFileName(String exportFileName) {
        searchHelper.setExportFileName(exportFileName);
    }

    public String getExportCharacterEncoding() {
        return searchHelper.getExportCharacterEncoding();
    }

    public void setExportCharacterEncoding(String exportCharacterEncoding) {
        searchHelper.setExportCharacterEncoding(exportCharacterEncoding);
    }

    public String getExportExcludeComponentsCSV() {
        return searchHelper.getExportExcludeComponentsCSV();
    }

    public void setExportExcludeComponentsCSV(String excludeComponentsCSV) {
        searchHelper.setExportExcludeComponentsCSV(excludeComponentsCSV);
    }

    public ITableContentProvider getExportProvider() {
        return searchHelper.getExportProvider();
    }

    public void setExportProvider(ITableContentProvider provider) {
        searchHelper.setExportProvider(provider);
    }

    /*******************************************************************************
     * Lifecycle *
     ******************************************************************************/

    /**
     * Populate this <code>UIComponent</code> and its children with content.
     * <p>
     * A subclass may extend this method to reset its subcomponents which may
     * have been modified since first creation.
     */
    @Override
    public void populateInitialComponents() {
        // Facets are loaded after the superclass builds its initial components; deferred
        // properties are applied last, once all three facets exist.
        super.populateInitialComponents();
        searchHelper.loadHeaderFacet();
        searchHelper.loadFooterFacet();
        searchHelper.loadEmptyFacet();
        searchHelper.applyDeferredProperties();
    }
}
