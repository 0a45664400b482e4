/*
 * Manages the header, footer and empty facets of a DataTable, which are built from template views,
 * and the search and export options that configure controls inside those facets. loadFromView
 * builds each facet from an internal XML view and wraps it in a naming container named after the
 * facet, and the load methods attach it while view-modification tracking is off. Setters write
 * straight to the target component when its facet already exists; otherwise they park the value in
 * the deferred map, keyed by an enum constant. applyDeferredProperties replays those entries
 * through the same setters once the facets are loaded. prepareForEncode aligns the export and
 * option controls with the row count and display flag before rendering, and saveState/restoreState
 * carry five settings across requests.
 */
package com.talrero.caf.faces.component.search;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.command.html.AsyncCommandButton;
import com.talrero.caf.faces.component.export.ExportTableButton;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.view.xml.InternalXMLViewLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Abstract because subclasses supply the three template view ids that the load methods pass to
 * loadFromView.
 */
public abstract class BaseSearchControlHelper
{
	/**
	 * The table whose facets and value expressions every method reads or writes; assigned once by
	 * the constructor.
	 */
	DataTable control;
	public static final String FACET_HEADER = "header";
	public static final String FACET_FOOTER = "footer";
	public static final String FACET_EMPTY = "empty";

	/**
	 * Same id that getExportTableButton searches for as a literal, so the two must stay equal.
	 */
	protected static final String CONTROL_ID_SHOW_EXPORT_DIALOG_BUTTON = "exportBtn";
	protected static final String CONTROL_ID_IF_HAS_SEARCH_QUERY = "ifHasSearchQuery";
	protected static final String CONTROL_ID_RESIZE_COLUMNS = "resizeColumns";
	protected static final String CONTROL_ID_REORDER_COLUMNS = "reorderColumns";
	protected static final String CONTROL_ID_OPTIONS_FORM = "tableOptionsForm";
	protected static final String CONTROL_ID_OPTIONS_BUTTON = "searchResultOptionsButton";
	/**
	 * Colon-separated search path, so the dialog and its apply button are found through the
	 * options form naming container inside the header facet.
	 */
	protected static final String CONTROL_ID_OPTIONS_DIALOG = CONTROL_ID_OPTIONS_FORM + ":searchResultOptionsDialog";
	protected static final String CONTROL_ID_OPTIONS_APPLY_BUTTON = CONTROL_ID_OPTIONS_FORM + ":applySearchOptionsButton";
	
	/**
	 * A null field means no explicit value was set; the matching getter then evaluates the
	 * same-named value expression on the table and finally uses its default.
	 */
	protected Boolean fExportButtonAvailable = null;
	protected Boolean fDragAndDropColumns = null;
	protected Boolean fDisplayOptions = null;

	/**
	 * Recreates the map on demand because the field is transient and is null after
	 * deserialization; the getters below test for null instead of creating it.
	 */
	protected Map<Serializable, Object> getDeferredPropertiesMap()
	{
		if (_deferredPropertiesMap == null)
		{
			_deferredPropertiesMap = new HashMap<Serializable, Object>();
		}
		return _deferredPropertiesMap;
	}

	// Properties and expressions set before the target components exist;
	// applied later by applyDeferredProperties()
	protected transient Map<Serializable, Object> _deferredPropertiesMap = new HashMap<Serializable, Object>();

	/**
	 * Also used as keys of the deferred map, so each property holds at most one pending value and
	 * a later setter call replaces an earlier one.
	 */
	enum PropertyKeys
	{
		displayOptions, querySupplied, querySuppliedExpression, dragAndDropColumns, exportButtonAvailable;

		/**
		 * Linear scan instead of valueOf, so an unknown or null name yields null rather than an
		 * exception; callers read null as "not handled here".
		 */
		public static PropertyKeys fromName(String name)
		{
			for (PropertyKeys c : PropertyKeys.values())
			{
				if (c.name().equals(name))
				{
					return c;
				}
			}

			return null;
		}
	}

	/**
	 * Names of properties forwarded to the export button's page bean, or deferred until the header
	 * facet provides that button.
	 */
	enum ExportButtonPropertyKeys
	{
		exportShowEncodingDialog, exportFileName, exportCharacterEncoding, exportExcludeComponentsCSV, exportProvider;

