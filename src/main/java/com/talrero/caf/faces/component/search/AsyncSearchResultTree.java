package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.tree.AsyncTree;
import com.talrero.caf.faces.data.ITableContentProvider;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * This component extends the tree by providing default components for an
 * options panel and the refresh functionality.
 */
public class AsyncSearchResultTree extends AsyncTree {

	/**
	 * Serial version kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The helper holds the search options; its state is saved and restored with this tree.
	 */
	protected SearchTreeHelper searchHelper;

	/**
	 * The base constructor runs implicitly before the helper is created with this tree.
	 */
	public AsyncSearchResultTree() {
		this.searchHelper = new SearchTreeHelper(this);
	}

	/**
	 * Encoding preparation is handed fully to the helper; the base version is not called.
	 */
	@Override
	protected void prepareForEncode(FacesContext context) {
		searchHelper.prepareForEncode(context);
	}

	/**
	 * if the export command button is available.
	 * 
	 * @return the boolean indicating if the export command button is available.
	 * @jsfm.attribute description=
	 *                 "Whether or not the export command button is available."
	 */
	public boolean isExportButtonAvailable() {
		return searchHelper.isExportButtonAvailable();
	}

	/**
	 * Sets if the export command button is available.
	 * 
	 * @param exportButtonAvailable
	 *            the boolean indicating if the export command button is
	 *            available.
	 */
	public void setExportButtonAvailable(boolean exportButtonAvailable) {
		searchHelper.setExportButtonAvailable(exportButtonAvailable);
	}

	/**
	 * Returns the querySupplied method binding. When a Tree instance is
	 * refreshed, the PreRender phase of its lifecycle will invoke the
	 * action/listener handler which is bound to this attribute. Note: the
	 * javax.faces.event.ActionEvent will have its source attribute set to be
	 * the Tree instance, such that a MethodBinding can take advantage of
	 * this event attribute in the event that it is supplying the base query for
	 * a tree.
	 * 
	 * @return the querySupplied method binding
	 * @see #setQuerySupplied(ValueBinding)
	 * @deprecated for JSF 1.2 models. For JSF 1.1 models, this version of
	 *             getQuerySupplied is still in use.
	 */

	@Deprecated
	public ValueBinding getQuerySupplied() {
		return searchHelper.getQuerySupplied();
	}

	/**
	 * Sets the querySupplied method binding. When a Tree instance is
	 * refreshed, the PreRender phase its lifecycle will invoke the
	 * action/listener handler which is associated with this attribute. The
	 * "MethodBinding querySupplied" is the same as "DescriptionField
	 * querySupplied" on the server side, and its purpose is to supply the query
	 * for a tree. A querySupplied method binding is enabled by the following
	 * one-line code:
	 * 
	 * <pre>
	 *                   tree.setQuerySupplied (mb);
	 *                   ...
	 *                   if (querySupplied (tree)) {
	 *                   MethodBinding mbuf = tree.getQuerySupplied ();
	 *                   mbuf.invoke (tree);
	 * }
	 * 
	 * void action (java.lang.Object args) {
	 *    JSFModel mbuf = (JSFModel) args;
	 *    
	 *    Retrieve badges that are passed into Query Object
	 *    Node rootNode = getXML(QUERY ID, 0, 0); 
	 *    ABRowController controller = new ABRowController(queryObject);
	 *    List        records  = queryObject.execute(controller);
	 *    mbuf.setData( rootNode );
	 * }
	 * </pre>
	 * 
	 * @param querySupplied
	 *            the querySupplied method binding
	 * @see #getQuerySupplied()
	 * @deprecated for JSF 1.2 models. For JSF 1.1 models, getQuerySupplied is
	 *             still in use.
	 */
	@Deprecated
	public void setQuerySupplied(ValueBinding querySupplied) {
		// Routed through setValueBinding so the helper also records the binding.
		setValueBinding("querySupplied", querySupplied);
	}

