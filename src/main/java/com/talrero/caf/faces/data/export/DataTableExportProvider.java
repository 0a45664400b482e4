package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.bean.search.TextOnlyResponseWriter;
import com.talrero.caf.faces.component.table.HiddenColumn;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.util.HTMLUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Adapts a data table to a content provider
 * 
 * This content provider obtains data rows from the table without modification but provides a text
 * rendered value for each column
 */
public class DataTableExportProvider implements ITableContentProvider {
	/**
	 * Matches generated dummy column IDs
	 */
	protected static final Pattern RE_IS_DUMMY_ID = Pattern.compile("^zID|^zzz");

	/**
	 * Matches the word 'column' case insensitively.
	 */
	protected static final Pattern RE_STRIP_COLUMN_FROM_ID = Pattern.compile("column",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Table to adapt
	 */
	protected UIData m_table;

	/**
	 * All the keys used to access properties of this content provider
	 */
	protected Object[] m_propertyKeys;

	/**
	 * Key mapping to column definitions This map uses the same keys as those found in
	 * m_columnLabelMap.
	 */
	protected Map<String, UIColumn> m_columnMap;

	/**
	 * Key mapping to column labels This map uses the same keys as those found in m_columnMap.
	 */
	protected Map<String, String> m_columnLabelMap;

	/**
	 * Text only response writer used to generate column labels
	 */
	protected ResponseWriter m_responseBuffer;

	/**
	 * Extra response writer used to generate HTML markup
	 */
	protected ResponseWriter m_htmlResponseBuffer;

	/**
	 * String writer used as a backing buffer for htmlResponseBuffer <p>We need to hold on to the
	 * string writer directly in order to reset it, a writer cannot be reset.</p>
	 */
	protected StringWriter m_htmlResponseBufferBackingWriter;

	/**
	 * Initialize a new DataTableExportProvider instance
	 */
	public DataTableExportProvider() {
	}

	/**
	 * Initialize a new DataTableExportProvider instance
	 * 
	 * @param table
	 *            The table to adapt.
	 */
	public DataTableExportProvider(UIData table) {
		setTable(table);
	}

	/**
	 * @see IContentProvider#getPropertyKeys()
	 */
	public Object[] getPropertyKeys() {
		// Keys, column map and label map are built together and cached until refresh();
		// getColumnMap() and getColumnLabelMap() rely on this call to fill them.
		if (m_propertyKeys == null) {
			UIData table = getTable();

			if (table != null) {
				List<String> keys = new ArrayList<String>(table.getChildCount());

				m_columnMap = new HashMap<String, UIColumn>(table.getChildCount());
				m_columnLabelMap = new HashMap<String, String>(table.getChildCount());

				int oldIndex = table.getRowIndex();
				// Headers are rendered with no current row so row-dependent expressions do not
				// resolve against a data row; the old index is restored afterwards.
				table.setRowIndex(-1);

				for (Iterator<UIComponent> i = table.getChildren().iterator(); i.hasNext(); ) {
					Object child = i.next();

					if (child instanceof UIColumn) {
						UIColumn column = (UIColumn) child;
						IExtendedColumn extColumn = (column instanceof IExtendedColumn) ? (IExtendedColumn) column
								: null;

						// skip non-rendered columns, and columns with explicitly set hidden or
						// exportable properties
						if (!column.isRendered()
								|| (extColumn != null
								&& (!(extColumn instanceof HiddenColumn || !extColumn.isHidden())
								|| !extColumn.isExportable())))
							continue;

						// clear dummy IDs and strip 'column' from the others
						String id = column.getId();

						if (!ConvertUtils.isEmpty(id)) {
							// Ids starting with "zID" or "zzz" count as empty; others lose their
							// first "column", case-insensitively, so "nameColumn" becomes "name".
							if (RE_IS_DUMMY_ID.matcher(id).find())
								id = "";
							else
								id = RE_STRIP_COLUMN_FROM_ID.matcher(id).replaceFirst("");
						}

						String label = null;

						if (extColumn != null)
							label = extColumn.getLabel();

						if (ConvertUtils.isEmpty(label)) {
							UIComponent header = column.getHeader();

							if (header != null)
								label = render(header);
						}

						boolean idEmpty = ConvertUtils.isEmpty(id);
						boolean labelEmpty = ConvertUtils.isEmpty(label);

						// With neither id nor label, the position among kept columns is used for
						// both, e.g. "2" for the third one; otherwise each falls back to the
						// other.
						if (idEmpty && labelEmpty)
							id = label = String.valueOf(keys.size());
						else {
							if (idEmpty)
								id = label;
							else if (labelEmpty)
								label = id;
						}

						// A repeated id adds a second key but overwrites the earlier column and
						// label in the maps.
						keys.add(id);
						m_columnMap.put(id, column);
						m_columnLabelMap.put(id, label);
					}
				}

				table.setRowIndex(oldIndex);

				m_propertyKeys = keys.toArray();
			} else
				m_propertyKeys = new Object[0];
		}

		return m_propertyKeys;
	}

	/**
	 * @see IContentProvider#getType(Object)
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		UIColumn column = getColumnMap().get(propertyKey);

		if (column == null)
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		// column values are always rendered to text
		return String.class;
	}

	/**
	 * @see IContentProvider#getValue(Object)
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		UIColumn column = getColumnMap().get(propertyKey);

		if (column == null)
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString()
					: "null");

		// get text rendered column value
		return render(column);
	}

	/**
	 * @see IContentProvider#hasProperty(Object)
	 */
	public boolean hasProperty(Object propertyKey) {
		return getColumnMap().containsKey(propertyKey);
	}

	/**
	 * @see IContentProvider#refresh()
	 */
	public void refresh() throws ContentProviderException {
		m_propertyKeys = null;

		if (m_columnMap != null)
			m_columnMap.clear();

		m_columnMap = null;

		if (m_columnLabelMap != null)
			m_columnLabelMap.clear();

		m_columnLabelMap = null;
	}

	/**
	 * Returns current row of wrapped data iterator.
	 * 
	 * @see IRowBrowsableContentProvider#getCurrentRow()
	 * @return The current row object of the iterator.
	 */
	public Object getCurrentRow() {
		return getTable().getRowData();
	}

	/**
	 * @see IRowBrowsableContentProvider#getRowCount()
	 */
	public int getRowCount() {
		return getTable().getRowCount();
	}

	/**
	 * @see IRowBrowsableContentProvider#getRowIndex()
	 */
	public int getRowIndex() {
		return getTable().getRowIndex();
	}

	/**
	 * @see IRowBrowsableContentProvider#getRowVariable()
	 */
	public String getRowVariable() {
		return getTable().getVar();
	}

	/**
	 * @see IRowBrowsableContentProvider#isRowAvailable()
	 */
	public boolean isRowAvailable() {
		return getTable().isRowAvailable();
	}

	/**
	 * @see IRowBrowsableContentProvider#setRowIndex(int)
	 */
	public void setRowIndex(int rowIndex) {
		getTable().setRowIndex(rowIndex);
	}

	/**
	 * @see IRowBrowsableContentProvider#setRowVariable(String)
	 */
	public void setRowVariable(String var) {
		getTable().setVar(var);
	}

	/**
	 * Renders a component to a string
	 * 
	 * @param component
	 *            The component to render.
	 * @return A string representation of the rendered component.
	 */
	protected String render(UIComponent component) {
		// A component without a parent renders as an empty string instead of being rendered.
		if (component.getParent() == null)
			return "";

		FacesContext context = FacesContext.getCurrentInstance();

		try {
			ComponentUtils.renderComponent(context, component, getResponseBuffer());
		} catch (IOException e) {
			throw new FacesException(e);
		}

		return clearResponseBuffer();
	}

	/**
	 * Gets the response writer used to render component to
	 * 
	 * @return A response writer that filters out xml markup.
	 */
	protected ResponseWriter getResponseBuffer() {
		if (m_responseBuffer == null)
			m_responseBuffer = new TextOnlyResponseWriter();

		return m_responseBuffer;
	}

	/**
	 * Clears the contents of the response buffer and returns text.
	 * 
	 * This method will clear the contents of the TextOnlyResponseWriter thus preparing it for
	 * another round of output.
	 * 
	 * @see TextOnlyResponseWriter#clear()
	 * @return The string content that was cleared by this operation.
	 */
	protected String clearResponseBuffer() {
		String s = "";

		if (m_responseBuffer instanceof TextOnlyResponseWriter) {
			s = ((TextOnlyResponseWriter) m_responseBuffer).getText();
			((TextOnlyResponseWriter) m_responseBuffer).clear();
		}

		return s;
	}

	/**
	 * Renders a component to HTML
	 * 
	 * @param component
	 *            The component to render.
	 * @return An HTML string representation of the rendered component.
	 */
	protected String renderAsHTML(UIComponent component) {
		if (component.getParent() == null)
			return "";

		FacesContext context = FacesContext.getCurrentInstance();

		try {
			ComponentUtils.renderComponent(context, component, getHTMLResponseBuffer());
		} catch (IOException e) {
			throw new FacesException(e);
		}

		return clearHTMLResponseBuffer();
	}

	/**
	 * Gets the response writer used to render HTML component to
	 * 
	 * @return A response writer that generates HTML markup.
	 */
	protected ResponseWriter getHTMLResponseBuffer() {
		// The backing StringWriter is kept because a ResponseWriter cannot be reset; clearing its
		// buffer readies the writer for the next render.
		if (m_htmlResponseBuffer == null) {
			m_htmlResponseBufferBackingWriter = new StringWriter();
			m_htmlResponseBuffer = HTMLUtils.createHTMLResponseWriter(FacesContext
					.getCurrentInstance(), m_htmlResponseBufferBackingWriter);
		}

		return m_htmlResponseBuffer;
	}

	/**
	 * Clears the contents of the HTML response buffer and returns HTML.
	 * 
	 * This method will clear the contents of the backing string writer thus preparing it for
	 * another round of output.
	 * 
	 * @return The string content that was cleared by this operation.
	 */
	protected String clearHTMLResponseBuffer() {
		String s = "";

		if (m_htmlResponseBufferBackingWriter != null) {
			s = m_htmlResponseBufferBackingWriter.toString();
			// Truncating the buffer keeps the same writer in use, so the cached HTML writer stays
			// valid.
			m_htmlResponseBufferBackingWriter.getBuffer().setLength(0);
		}

		return s;
	}

	/**
	 * Returns identified UIData component
	 * 
	 * @return Wrapped component
	 */
	public UIData getTable() {
		return m_table;
	}

	/**
	 * Sets the UIData table
	 * 
	 * This calls <code>refresh</code> if the table is not equal to the existing value
	 * 
	 * @param table
	 *            The new table of the provider
	 * @see #getTable()
	 */
	public void setTable(UIData table) {
		// Any table other than the current one, including null, discards the cached keys and maps
		// so they are rebuilt for the new table.
		if (table == null || !table.equals(m_table))
			refresh();

		m_table = table;
	}

	/**
	 * Gets the column map, initializing it if necessary
	 * 
	 * @return Map of keys to columns.
	 */
	protected Map<String, UIColumn> getColumnMap() {
		getPropertyKeys();
		return m_columnMap;
	}

	/**
	 * Gets the column label map, initializing it if necessary
	 * 
	 * @return Map of keys to column labels.
	 */
	protected Map<String, String> getColumnLabelMap() {
		getPropertyKeys();
		return m_columnLabelMap;
	}
}
