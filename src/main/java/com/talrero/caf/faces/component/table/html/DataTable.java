package com.talrero.caf.faces.component.table.html;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.component.table.ITableRowStateHolder;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IAddressableTableContentProvider;
import com.talrero.caf.faces.data.IFilterableTableContentProvider;
import com.talrero.caf.faces.data.IReorderableTableContentProvider;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.IUpdateableTableContentProvider;
import com.talrero.caf.faces.data.export.ExportActionHelper;
import com.talrero.caf.faces.data.object.ListTableContentProvider;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.render.util.HTMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlDataTable;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;
import javax.faces.model.DataModel;

/**
 * Table whose rows come from an {@link ITableContentProvider}: the value of
 * the table is a content provider, or a list or array that is wrapped in a
 * {@link ListTableContentProvider}. The provider is created on first use and
 * kept for the request; a row index asked for before that
 * ({@link #setLazyRowIndex(int)}) is applied when it is created.
 *
 * Columns that implement {@link IExtendedColumn} give the sort (ordinal,
 * ascending and sort expression), which is handed to a sortable provider
 * before the table renders. Descendants that implement
 * {@link ITableRowStateHolder} keep their state per row.
 */
public class DataTable extends HtmlDataTable implements IExtendedTable, IDynamicComponent
{
	private static final long serialVersionUID = -2306442716513520418L;

	/** Component and renderer type of the table. */
	public static final String TYPE = "com.talrero.caf.faces.DataTable";

	protected enum PropertyKeys
	{
		filter
	}

	/** Content provider of the current request; built from the value on first use. */
	protected transient ITableContentProvider content;

	/** Row index to apply when the content provider is built; -2 when none is pending. */
	protected transient int lazyRowIndex = -2;

	private transient String[] rowsToCreate;
	private transient RowMovement[] rowsToMove;
	private transient String[] rowsToDelete;
	private transient String[] rowsToUpdate;

	/** Row ids given to rows created on the client, mapped to the ids the provider gave them. */
	private transient Map<String, String> createdRowIds;

	/** Per-row state of the ITableRowStateHolder descendants, by client id. */
	private transient Map<String, Object> rowStates;

	/** State of the ITableRowStateHolder descendants outside any row. */
	private transient Map<ITableRowStateHolder, Object> initialRowStates;

	private transient DataModel<Object> dataModel;

	public DataTable()
	{
		// The renderer type is the same string as the component type.
		setRendererType(TYPE);
	}

	//======================================================================
	//== Content provider
	//======================================================================

	/**
	 * {@inheritDoc}
	 */
	public ITableContentProvider getContentProvider()
	{
		return getContentProvider(true);
	}

	/**
	 * Returns the content provider, creating it from the value of the table
	 * on first use.
	 *
	 * @param applyLazyRowIndex whether a pending lazy row index is made the
	 * current row index once the provider is created.
	 * @return the content provider
	 */
	protected ITableContentProvider getContentProvider( final boolean applyLazyRowIndex )
	{
		if ( content != null )
		{
			return content;
		}
		Object current = getValue();
		if ( current instanceof ITableContentProvider )
		{
			content = (ITableContentProvider) current;
		}
		else if ( current instanceof List )
		{
			content = new ListTableContentProvider( (List<?>) current );
		}
		else if ( current instanceof Collection || ( current != null && current.getClass().isArray() ) )
		{
			// The elements are copied into a new ArrayList. Changes the provider makes to it do
			// not reach the original collection or array.
			content = new ListTableContentProvider( new ArrayList<Object>( ListTools.objectToList( current ) ) );
		}
		else
		{
			// A null or unsupported value gives an empty provider, not an error.
			content = new ListTableContentProvider();
		}
		if ( getVar() != null )
		{
			content.setRowVariable( getVar() );
		}
		// -2 marks "nothing pending", because -1 is itself a valid row index meaning no row.
		if ( applyLazyRowIndex && lazyRowIndex != -2 )
		{
			setRowIndex( lazyRowIndex );
		}
		// The pending index is cleared even when it was not applied, so it never reaches a later
		// provider.
		lazyRowIndex = -2;
		return content;
	}

	/**
	 * Sets the row index now when the content provider exists, or when it is
	 * next built otherwise, so the value is not evaluated only to reset the row.
	 *
	 * @param rowIndex the row index
	 */
	public void setLazyRowIndex( int rowIndex )
	{
		if ( content != null )
		{
			setRowIndex( rowIndex );
		}
		else
		{
			lazyRowIndex = rowIndex;
		}
	}