	/**
	 * Gets the value expression that is used to create the query supplied
	 * handler.
	 * <p>
	 * When a Tree instance is refreshed, the PreRender phase of its lifecycle
	 * will use this value expression to verify if the query supplied handler is
	 * set to a value binding object associated with this ValueExpression. If it
	 * is, then the QuerySupplied ActionListener is invoked on
	 * the bean referenced by the value binding.
	 * Then the process is complete, as is specified in the servers
	 * queryObject and the contract between the table and query object that it
	 * supplies data for. If this handler is not specified, then no query
	 * handler will be invoked.
	 * </p>
	 * <p>
	 * Below a sample uses query bean and ABRowController to prepare the data
	 * for the tree:
	 * <p>
	 * <pre>
	 * <code>
	 *  // tree value is defined as: #{myPage.model.dataProvider}
	 *	// this code retrieves the updated data for the tree
	 * 
	 *      public void action (java.lang.Object args) {
	 *         JSFModel mbuf = (JSFModel) args;
	 *         
	 *         Retrieve badges that are passed into Query Object
	 *         Node rootNode = getXML(QUERY ID, 0, 0); 
	 *         ABRowController controller = new ABRowController(queryObject);
	 *         List        records = queryObject.execute(controller);
	 *         mbuf.setData( records );
	 *      }
	 *    </code>
	 * </pre>
	 * 
	 * </p>
	 * <p>
	 * The querySupplied method binding is enabled by providing a reference to
	 * an action listener method similar to the code example above.
	 * </p>
	 * 
	 * @return a value expression associated with the querySupplied handler.
	 * @see #setQuerySuppliedExpression(javax.el.ValueExpression) for more
	 *      details
	 */
	public ValueExpression getQuerySuppliedExpression() {
		return searchHelper.getQuerySuppliedExpression();
	}

	/**
	 * Sets the value expression that is used to invoke the querySupplied
	 * handler when the display is refreshed.
	 * <p>
	 * When a Tree instance is refreshed, the PreRender phase of its lifecycle
	 * will use this value expression to invoke the querySupplied handler. The
	 * "QuerySuppliedExpression" value expression is the same as
	 * "DescriptionField querySupplied" on the server side, and its purpose is
	 * to supply the query for a tree. For JSF 1.2 Models, a
	 * querySuppliedExpression is invoked when a component's or provider's data
	 * needs to be refreshed. QuerySupplied is enabled by providing this
	 * handler.
	 * 
	 * @param querySupplied
	 *            Value expression that is associated with a query supplied
	 *            handler method.
	 * 
	 * @see #getQuerySuppliedExpression()
	 */
	public void setQuerySuppliedExpression(ValueExpression querySupplied) {
		// Routed through the override so the helper sees the expression before the base stores it.
		setValueExpression("querySuppliedExpression", querySupplied);
	}

	/**
	 * if the options panel is displayed
	 * 
	 * @return the boolean indicating if the options panel is displayed
	 * @jsfm.attribute description="Whether or not the options panel is displayed or not."
	 */
	public boolean isDisplayOptions() {
		return searchHelper.isDisplayOptions();
	}

	/**
	 * Sets if the options panel is displayed
	 * 
	 * @param displayOptions
	 *            the boolean indicating if the options panel is displayed
	 */
	public void setDisplayOptions(boolean displayOptions) {
		searchHelper.setDisplayOptions(displayOptions);
	}

	/**
	 * if the user is allowed to use drag and drop columns
	 * 
	 * @return the boolean indicating if the user is allowed to use drag and
	 *         drop columns
	 * @jsfm.attribute description="Whether or not the user is allowed to use drag and drop columns or not."
	 */
	public boolean isDragAndDropColumns() {
		return searchHelper.isDragAndDropColumns();
	}

	/**
	 * Sets if the user is allowed to use drag and drop columns
	 * 
	 * @param dragAndDropColumns
	 *            the boolean indicating if the user is allowed to use drag and
	 *            drop columns
	 */
	public void setDragAndDropColumns(boolean dragAndDropColumns) {
		searchHelper.setDragAndDropColumns(dragAndDropColumns);
	}

