package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.table.html.DataTable;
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
public class SearchResultTable extends DataTable {
    private static final long serialVersionUID = 1L;

    /**
     * Properties
     */
    protected SearchTableHelper searchHelper = new SearchTableHelper(this);

    /**
     * Set the visual elements before encoding
     */
    @Override
    protected void prepareForEncode(FacesContext context) {
        // Encoding preparation is handed entirely to the helper; the superclass version is not
        // called.
        searchHelper.prepareForEncode(context);
    }

    public boolean isExportButtonAvailable() {
        return searchHelper.isExportButtonAvailable();
    }

    public void setExportButtonAvailable(boolean exportButtonAvailable) {
        searchHelper.setExportButtonAvailable(exportButtonAvailable);
    }

    /**
     * Alias for <code>getValuBinding("querySupplied")</code>.
     * 
     * @return the data binding
     */
    @Deprecated
    public ValueBinding getQuerySupplied() {
        // Read from the helper, while the setter stores the binding through setValueBinding.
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
        // Routed through setValueBinding so the helper is told about the binding, not only the
        // superclass.
        setValueBinding("querySupplied", querySupplied);
    }

    /**
     * Alias for <code>getValuBinding("querySuppliedExpression")</code>.
     * 
     * @return the data binding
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
        // Routed through setValueExpression so the helper is told about the expression as well.
        setValueExpression("querySuppliedExpression", querySupplied);
    }

    public boolean isDisplayOptions() {
        return searchHelper.isDisplayOptions();
    }

    public void setDisplayOptions(boolean displayOptions) {
        searchHelper.setDisplayOptions(displayOptions);
    }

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
        // The state must be the two-element array built by saveState: the superclass state first,
        // then the helper's; reordering either method alone breaks restore.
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
        // Element order here is the contract restoreState reads back; keep the superclass state at
        // index 0 and the helper state at index 1.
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
        // The helper sees the expression before the superclass stores it, so it can react to the
        // properties it tracks; the binding is still recorded on the component as usual.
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
        // Same order as setValueExpression: the helper is told first, then the superclass records
        // the binding.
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
        // Facets load only after the superclass has built its initial components, and deferred
        // properties are applied last, once the header, footer and empty facets exist.
        super.populateInitialComponents();
        searchHelper.loadHeaderFacet();
        searchHelper.loadFooterFacet();
        searchHelper.loadEmptyFacet();
        searchHelper.applyDeferredProperties();
    }

}
