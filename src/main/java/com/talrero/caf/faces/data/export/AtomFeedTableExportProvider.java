package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.bean.search.TextOnlyResponseWriter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Provides access to an existing <code>javax.faces.component.UIData</code> table as an Atom feed
 * 
 * <p>This content provider adapts an existing <code>javax.faces.component.UIData</code> table such
 * that its contents can be used as variable data in an implementation defined export. In this
 * facade, we simply map elements of the Atom feed's header.</p>
 */
public class AtomFeedTableExportProvider implements IContentProvider, IUpdateableContentProvider {
	/**
	 * Table to adapt
	 */
	protected UIData m_table;

	/**
	 * Map of Atom feed values
	 */
	protected Map<Object, Object> m_values;

	/**
	 * Text only response writer used to generate Atom feed values
	 */
	protected ResponseWriter m_responseBuffer;

	/**
	 * String writer used as a backing buffer for responseBuffer
	 */
	protected StringWriter m_responseBufferBackingWriter;

	/**
	 * Initialize a new AtomFeedTableExportProvider instance
	 */
	public AtomFeedTableExportProvider() {
	}

	/**
	 * Initialize a new AtomFeedTableExportProvider instance
	 * 
	 * @param table
	 *            The table to adapt.
	 */
	public AtomFeedTableExportProvider(UIData table) {
		m_table = table;
	}

	/**
	 * Returns standard representation of an object for debugging purposes
	 * 
	 * @return A String showing the table this provider wraps.
	 * @see Object#toString()
	 */
	public String toString() {
		return m_table != null ? m_table.toString() : "";
	}

	/**
	 * @see IContentProvider#getPropertyKeys()
	 */
	public Object[] getPropertyKeys() {
		return getValues().keySet().toArray();
	}

	/**
	 * @see IContentProvider#getType(Object)
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		Object value = getValue(propertyKey);
		return value != null ? value.getClass() : Object.class;
	}

	/**
	 * @see IContentProvider#getValue(Object)
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		if (!hasProperty(propertyKey))
			throw new PropertyNotFoundException(propertyKey != null ? propertyKey.toString() : "null");

		return getValues().get(propertyKey);
	}

	/**
	 * @see IContentProvider#hasProperty(Object)
	 */
	public boolean hasProperty(Object propertyKey) {
		return getValues().containsKey(propertyKey);
	}

	/**
	 * @see IContentProvider#isReadOnly(Object)
	 */
	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		return false;
	}

	/**
	 * @see IUpdateableContentProvider#setValue(Object, Object)
	 */
	public void setValue(Object propertyKey, Object value) throws ELException,
			PropertyNotFoundException {
		// A null value removes the key, so a later getValue() on it throws
		// PropertyNotFoundException.
		if (value != null)
			getValues().put(propertyKey, value);
		else
			getValues().remove(propertyKey);
	}

	/**
	 * @see IContentProvider#refresh()
	 */
	public void refresh() throws ContentProviderException {
		if (m_values != null)
			m_values.clear();

		m_values = null;
	}

	/**
	 * Returns identified UIData table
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
		// Any table other than the current one, including null, drops the cached values; the same
		// table keeps them.
		if (table == null || !table.equals(m_table))
			refresh();

		m_table = table;
	}

	/**
	 * Gets the Atom feed values, initializing it if necessary
	 * 
	 * @return Map of Atom feed values.
	 */
	protected Map<Object, Object> getValues() {
		if (m_values == null) {
			// The map is built once and cached; refresh() or a change of table discards it so the
			// next read rebuilds it from the current request.
			m_values = new HashMap<Object, Object>(64);

			FacesContext context = FacesContext.getCurrentInstance();

			UIData table = getTable();

			// The row index is saved so it can be restored at the end; getValues() may be called
			// mid-iteration and must not move the caller's row.
			int oldRowIndex = table.getRowIndex();

			Map<String, Object> tableAttrs = table.getAttributes();

			String base = URLUtils.getFrontEndURL(context) + "/";
			m_values.put("base", base);
			m_values.put("lang", context.getViewRoot().getLocale());

			// Index -1 puts the table outside any row, so the client id and header are computed
			// for the table itself rather than for a row.
			table.setRowIndex(-1);

			String clientId = table.getClientId(context);

			// The map is copied because the request's own parameter map is not modified here;
			// entries are removed from the copy only.
			Map<String, String[]> requestParameters = new HashMap<String, String[]>(
					context.getExternalContext().getRequestParameterValuesMap());
			Iterator<String> i = requestParameters.keySet().iterator();

			// Parameters whose names start with "javax." are dropped from the copy before they are
			// appended to the feed's URLs.
			while (i.hasNext()) {
				String key = i.next();
				if (key.startsWith("javax.")) {
					i.remove();
				}
			}

			String actionUrl = context.getApplication().getViewHandler()
					.getActionURL(context, context.getViewRoot().getViewId());

			String url = URLUtils.appendURLParameters(actionUrl, requestParameters);

			// feed id is the page URL with the table's client id as fragment
			m_values.put("id", url + "#" + clientId);

			String title = ConvertUtils.toString(tableAttrs.get("title"));

			// A non-empty "title" attribute wins; the header facet is rendered as text only when
			// the attribute is missing or empty.
			if (ConvertUtils.isEmpty(title)) {
				UIComponent header = table.getHeader();

				if (header != null)
					title = render(header);
			}

			// Empty titles and summaries are left out of the map entirely, so hasProperty()
			// reports false for them.
			if (!ConvertUtils.isEmpty(title))
				m_values.put("title", title);

			String summary = ConvertUtils.toString(tableAttrs.get("summary"));

			if (!ConvertUtils.isEmpty(summary))
				m_values.put("subtitle", summary);

			Map<String, String> link = new HashMap<String, String>(4);

			link.put("href", url);
			link.put("rel", "self");

			m_values.put("link", link);

			// Restores the caller's row; an exception thrown above skips this and leaves the table
			// at index -1.
			table.setRowIndex(oldRowIndex);
		}

		return m_values;
	}

	/**
	 * Renders a component to a string
	 * 
	 * @param component
	 *            The component to render.
	 * @return A string representation of the rendered component.
	 */
	protected String render(UIComponent component) {
		FacesContext context = FacesContext.getCurrentInstance();

		try {
			ComponentUtils.renderComponent(context, component, getResponseBuffer());
		} catch (IOException e) {
			throw new FacesException(e);
		}

		// The buffer is reused across calls, so it is emptied after each render to keep one
		// component's text from leaking into the next.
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

		// Only a TextOnlyResponseWriter can be read back; any other writer yields an empty string.
		if (m_responseBuffer instanceof TextOnlyResponseWriter) {
			s = ((TextOnlyResponseWriter) m_responseBuffer).getText();
			((TextOnlyResponseWriter) m_responseBuffer).clear();
		}

		return s;
	}
}