	/**
	 * Drops the cached content provider, so the next access reads the value again.
	 */
	protected void clearContent()
	{
		content = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValue( Object value )
	{
		clearContent();
		super.setValue( value );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setValueExpression( String name, ValueExpression binding )
	{
		// Only a new "value" binding changes the rows, so other bindings keep the cached provider.
		if ( "value".equals( name ) )
		{
			clearContent();
		}
		super.setValueExpression( name, binding );
	}

	/**
	 * The data model of the table is a view of its content provider.
	 */
	@Override
	protected DataModel getDataModel()
	{
		if ( dataModel == null )
		{
			dataModel = new ContentProviderDataModel();
		}
		return dataModel;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * On a row, the client id ends in "__row" followed by the encoded row id
	 * ({@link #getRowId()}) instead of the row index: the form the renderers
	 * and <code>ComponentUtils.findComponent</code> read back. Past the last
	 * row it is the table's own id.
	 */
	@Override
	public String getClientId( FacesContext context )
	{
		String clientId = super.getClientId( context );
		int rowIndex = getRowIndex();
		if ( rowIndex < 0 )
		{
			return clientId;
		}
		// super ends the id in the separator and the row index
		String prefix = clientId.substring( 0, clientId.length() - String.valueOf( rowIndex ).length() );
		if ( !isRowAvailable() )
		{
			return prefix.substring( 0, prefix.length() - 1 );
		}
		return prefix + "__row" + HTMLUtils.encodeClientId( getRowId() );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRowIndex( int rowIndex )
	{
		// The holders' client ids contain the row id. So state is saved under the old row before
		// the index changes, and restored under the new row after it.
		saveRowStates();
		super.setRowIndex( rowIndex );
		restoreRowStates();
	}

	//======================================================================
	//== Lifecycle
	//======================================================================

	/**
	 * {@inheritDoc}
	 */
	public void populateInitialComponents()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void encodeBegin( FacesContext context ) throws IOException
	{
		// The provider is dropped so that rendering re-reads the value as it stands after this
		// request's updates. The sort and filter then go to that fresh provider.
		clearContent();
		prepareForEncode( context );
		super.encodeBegin( context );
	}

	/**
	 * Hands the sort of the columns and the filter to the content provider
	 * before the table renders.
	 *
	 * @param context the faces context
	 */
	protected void prepareForEncode( FacesContext context )
	{
		// Passing false means a lazy row index still pending is discarded, not applied, before
		// rendering.
		ITableContentProvider provider = getContentProvider( false );
		if ( provider instanceof ISortableTableContentProvider )
		{
			ISortInfo sort = getSortInfo( true );
			// An empty sort is not handed over, so the provider keeps whatever sort it already
			// has.
			if ( sort.size() > 0 )
			{
				( (ISortableTableContentProvider) provider ).setSort( sort );
			}
		}
		String filter = getFilter();
		if ( filter != null && provider instanceof IFilterableTableContentProvider
				&& ( (IFilterableTableContentProvider) provider ).isFilterable() )
		{
			( (IFilterableTableContentProvider) provider ).setFilter( filter );
		}
	}

	/**
	 * Applies the rows created, moved and deleted on the client to the content
	 * provider, then updates the model from the rows.
	 */
	@Override
	public void processUpdates( FacesContext context )
	{
		// An unrendered table leaves submitted row changes unapplied.
		if ( isRendered() )
		{
			applyRowChanges();
		}
		super.processUpdates( context );
	}

	/**
	 * Runs an export when an {@link ExportActionEvent} reaches the table.
	 */
	@Override
	public void broadcast( FacesEvent event ) throws AbortProcessingException
	{
		// The export is handled here, and super.broadcast is not called, so the table's own
		// listeners never see this event.
		if ( event instanceof ExportActionEvent )
		{
			ExportActionEvent export = (ExportActionEvent) event;
			ExportActionHelper.exportControl( getFacesContext(), this, this, export.getType(),
					export.getCharacterEncoding(), export.getFileName(), export.getForceDownload() );
			return;
		}
		super.broadcast( event );
	}

	/**
	 * Order matters. Rows are created first, so that moves and deletes naming a client-side id can
	 * be mapped through createdRowIds to the provider's id. The pending arrays are cleared, and
	 * the row index restored, even when the provider throws.
	 */
	private void applyRowChanges()
	{
		ITableContentProvider provider = getContentProvider();
		int saved = getRowIndex();
		try
		{
			if ( provider instanceof IUpdateableTableContentProvider && rowsToCreate != null )
			{
				IUpdateableTableContentProvider updateable = (IUpdateableTableContentProvider) provider;
				for ( String id : rowsToCreate )
				{
					updateable.createRow();
					// The client's id is mapped to the id the provider reports right after
					// createRow.
					getCreatedRowIds().put( id, updateable.getRowId() );
				}
			}
			if ( provider instanceof IReorderableTableContentProvider && rowsToMove != null
					&& ( (IReorderableTableContentProvider) provider ).isReorderable() )
			{
				for ( RowMovement movement : rowsToMove )
				{
					setRowById( toCreatedRowId( movement.id ) );
					// Ids that match no row are skipped, not reported.
					if ( isRowAvailable() )
					{
						( (IReorderableTableContentProvider) provider ).moveTo( movement.index );
					}
				}
			}
			if ( provider instanceof IUpdateableTableContentProvider && rowsToDelete != null )
			{
				for ( String id : rowsToDelete )
				{
					setRowById( toCreatedRowId( id ) );
					if ( isRowAvailable() )
					{
						( (IUpdateableTableContentProvider) provider ).deleteRow();
					}
				}
			}
		}
		catch ( ContentProviderException e )
		{
			throw new FacesException( e );
		}
		finally
		{
			rowsToCreate = null;
			rowsToMove = null;
			rowsToDelete = null;
			setRowIndex( saved );
		}
	}

	//======================================================================
	//== Per-row state of ITableRowStateHolder descendants
	//======================================================================

	private void saveRowStates()
	{
		List<ITableRowStateHolder> holders = getRowStateHolders();
		if ( holders.isEmpty() )
		{
			return;
		}
		FacesContext context = getFacesContext();
		if ( rowStates == null )
		{
			rowStates = new HashMap<String, Object>();
			initialRowStates = new IdentityHashMap<ITableRowStateHolder, Object>();
		}
		// Client ids outside a row carry no row id, so that state is keyed by holder identity
		// instead.
		boolean outsideRow = super.getRowIndex() < 0;
		for ( ITableRowStateHolder holder : holders )
		{
			Object state = holder.getTableRowState();
			if ( outsideRow )
			{
				initialRowStates.put( holder, state );
			}
			else
			{
				rowStates.put( ( (UIComponent) holder ).getClientId( context ), state );
			}
		}
	}

	private void restoreRowStates()
	{
		if ( rowStates == null )
		{
			return;
		}
		FacesContext context = getFacesContext();
		boolean outsideRow = super.getRowIndex() < 0;
		for ( ITableRowStateHolder holder : getRowStateHolders() )
		{
			// Outside a row, and for rows never saved, the holder falls back to the state it had
			// outside any row. A holder with no state at all is left untouched.
			Object state = outsideRow ? null : rowStates.get( ( (UIComponent) holder ).getClientId( context ) );
			if ( state == null )
			{
				state = initialRowStates.get( holder );
			}
			if ( state != null )
			{
				holder.setTableRowState( state );
			}
		}
	}

	private List<ITableRowStateHolder> getRowStateHolders()
	{
		List<ITableRowStateHolder> holders = new ArrayList<ITableRowStateHolder>();
		if ( getChildCount() > 0 )
		{
			for ( UIComponent child : getChildren() )
			{
				collectRowStateHolders( child, holders );
			}
		}
		return holders;
	}

	private static void collectRowStateHolders( UIComponent component, List<ITableRowStateHolder> holders )
	{
		if ( component instanceof ITableRowStateHolder )
		{
			holders.add( (ITableRowStateHolder) component );
		}
		if ( component.getFacetCount() > 0 )
		{
			for ( UIComponent facet : component.getFacets().values() )
			{
				collectRowStateHolders( facet, holders );
			}
		}
		if ( component.getChildCount() > 0 )
		{
			for ( UIComponent child : component.getChildren() )
			{
				collectRowStateHolders( child, holders );
			}
		}
	}

	//======================================================================
	//== IExtendedTable
	//======================================================================

	/**
	 * Returns the sort given by the ordinals of the extended columns.
	 *
	 * @param forSubmittedValues when false the keys are the column ids (a
	 * column without an id gives its index among the children), as they are
	 * submitted back by pagers and sort links; when true the keys are the sort
	 * values of the columns (their sort expressions), as the content provider
	 * sorts by them.
	 */
	public ISortInfo getSortInfo( boolean forSubmittedValues )
	{
		// Columns are ordered by ordinal, and ordinal 0 or less leaves a column unsorted. Example:
		// ordinals 2 and 1 sort first by the column with 1. Two columns with the same ordinal keep
		// only the later one.
		TreeMap<Integer, UIComponent> ordered = new TreeMap<Integer, UIComponent>();
		List<UIComponent> children = getChildren();
		for ( UIComponent child : children )
		{
			if ( child instanceof IExtendedColumn && ( (IExtendedColumn) child ).getOrdinal() > 0 )
			{
				ordered.put( ( (IExtendedColumn) child ).getOrdinal(), child );
			}
		}
		SortInfo sort = new SortInfo();
		for ( UIComponent column : ordered.values() )
		{
			IExtendedColumn extended = (IExtendedColumn) column;
			Object key;
			if ( forSubmittedValues )
			{
				key = extended.getSort();
			}
			else
			{
				key = column.getId();
				if ( key == null )
				{
					// The index counts every child, not only extended columns.
					key = String.valueOf( children.indexOf( column ) );
				}
			}
			// A column whose key is null, such as one without a sort expression, is left out of
			// the sort.
			if ( key != null )
			{
				sort.add( key, extended.isAscending() );
			}
		}
		return sort;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRowId()
	{
		ITableContentProvider provider = getContentProvider();
		if ( provider instanceof IAddressableTableContentProvider
				&& ( (IAddressableTableContentProvider) provider ).isAddressable() )
		{
			return ( (IAddressableTableContentProvider) provider ).getRowId();
		}
		// Without an addressable provider the row id is the row index as text, which setRowById
		// parses back.
		return String.valueOf( getRowIndex() );
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRowById( String rowId )
	{
		ITableContentProvider provider = getContentProvider();
		if ( provider instanceof IAddressableTableContentProvider
				&& ( (IAddressableTableContentProvider) provider ).isAddressable() )
		{
			( (IAddressableTableContentProvider) provider ).setRowById( rowId );
			// The table takes the provider's index, so its row state and client ids follow the row
			// the provider found.
			setRowIndex( provider.getRowIndex() );
			return;
		}
		int index;
		try
		{
			index = Integer.parseInt( rowId );
		}
		catch ( NumberFormatException e )
		{
			// A row id that is not a number selects no row.
			index = -1;
		}
		setRowIndex( index );
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getCanTemplateRow()
	{
		ITableContentProvider provider = getContentProvider();
		return provider instanceof IUpdateableTableContentProvider
				&& ( (IUpdateableTableContentProvider) provider ).getCanTemplateRow();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTemplateRow()
	{
		ITableContentProvider provider = getContentProvider();
		return provider instanceof IUpdateableTableContentProvider
				&& ( (IUpdateableTableContentProvider) provider ).isTemplateRow();
	}

	/**
	 * Makes the template row of the provider the current row, and exposes it
	 * under the row variable.
	 */
	public void setTemplateRow()
	{
		ITableContentProvider provider = getContentProvider();
		if ( provider instanceof IUpdateableTableContentProvider )
		{
			( (IUpdateableTableContentProvider) provider ).setTemplateRow();
			if ( getVar() != null )
			{
				// The template row is not reached through setRowIndex, so the row variable is set
				// here directly.
				getFacesContext().getExternalContext().getRequestMap().put( getVar(), provider.getCurrentRow() );
			}
		}
	}

	public String[] getRowsToCreate()
	{
		return rowsToCreate;
	}

	public void setRowsToCreate( String[] rowsToCreate )
	{
		this.rowsToCreate = rowsToCreate;
	}

	public RowMovement[] getRowsToMove()
	{
		return rowsToMove;
	}

	public void setRowsToMove( RowMovement[] rowsToMove )
	{
		this.rowsToMove = rowsToMove;
	}

	public String[] getRowsToDelete()
	{
		return rowsToDelete;
	}

	public void setRowsToDelete( String[] rowsToDelete )
	{
		this.rowsToDelete = rowsToDelete;
	}

	public String[] getRowsToUpdate()
	{
		return rowsToUpdate;
	}

	public void setRowsToUpdate( String[] rowsToUpdate )
	{
		this.rowsToUpdate = rowsToUpdate;
	}

	/**
	 * Replaces the ids of rows created on the client with the ids the content
	 * provider gave them.
	 */
	public Collection<String> convertOriginalToCreatedRowIds( final Collection<String> rowIds )
	{
		// With nothing to map, the same collection instance is returned.
		if ( rowIds == null || createdRowIds == null || createdRowIds.isEmpty() )
		{
			return rowIds;
		}
		List<String> result = new ArrayList<String>( rowIds.size() );
		for ( String id : rowIds )
		{
			result.add( toCreatedRowId( id ) );
		}
		return result;
	}

	/**
	 * Replaces the ids the content provider gave created rows with the ids
	 * they had on the client.
	 */
	public Collection<String> convertCreatedToOriginalRowIds( final Collection<String> rowIds )
	{
		if ( rowIds == null || createdRowIds == null || createdRowIds.isEmpty() )
		{
			return rowIds;
		}
		// Built on every call. If two client ids map to the same provider id, which one is
		// returned is not defined.
		Map<String, String> originals = new HashMap<String, String>();
		for ( Map.Entry<String, String> entry : createdRowIds.entrySet() )
		{
			originals.put( entry.getValue(), entry.getKey() );
		}
		List<String> result = new ArrayList<String>( rowIds.size() );
		for ( String id : rowIds )
		{
			String original = originals.get( id );
			result.add( original != null ? original : id );
		}
		return result;
	}

	private String toCreatedRowId( String id )
	{
		String created = ( createdRowIds != null ) ? createdRowIds.get( id ) : null;
		return ( created != null ) ? created : id;
	}

	private Map<String, String> getCreatedRowIds()
	{
		if ( createdRowIds == null )
		{
			createdRowIds = new HashMap<String, String>();
		}
		return createdRowIds;
	}

	public String getFilter()
	{
		return (String) getStateHelper().eval( PropertyKeys.filter, null );
	}

	public void setFilter( String filter )
	{
		getStateHelper().put( PropertyKeys.filter, filter );
	}

	/**
	 * Drops the cached provider and the per-row state, so rows are read again.
	 */
	public void resetRowCaches()
	{
		clearContent();
		// The per-row state is dropped with the provider, because the same client ids may now name
		// different rows.
		rowStates = null;
		initialRowStates = null;
	}

	/**
	 * The data model view of the content provider.
	 */
	private class ContentProviderDataModel extends DataModel<Object>
	{
		@Override
		public boolean isRowAvailable()
		{
			return getContentProvider( false ).isRowAvailable();
		}

		@Override
		public int getRowCount()
		{
			return getContentProvider( false ).getRowCount();
		}

		@Override
		public Object getRowData()
		{
			ITableContentProvider provider = getContentProvider( false );
			return provider.isRowAvailable() ? provider.getCurrentRow() : null;
		}

		@Override
		public int getRowIndex()
		{
			return getContentProvider( false ).getRowIndex();
		}

		@Override
		public void setRowIndex( int rowIndex )
		{
			// The model always asks for the provider with false, so building it here never starts
			// a nested setRowIndex. A pending lazy index is then dropped, not applied.
			getContentProvider( false ).setRowIndex( rowIndex );
		}

		@Override
		public Object getWrappedData()
		{
			return getContentProvider( false );
		}

		/**
		 * The data always comes from the table's value, so data set here is ignored.
		 */
		@Override
		public void setWrappedData( Object data )
		{
		}
	}

	/**
	 * Asks the table to export its rows; queued by the table renderer and run
	 * by the table when broadcast.
	 */
	public static class ExportActionEvent extends ActionEvent
	{
		private static final long serialVersionUID = 4634530271018467223L;

		private final String type;
		private final String characterEncoding;
		private final String fileName;
		private final String forceDownload;

		public ExportActionEvent( UIComponent table, String type, String characterEncoding,
				String fileName, String forceDownload )
		{
			super( table );
			this.type = type;
			this.characterEncoding = characterEncoding;
			this.fileName = fileName;
			this.forceDownload = forceDownload;
		}

		public String getType()
		{
			return type;
		}

		public String getCharacterEncoding()
		{
			return characterEncoding;
		}

		public String getFileName()
		{
			return fileName;
		}

		public String getForceDownload()
		{
			return forceDownload;
		}
	}
}