		public static ExportButtonPropertyKeys fromName(String name)
		{
			for (ExportButtonPropertyKeys c : ExportButtonPropertyKeys.values())
			{
				if (c.name().equals(name))
				{
					return c;
				}
			}

			return null;
		}
	}

	public BaseSearchControlHelper(DataTable control)
	{
		this.control = control;
	}

	public abstract String getHeaderTemplate();

	public abstract String getFooterTemplate();

	public abstract String getEmptyTemplate();

	@Deprecated
	public void setValueBinding(String name, ValueBinding binding)
	{
		// Export property names go to the export button or the deferred map; querySupplied goes to
		// setQuerySupplied; any other name is ignored.
		ExportButtonPropertyKeys fromName = ExportButtonPropertyKeys.fromName(name);

		if (fromName != null)
		{
			final ExportTableButton btn = getExportTableButton();
			if (btn != null)
			{
				btn.setValueBinding(name, binding);
			}
			else
			{
				getDeferredPropertiesMap().put(fromName, binding);
			}
		}
		else if (PropertyKeys.querySupplied.equals(PropertyKeys.fromName(name)))
		{
			setQuerySupplied(binding);
		}
	}

	public void setValueExpression(String name, ValueExpression binding)
	{
		ExportButtonPropertyKeys fromName = ExportButtonPropertyKeys.fromName(name);
		if (fromName != null)
		{
			final ExportTableButton btn = getExportTableButton();
			if (btn != null)
			{
				btn.setValueExpression(name, binding);
			}
			else
			{
				getDeferredPropertiesMap().put(fromName, binding);
			}
		}
		else
		{
			// querySupplied and querySuppliedExpression both route to setQuerySuppliedExpression;
			// other names such as displayOptions are ignored here, and isDisplayOptions reads them
			// from the table's own expressions.
			PropertyKeys key = PropertyKeys.fromName(name);
			if (PropertyKeys.querySuppliedExpression.equals(key) || PropertyKeys.querySupplied.equals(key))
			{
				setQuerySuppliedExpression(binding);
			}
		}
	}

	/**
	 * Returns null while the header facet is not loaded, or when exportBtn is missing or is not an
	 * ExportTableButton; the setters treat null as "defer".
	 */
	public ExportTableButton getExportTableButton()
	{
		UIComponent headerFacet = control.getFacet("header");
		if (headerFacet != null)
		{
			UIComponent exportButton = headerFacet.findComponent("exportBtn");
			if (exportButton instanceof ExportTableButton)
			{
				final ExportTableButton exportTableButton = (ExportTableButton) exportButton;
				return exportTableButton;
			}
		}
		return null;
	}