	@Override
	public void restoreState(FacesContext context, Object state) {
		// State is a two-element array whose order must match saveState.
		Object[] stateValues = (Object[]) state;
		int i = 0;
		super.restoreState(context, stateValues[i++]);
		searchHelper.restoreState(context, stateValues[i++]);
	}

	@Override
	public Object saveState(FacesContext context) {
		// Order here must match restoreState: base state, then helper state.
		return new Object[] { super.saveState(context), searchHelper.saveState(context) };
	}

	@Override
	public void setValueExpression(String name, ValueExpression binding) {
		// The helper gets each expression first, then the base stores it as usual.
		searchHelper.setValueExpression(name, binding);
		super.setValueExpression(name, binding);
	}

	@Override
	@Deprecated
	public void setValueBinding(String name, ValueBinding binding) {
		// Same order as setValueExpression: helper first, then base.
		searchHelper.setValueBinding(name, binding);
		super.setValueBinding(name, binding);
	}

	/**
	 * Gets a value indicating whether or not to show the export encoding dialog
	 * for this tree.
	 * 
	 * @return boolean
	 */
	public boolean getExportShowEncodingDialog() {
		return searchHelper.getExportShowEncodingDialog();
	}

	/**
	 * Sets the exportShowEncodingDialog for this tree.
	 * 
	 * @param showEncodingDialog
	 *            boolean indicating whether or not to show the export encoding
	 *            dialog for this tree.
	 */
	public void setExportShowEncodingDialog(boolean showEncodingDialog) {
		searchHelper.setExportShowEncodingDialog(showEncodingDialog);
	}

	/**
	 * Gets the file name to use for the export file.
	 * 
	 * @return the file name to use for the export file.
	 */
	public String getExportFileName() {
		return searchHelper.getExportFileName();
	}

	/**
	 * Sets the file name to use for the export file.
	 * 
	 * @param exportFileName
	 *            the file name to use for the export file.
	 */
	public void setExportFileName(String exportFileName) {
		searchHelper.setExportFileName(exportFileName);
	}

	/**
	 * Gets the character encoding to use for the export file.
	 * 
	 * @return the character encoding to use for the export file.
	 */
	public String getExportCharacterEncoding() {
		return searchHelper.getExportCharacterEncoding();
	}

	/**
	 * Sets the character encoding to use for the export file.
	 * 
	 * @param exportCharacterEncoding
	 *            the character encoding to use for the export file.
	 */
	public void setExportCharacterEncoding(String exportCharacterEncoding) {
		searchHelper.setExportCharacterEncoding(exportCharacterEncoding);
	}

	/**
	 * Gets the export exclude components comma separated values.
	 * 
	 * @return the export exclude components comma separated values.
	 */
	public String getExportExcludeComponentsCSV() {
		return searchHelper.getExportExcludeComponentsCSV();
	}

	/**
	 * Sets the export exclude components comma separated values.
	 * 
	 * @param excludeComponentsCSV
	 *            the new export exclude components comma separated values.
	 */
	public void setExportExcludeComponentsCSV(String excludeComponentsCSV) {
		searchHelper.setExportExcludeComponentsCSV(excludeComponentsCSV);
	}

	/**
	 * Gets a reference to the content provider to use for the export.
	 * 
	 * @return this component's export provider reference
	 */
	public ITableContentProvider getExportProvider() {
		return searchHelper.getExportProvider();
	}

	/**
	 * Sets the reference to the content provider to use for the export.
	 * 
	 * @param exportProvider
	 *            this component's export provider reference
	 */
	public void setExportProvider(ITableContentProvider exportProvider) {
		searchHelper.setExportProvider(exportProvider);
	}

	@Override
	public void populateInitialComponents() {
		// Base components must exist before the helper loads its facets.
		super.populateInitialComponents();
        searchHelper.loadHeaderFacet();
        searchHelper.loadFooterFacet();
        searchHelper.loadEmptyFacet();
        // Deferred properties are applied last, after all facets are loaded.
        searchHelper.applyDeferredProperties();
	}
}
