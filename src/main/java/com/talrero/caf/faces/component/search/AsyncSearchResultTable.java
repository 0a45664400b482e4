package com.talrero.caf.faces.component.search;

import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.table.html.AsyncTable;
import com.talrero.caf.faces.data.ITableContentProvider;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Displays a DataTable with export capabilities.
 * <p>
 * <b>API Note:</b> To use this control, it is highly recommended that the following coding best practices be followed:
 * </p><ul>
 * <li>You must provide a completely qualified tag.  For example:
 * <pre>
 * &lt;wm:dataTable
 *     value="#{model.menuTree}"
 *     querySupplied="true"
 * /&gt;
 * </pre>
 * <li>Command buttons to perform the Find, Reset, and Export
 * action cannot be specified, or moved.</li>
 * <li>If you choose to override the Options header with your own,
 * it is important that you call:
 * <pre>this.populateInitialComponents();</pre></li>
 * </ul>
 */
/**
 * @jsfm.table tag-name="dataTable" body-content="JSP" rendered="false"
 *             extends="com.talrero.caf.faces.component.table.html.AsyncTable"
 */
public class AsyncSearchResultTable extends AsyncTable implements IDynamicComponent {

	/**
	 * Serial version kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The helper holds the search options; its state is saved and restored with this table.
	 */
	protected SearchTableHelper searchHelper;

	/** Constant representing this component's renderer type. */
	public static final String TYPE = "com.talrero.caf.faces.DataTable";

	/**
	 * Creates a new instance of AsyncSearchResultTable
	 */
	public AsyncSearchResultTable() {
		// The helper is built after the base constructor, since it receives this table.
		super();
		this.searchHelper = new SearchTableHelper(this);

		// set the renderer type
		setRendererType(TYPE);
	}

	/**
	 * Encoding preparation is handed fully to the helper; the base version is not called.
	 */
	@Override
	protected void prepareForEncode(FacesContext context) {
		// Everything encode needs must be set up by the helper.
		searchHelper.prepareForEncode(context);
	}

	/**
	 * Gets a value indicating whether or not the export button is available.
	 * 
	 * @return boolean indicating whether or not the export button is available.
	 * @jsfm.attribute description=
	 *                 "Whether or not the export button is available."
	 */
	public boolean isExportButtonAvailable() {
		return searchHelper.isExportButtonAvailable();
	}

	/**
	 * Sets a value indicating whether or not the export button is available.
	 * 
	 * @param exportButtonAvailable
	 *            boolean indicating whether or not the export button is
	 *            available.
	 */
	public void setExportButtonAvailable(boolean exportButtonAvailable) {
		searchHelper.setExportButtonAvailable(exportButtonAvailable);
	}

	/**
	 * Returns the querySupplied method binding. When a DataTable instance is
	 * refreshed, the PreRender phase of its lifecycle will invoke the
	 * action/listener handler which is bound to this attribute. Note: the
	 * javax.faces.event.ActionEvent will have its source attribute set to be
	 * the DataTable instance, such that a MethodBinding can take advantage of
	 * this event attribute in the event that it is supplying the base query for
	 * a table.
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
	 * Sets the querySupplied method binding. When a DataTable instance is
	 * refreshed, the PreRender phase its lifecycle will invoke the
	 * action/listener handler which is associated with this attribute. The
	 * "MethodBinding querySupplied" is the same as "DescriptionField
	 * querySupplied" on the server side, and its purpose is to supply the query
	 * for a table. A querySupplied method binding is enabled by the following
	 * one-line code:
	 * 
	 * <pre>
	 *    table.setQuerySupplied(mb)
	 *                  ;...
	 *                  if (querySupplied(table)) {
	 *                     MethodBinding mbuf = table.getQuerySupplied();
	 *                     mbuf.invoke(table);
	 * }
	 * 
	 * void action (java.lang.Object args) {
	 *    JSFModel mbuf = (JSFModel) args;
	 *    
	 *    Retrieve badges that are passed into Query Object
	 *    Node rootNode = getXML(QUERY ID, 0, 0); 
	 *    ABRowController controller = new ABRowController(queryObject);
	 *    List        records = queryObject.execute(controller);
	 *    mbuf.setData( records );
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
	 * When a DataTable instance is refreshed, the PreRender phase of its
	 * lifecycle will use this value expression to verify if the query supplied
	 * handler is set to a value binding object associated with this
	 * ValueExpression. If it is, then the QuerySupplied ActionListener
	 * is invoked on the bean referenced by the value binding.
	 * Then the process is complete, as is specified in the servers
	 * queryObject and the contract between the table and query object that it
	 * supplies data for. If this handler is not specified, then no query
	 * handler will be invoked.
	 * </p>
	 * <p>
	 * Below a sample uses query bean and ABRowController to prepare the data
	 * for the table:
	 * <p>
	 * <pre>
	 * <code>
	 * // table value is defined as: #{myPage.model.dataProvider}
	 * //	this code retrieves the updated data for the table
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
	 * When a DataTable instance is refreshed, the PreRender phase of its
	 * lifecycle will use this value expression to invoke the querySupplied
	 * handler. The "QuerySuppliedExpression" value expression is the same as
	 * "DescriptionField querySupplied" on the server side, and its purpose is
	 * to supply the query for a table. For JSF 1.2 Models, a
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
	 * Gets a value indicating whether or not to display the options panel.
	 * 
	 * @return boolean indicating whether or not to display the options panel.
	 * @jsfm.attribute description=
	 *                 "Whether or not to display the options panel."
	 */
	public boolean isDisplayOptions() {
		return searchHelper.isDisplayOptions();
	}