	/*
	 * Load any components from external template as facets and transfer the
	 * packaging name to the naming container so that actions taken on the
	 * components can be traced back to the right component.
	 */
	public void loadHeaderFacet()
	{
		// The guard makes repeat calls no-ops and keeps a header facet that is already present.
		if (control.getFacet(FACET_HEADER) == null)
		{
			UIComponent header = loadFromView(getHeaderTemplate(), FACET_HEADER);

			// Never serialize the loaded buttons and dialogs to the view
			StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try
			{
				// Tracking is off while the facet is attached; the finally block restores the
				// previous flag even if the put throws.
				stateCtx.setTrackViewModifications(false);
				control.getFacets().put(FACET_HEADER, header);
			}
			finally
			{
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
		}
	}
	
	public void loadFooterFacet()
	{
		if (control.getFacet(FACET_FOOTER) == null)
		{
			// Same load-and-attach sequence as the header, applied to the footer template.
			UIComponent footer = loadFromView(getFooterTemplate(), FACET_FOOTER);
			
			// Never serialize the loaded buttons and dialogs to the view
			StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try
			{
				stateCtx.setTrackViewModifications(false);
				control.getFacets().put(FACET_FOOTER, footer);
			}
			finally
			{
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
		}
	}

	public void loadEmptyFacet()
	{
		if (control.getFacet(FACET_EMPTY) == null)
		{
			// Same sequence again for the facet shown when the table has no rows.
			UIComponent empty = loadFromView(getEmptyTemplate(), FACET_EMPTY);
			// Never serialize the loaded buttons and dialogs to the view
			StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
			boolean originalTrackViewModifications = stateCtx.trackViewModifications();
			try
			{
				stateCtx.setTrackViewModifications(false);
				control.getFacets().put(FACET_EMPTY, empty);
			}
			finally
			{
				stateCtx.setTrackViewModifications(originalTrackViewModifications);
			}
		}
	}

	/** Update children components based on data table state. */
	public void prepareForEncode(FacesContext context)
	{
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			// Recomputed on every encode, so both export buttons are disabled at a row count of 0
			// and enabled again once, for example, 5 rows exist.
			exportTableButton.getExportPageBean().getDoExportNowButton().setDisabled(control.getRowCount() == 0);
			exportTableButton.getExportPageBean().getShowExportDialogButton().setDisabled(control.getRowCount() == 0);
		}

		UIComponent headerFacet = control.getFacet("header");
		if (headerFacet != null)
		{
			// Evaluated once and applied to the dialog, its opening button and the form, so all
			// three show or hide together.
			boolean displayOptions = isDisplayOptions();

			UIComponent optionsDialog = headerFacet.findComponent(CONTROL_ID_OPTIONS_DIALOG);
			if (optionsDialog != null)
			{
				optionsDialog.setRendered(displayOptions);

				// Wire ajax refresh of the data table from the dialog apply button
				UIComponent applyButton = optionsDialog.findComponent(CONTROL_ID_OPTIONS_APPLY_BUTTON);
				if (applyButton instanceof AsyncCommandButton)
				{
					// The apply button refreshes the whole table by its absolute id, so applied
					// options re-render the table through the async request.
					String absoluteID = ComponentUtils.createAbsoluteIdReference(control);
					((AsyncCommandButton) applyButton).setRefresh(absoluteID);
				}

			}

			UIComponent optionsButton = headerFacet.findComponent(CONTROL_ID_OPTIONS_BUTTON);
			if (optionsButton != null)
			{
				optionsButton.setRendered(displayOptions);
			}

			UIComponent optionsForm = headerFacet.findComponent(CONTROL_ID_OPTIONS_FORM);
			if (optionsForm != null)
			{
				optionsForm.setRendered(displayOptions);
			}
		}
	}

	public boolean isExportButtonAvailable()
	{
		// Precedence is explicit field, then the table's expression, then true; only Boolean.TRUE
		// counts, so a null or non-Boolean result gives false.
		if (fExportButtonAvailable != null)
			return fExportButtonAvailable;
		
		ValueExpression valueExpression = control.getValueExpression(PropertyKeys.exportButtonAvailable.toString());
		if (valueExpression != null)
		{
			FacesContext context = FacesContext.getCurrentInstance();
			Object value = valueExpression.getValue(context.getELContext());
			return Boolean.TRUE.equals(value);
		}
		return true;
	}

	public void setExportButtonAvailable(boolean exportButtonAvailable)
	{
		// The field is stored even when the button is absent, so isExportButtonAvailable reflects
		// the call at once; the deferred entry applies the rendered flag later.
		fExportButtonAvailable = exportButtonAvailable;
		
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			exportTableButton.setRendered(exportButtonAvailable);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.exportButtonAvailable, exportButtonAvailable);
		}		
	}

	public ValueExpression getQuerySuppliedExpression()
	{
		// A pending deferred expression wins over the table's own expression; the value set on the
		// ifHasSearchQuery component is not read back.
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(PropertyKeys.querySuppliedExpression);
			if (object instanceof ValueExpression)
				return (ValueExpression) object;
		}
		return control.getValueExpression(PropertyKeys.querySuppliedExpression.toString());
	}

	@Deprecated
	public ValueBinding getQuerySupplied()
	{
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(PropertyKeys.querySupplied);
			if (object instanceof ValueBinding)
				return (ValueBinding) object;
		}
		return control.getValueBinding(PropertyKeys.querySupplied.toString());
	}
	
	@Deprecated
	public void setQuerySupplied(ValueBinding querySupplied)
	{

		// The binding targets "value" of ifHasSearchQuery in the empty facet; if the facet exists
		// but that component does not, the value is neither applied nor deferred.
		UIComponent emptyFacet = control.getFacet("empty");
		if (emptyFacet != null)
		{
			UIComponent ifComponent = emptyFacet.findComponent("ifHasSearchQuery");
			if (ifComponent != null)
				ifComponent.setValueBinding("value", querySupplied);
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.querySupplied, querySupplied);
		}
	}

	public void setQuerySuppliedExpression(ValueExpression querySupplied)
	{
		// Same placement rule as setQuerySupplied, for the expression form of the same "value"
		// property.
		UIComponent emptyFacet = control.getFacet(FACET_EMPTY);
		if (emptyFacet != null)
		{
			final UIComponent ifComponent = emptyFacet.findComponent(CONTROL_ID_IF_HAS_SEARCH_QUERY);
			if (ifComponent != null)
			{
				ifComponent.setValueExpression("value", querySupplied);
			}
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.querySuppliedExpression, querySupplied);
		}
	}

	public boolean isDisplayOptions()
	{
		// Same precedence as isExportButtonAvailable, but the default is false.
		if (fDisplayOptions != null)
			return fDisplayOptions;
		
		ValueExpression valueExpression = control.getValueExpression(PropertyKeys.displayOptions.toString());
		if (valueExpression != null)
		{
			final FacesContext context = FacesContext.getCurrentInstance();
			final Object value = valueExpression.getValue(context.getELContext());
			return Boolean.TRUE.equals(value);
		}
		return false;
	}

	public void setDisplayOptions(boolean displayOptions)
	{
		// Only stores the flag; prepareForEncode applies it to the option controls, so nothing is
		// deferred.
		fDisplayOptions = displayOptions;	
	}

	public boolean isDragAndDropColumns()
	{
		if (fDragAndDropColumns != null)
			return fDragAndDropColumns;
		
		final ValueExpression valueExpression = control.getValueExpression(PropertyKeys.dragAndDropColumns.toString());
		if (valueExpression != null)
		{
			FacesContext context = FacesContext.getCurrentInstance();
			Object value = valueExpression.getValue(context.getELContext());
			return Boolean.TRUE.equals(value);
		}
		return false;
	}

	public void setDragAndDropColumns(boolean dragAndDropColumns)
	{
		// One flag drives both the resize and reorder controls in the header facet.
		fDragAndDropColumns = dragAndDropColumns;
		UIComponent headerFacet = control.getFacet(FACET_HEADER);
		if (headerFacet != null)
		{
			UIComponent resizeColumns = headerFacet.findComponent(CONTROL_ID_RESIZE_COLUMNS);
			if (resizeColumns != null)
			{
				resizeColumns.setRendered(dragAndDropColumns);
			}

			UIComponent reorderColumns = headerFacet.findComponent(CONTROL_ID_REORDER_COLUMNS);
			if (reorderColumns != null)
			{
				reorderColumns.setRendered(dragAndDropColumns);
			}
		}
		else
		{
			getDeferredPropertiesMap().put(PropertyKeys.dragAndDropColumns, dragAndDropColumns);
		}
	}

	public UIComponent getExportSettings()
	{
		// Returns the export button itself, or null while the header facet lacks it.
		return getExportTableButton();
	}

	public boolean getExportShowEncodingDialog()
	{
		// A pending Boolean wins; a pending ValueExpression is skipped, and the button's page bean
		// is used, then true when there is no button.
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(ExportButtonPropertyKeys.exportShowEncodingDialog);
			if (object instanceof Boolean)
				return (Boolean) object;
		}
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			return exportTableButton.getExportPageBean().isExportShowEncodingDialog();
		}

		return true;
	}

	public void setExportShowEncodingDialog(boolean showEncodingDialog)
	{
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			exportTableButton.getExportPageBean().setExportShowEncodingDialog(showEncodingDialog);
		}
		else
		{
			getDeferredPropertiesMap().put(ExportButtonPropertyKeys.exportShowEncodingDialog, showEncodingDialog);
		}
	}

	public String getExportFileName()
	{
		// Pending String first, then the page bean, else null; the next two String getters follow
		// the same order.
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(ExportButtonPropertyKeys.exportFileName);
			if (object instanceof String)
				return (String) object;
		}
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			return exportTableButton.getExportPageBean().getExportFileName();
		}

		return null;
	}

	public void setExportFileName(String exportFileName)
	{
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			exportTableButton.getExportPageBean().setExportFileName(exportFileName);
		}
		else
		{
			getDeferredPropertiesMap().put(ExportButtonPropertyKeys.exportFileName, exportFileName);
		}
	}

	public String getExportCharacterEncoding()
	{
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(ExportButtonPropertyKeys.exportCharacterEncoding);
			if (object instanceof String)
				return (String) object;
		}
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			return exportTableButton.getExportPageBean().getExportCharacterEncoding();
		}

		return null;
	}

	public void setExportCharacterEncoding(String exportCharacterEncoding)
	{
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			exportTableButton.getExportPageBean().setExportCharacterEncoding(exportCharacterEncoding);
		}
		else
		{
			getDeferredPropertiesMap().put(ExportButtonPropertyKeys.exportCharacterEncoding, exportCharacterEncoding);
		}
	}

	public String getExportExcludeComponentsCSV()
	{
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(ExportButtonPropertyKeys.exportExcludeComponentsCSV);
			if (object instanceof String)
				return (String) object;
		}
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			return exportTableButton.getExportPageBean().getExportExcludeComponentsCSV();
		}

		return null;
	}

	public void setExportExcludeComponentsCSV(String excludeComponentsCSV)
	{
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			exportTableButton.getExportPageBean().setExportExcludeComponentsCSV(excludeComponentsCSV);
		}
		else
		{
			getDeferredPropertiesMap().put(ExportButtonPropertyKeys.exportExcludeComponentsCSV, excludeComponentsCSV);
		}
	}

	public ITableContentProvider getExportProvider()
	{
		// Only a pending ITableContentProvider wins; a pending expression falls through to the
		// page bean.
		if (_deferredPropertiesMap != null)
		{
			Object object = _deferredPropertiesMap.get(ExportButtonPropertyKeys.exportProvider);
			if (object instanceof ITableContentProvider)
				return (ITableContentProvider) object;
		}
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			return exportTableButton.getExportPageBean().getExportProvider();
		}

		return null;
	}

	public void setExportProvider(ITableContentProvider provider)
	{
		final ExportTableButton exportTableButton = getExportTableButton();
		if (exportTableButton != null)
		{
			exportTableButton.getExportPageBean().setExportProvider(provider);
		}
		else
		{
			getDeferredPropertiesMap().put(ExportButtonPropertyKeys.exportProvider, provider);
		}
	}
	
	public void restoreState(FacesContext context, Object state)
	{
		// Reads slots in the order saveState writes them, so the array size and slot order must
		// change together in both methods.
		Object[] savedState = (Object[]) state;
		
		int index = 0;
		// Each value goes through its setter, landing on the components when facets exist and in
		// the deferred map otherwise; the explicit field now set means the table's expression is
		// no longer consulted.
		setExportButtonAvailable(((Boolean)savedState[index++]).booleanValue());
		setQuerySupplied((ValueBinding)UIComponentBase.restoreAttachedState(context,savedState[index++]));
		// Restored after querySupplied, so when both write the "value" of ifHasSearchQuery the
		// expression is applied last.
		setQuerySuppliedExpression((ValueExpression)UIComponentBase.restoreAttachedState(context,savedState[index++]));
		setDragAndDropColumns(((Boolean)savedState[index++]).booleanValue());
		// setDisplayOptions only sets the field, so this slot needs no facet to exist.
		setDisplayOptions(((Boolean)savedState[index++]).booleanValue());
	}

	public Object saveState(FacesContext context)
	{
		Object[] state = new Object[5];

		int index = 0;
		// Saves the effective value: with no field and no expression on the table this slot holds
		// TRUE.
		state[index++] = isExportButtonAvailable() ? Boolean.TRUE : Boolean.FALSE;
		// saveAttachedState puts the binding into savable form, and restoreAttachedState turns it
		// back into the object restoreState casts.
		state[index++] = UIComponentBase.saveAttachedState(context,getQuerySupplied());
		state[index++] = UIComponentBase.saveAttachedState(context,getQuerySuppliedExpression());
		state[index++] = isDragAndDropColumns() ? Boolean.TRUE : Boolean.FALSE;
		state[index++] = isDisplayOptions() ? Boolean.TRUE : Boolean.FALSE;

		return state;
	}

	protected UIComponent loadFromView(String viewId, String namingContainerId)
	{
		// The container takes the facet name as its id, so client ids of the loaded controls carry
		// that name as a prefix.
		UINamingContainer container = new UINamingContainer();
		container.setId(namingContainerId);

		container.setTransient(false);

		// Disable events while loading internal view as inner
		// component processing should not be treated as owner
		// component processing
		final FacesContext facesContext = FacesContext.getCurrentInstance();
		// Events are off while the internal view is built, so component events raised during
		// creation are not handled as events of the owning table.
		boolean originalProcessingEvents = facesContext.isProcessingEvents();

		// Never serialize the loaded buttons and dialogs to the view
		StateContext stateCtx = StateContext.getStateContext(facesContext);
		// View-modification tracking stays off for the whole load, so components added here are
		// not recorded as changes to the view.
		boolean originalTrackViewModifications = stateCtx.trackViewModifications();
		try
		{
			facesContext.setProcessingEvents(false);
			stateCtx.setTrackViewModifications(false);

			UIViewRoot view = InternalXMLViewLoader.createView(FacesContext.getCurrentInstance(), viewId);
			// Restored right after creation so reparenting runs with the caller's event setting;
			// the finally block restores it again if creation throws.
			facesContext.setProcessingEvents(originalProcessingEvents);

			// Moves the created view's children under the container; the temporary view root is
			// not returned.
			ComponentUtils.reparentChildren(view, container);
		}
		finally
		{
			facesContext.setProcessingEvents(originalProcessingEvents);
			stateCtx.setTrackViewModifications(originalTrackViewModifications);
		}

		return container;
	}

	/**
	 * Call after the load methods; entries whose target component is still missing are put back
	 * into the map by the setters they pass through.
	 */
	public void applyDeferredProperties()
	{
		Map<Serializable, Object> propMap = _deferredPropertiesMap;

		if (propMap != null && !propMap.isEmpty())
		{
			// delete all properties from the map so we don't try to set them
			// again
			Set<Serializable> keySet = new HashSet<Serializable>(propMap.keySet());
			for (Serializable key : keySet)
			{
				if (key instanceof PropertyKeys)
				{
					// Removed before the setter runs, so a setter that defers again stores a fresh
					// entry under the same key.
					Object value = propMap.remove(key);

					// Expressions and bindings are routed through the name-based setters, e.g.
					// querySuppliedExpression reaches setQuerySuppliedExpression.
					if (value instanceof ValueExpression)
					{
						setValueExpression(key.toString(), (ValueExpression) value);
					}
					else if (value instanceof ValueBinding)
					{
						setValueBinding(key.toString(), (ValueBinding) value);
					}
					else
					{
						// Only dragAndDropColumns and exportButtonAvailable are replayed as plain
						// values; other PropertyKeys holding a plain or null value are removed
						// without being set.
						switch ((PropertyKeys) key)
						{
						case dragAndDropColumns:
							setDragAndDropColumns(((Boolean) value).booleanValue());
							break;
						case exportButtonAvailable:
							setExportButtonAvailable(((Boolean) value).booleanValue());
							break;
						}
					}
				}
				else if (key instanceof ExportButtonPropertyKeys)
				{
					Object value = propMap.remove(key);

					if (value instanceof ValueExpression)
					{
						setValueExpression(key.toString(), (ValueExpression) value);
					}
					else if (value instanceof ValueBinding)
					{
						setValueBinding(key.toString(), (ValueBinding) value);
					}
					else
					{
						// Plain values are cast to the type each setter takes; a pending null
						// String reaches its setter as null.
						switch ((ExportButtonPropertyKeys) key)
						{
						case exportCharacterEncoding:
							setExportCharacterEncoding((String) value);
							break;
						case exportExcludeComponentsCSV:
							setExportExcludeComponentsCSV((String) value);
							break;
						case exportFileName:
							setExportFileName((String) value);
							break;
						case exportProvider:
							setExportProvider((ITableContentProvider) value);
							break;
						case exportShowEncodingDialog:
							setExportShowEncodingDialog(((Boolean) value).booleanValue());
							break;
						}
					}
				}
			}
		}
	}

}