	/**
	 * Sets a value indicating whether or not to display the options panel.
	 * 
	 * @param displayOptions
	 *            boolean indicating whether or not to display the options
	 *            panel.
	 */
	public void setDisplayOptions(boolean displayOptions) {
		searchHelper.setDisplayOptions(displayOptions);
	}

	/**
	 * Gets a value indicating whether or not columns can be dragged and dropped.
	 * 
	 * @return boolean indicating whether or not columns can be dragged and
	 *         dropped.
	 * @jsfm.attribute description=
	 *                 "Whether or not columns can be dragged and dropped."
	 */
	public boolean isDragAndDropColumns() {
		return searchHelper.isDragAndDropColumns();
	}

	/**
	 * Sets a value indicating whether or not columns can be dragged and dropped.
	 * 
	 * @param dragAndDropColumns
	 *            boolean indicating whether or not columns can be dragged and
	 *            dropped.
	 */
	public void setDragAndDropColumns(boolean dragAndDropColumns) {
		searchHelper.setDragAndDropColumns(dragAndDropColumns);
	}

	/**
	 * Restores the saved state.
	 * 
	 * @param context
	 *            the faces context
	 * @param state
	 *            the saved state
	 */
	@Override
	public void restoreState(FacesContext context, Object state) {
		// State is a two-element array whose order must match saveState.
		Object[] stateValues = (Object[]) state;
		int i = 0;
		// Base state first, then helper state; swapping breaks restore.
		super.restoreState(context, stateValues[i++]);
		searchHelper.restoreState(context, stateValues[i++]);
	}

	/**
	 * Saves the component's state.
	 * 
	 * @param context
	 *            the faces context
	 * @return the state
	 */
	@Override
	public Object saveState(FacesContext context) {
		// Order here must match restoreState: base state, then helper state.
		return new Object[] { super.saveState(context), searchHelper.saveState(context) };
	}

	/**
	 * Associates a value expression for an attribute.
	 * 
	 * @param name
	 *            the name of the attribute
	 * @param binding
	 *            the expression
	 */
	@Override
	public void setValueExpression(String name, ValueExpression binding) {
		// The helper gets each expression first so it can keep its own copy, then the base stores
		// it as usual.
		searchHelper.setValueExpression(name, binding);
		super.setValueExpression(name, binding);
	}

	/**
	 * Associates a value binding for an attribute.
	 * 
	 * @param name
	 *            the name of the attribute
	 * @param binding
	 *            the expression
	 * @deprecated use setValueExpression
	 */
	@Override
	@Deprecated
	public void setValueBinding(String name, ValueBinding binding) {
		// Same order as setValueExpression: helper first, then base.
		searchHelper.setValueBinding(name, binding);
		super.setValueBinding(name, binding);
	}

	/**
	 * Gets a value indicating whether or not to show the export encoding dialog
	 * for this table.
	 * 
	 * @return boolean
	 */
	public boolean getExportShowEncodingDialog() {
		return searchHelper.getExportShowEncodingDialog();
	}

	/**
	 * Sets the exportShowEncodingDialog for this table.
	 * 
	 * @param showEncodingDialog
	 *            boolean indicating whether or not to show the export encoding
	 *            dialog for this table.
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
