package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.table.ColumnSortLink;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISortableTableContentProvider;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * ColumnSortLink Renderer.
 */
@ClientSideModel(function = "CAF.Link.Model")
public class ColumnSortLinkRenderer extends BaseDataPagerRenderer {
	/*
	 * String images
	 */
	/**
	 * Image used for ascending icon.
	 */
	protected final static String IMG_ASCENDING = "/ui/img/controls/ColumnSortLink/ascending.gif";

	/**
	 * Image used for descending icon.
	 */
	protected final static String IMG_DESCENDING = "/ui/img/controls/ColumnSortLink/descending.gif";

	/**
	 * Skinnable image used for ascending icon.
	 */
	protected final static String SKIN_ASCENDING = "ascending.gif";

	/**
	 * Skinnable image used for descending icon.
	 */
	protected final static String SKIN_DESCENDING = "descending.gif";

	/**
	 * Skinned image used for ascending icon.
	 */
	protected final static String IMG_SKIN_ASCENDING = "/skin/images/"
			+ SKIN_ASCENDING;

	/**
	 * Skinned image used for descending icon.
	 */
	protected final static String IMG_SKIN_DESCENDING = "/skin/images/"
			+ SKIN_DESCENDING;

	/*
	 * Construction
	 */
	/**
	 * Constructor.
	 */
	public ColumnSortLinkRenderer() {
		super();
	}

	/*
	 * Overridden methods
	 */
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext,
	 * javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeBegin(FacesContext context, UIComponent component)
			throws IOException {
		// Nothing is written unless the link has at least one child.
		if (!(component instanceof ColumnSortLink) || !component.isRendered()
				|| (component.getChildCount() < 1))
			return;
		super.encodeBegin(context, component);
		ResponseWriter writer = context.getResponseWriter();
		ColumnSortLink link = (ColumnSortLink) component;
		// Non-sortable links render only the label, with no anchor; encodeEnd applies the same
		// test so the anchor opens and closes together.
		if (isSortable(link)) {
			writer.startElement("a", component);
			writeAnchorAttributes(context, link);
			writeModelAttribute(context, link);
		}
		writeLinkLabel(context, component);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext,
	 * javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		if (!(component instanceof ColumnSortLink) || !component.isRendered()
				|| (component.getChildCount() < 1))
			return;
		super.encodeEnd(context, component);
		ResponseWriter writer = context.getResponseWriter();
		ColumnSortLink link = (ColumnSortLink) component;
		// write icon and close link (following link label)
		if (isSortable(link)) {
			writeIcon(context, link);
			writer.endElement("a");
		}
	}

	/*
	 * Other methods
	 */
	/**
	 * Write label for link.
	 * 
	 * @param context
	 *            CAF context
	 * @param component
	 *            ColumnSortLink component
	 * @throws IOException
	 */
	protected void writeLinkLabel(FacesContext context, UIComponent component)
			throws IOException {
		String label = ConvertUtils.toString(component.getAttributes().get(
				"label"));
		if (!ConvertUtils.isEmpty(label)) {
			ResponseWriter writer = context.getResponseWriter();
			writer.writeText(label, null);
		}
	}

	/**
	 * Writes out the icon and label for this link.
	 * 
	 * @param context
	 * @param link
	 * @throws IOException
	 */
	protected void writeIcon(FacesContext context, ColumnSortLink link)
			throws IOException {
		UIColumn column = link.getColumn();
		if ((column == null) || !(column instanceof IExtendedColumn))
			return;
		IExtendedColumn extendedColumn = (IExtendedColumn) column;
		int ordinal = extendedColumn.getOrdinal();
		// Columns not in the current sort (ordinal below 1) get no direction icon.
		if (ordinal < 1)
			return;
		boolean ascending = extendedColumn.isAscending();
		ResponseWriter writer = context.getResponseWriter();
		// write out image
		writer.startElement("img", link);
		String url = null;
		// Only the ascending image is probed; if the skin supplies it, the skinned descending
		// image is assumed to exist too.
		if (URLUtils.isImageSkinned(context, SKIN_ASCENDING)) {
			url = (ascending ? IMG_SKIN_ASCENDING : IMG_SKIN_DESCENDING);
			url = URLUtils.encodeImageURL(context, url);
		} else {
			url = (ascending ? IMG_ASCENDING : IMG_DESCENDING);
			url = URLUtils.createSharedResourceURL(context, url);
		}
		writer.writeURIAttribute("src", url, null);
		String alt = ContextUtils
				.localizeMessage(ascending ? "render.html.table.ColumnSortLinkRenderer.ascending"
						: "render.html.table.ColumnSortLinkRenderer.descending");
		writer.writeAttribute("alt", alt, null);
		writer.writeAttribute("title", alt, null);
		writer.writeAttribute("style", "border:0;vertical-align:middle;", null);
		writer.endElement("img");
		// write ordinal label (primary or secondary)
		String ordinalKey = "render.html.table.ColumnSortLinkRenderer"
				+ ((ordinal == 1) ? ".primary" : ".secondary");
		String ordinalDisplay = ContextUtils.localizeMessage(context,
				(Class) null, ordinalKey, new Object[] { new Integer(ordinal) });
		writer.write(ordinalDisplay);
	}

	/**
	 * Write attributes for anchor tag.
	 * 
	 * @param context
	 *            CAF context
	 * @param link
	 *            ColumnSortLink component
	 * @throws IOException
	 */
	protected void writeAnchorAttributes(FacesContext context,
			ColumnSortLink link) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		String id = link.getId();
		if (!ConvertUtils.isEmpty(id)) {
			writer.writeAttribute("id", link.getClientId(context), null);
		}
		String href = getLink(context, link);
		if (ConvertUtils.isEmpty(href))
			return;
		writer.writeURIAttribute("href", href, null);
		UIColumn column = link.getColumn();
		if ((column != null) && (column instanceof IExtendedColumn)) {
			IExtendedColumn extendedColumn = (IExtendedColumn) column;
			int ordinal = extendedColumn.getOrdinal();
			// Class reflects sort position: caf-primary for ordinal 1, caf-secondary above 1,
			// caf-sortable otherwise.
			if (ordinal == 1) {
				writer.writeAttribute("class", "caf-primary", null);
			} else if (ordinal > 1) {
				writer.writeAttribute("class", "caf-secondary", null);
			} else {
				writer.writeAttribute("class", "caf-sortable", null);
			}
		}
	}

	/**
	 * Determine link for anchor.
	 * 
	 * @param context
	 *            CAF context
	 * @param link
	 *            ColumnSortLink component
	 * @return URL for link
	 * @throws IOException
	 */
	protected String getLink(FacesContext context, ColumnSortLink link)
			throws IOException {
		UIColumn column = link.getColumn();
		if ((column == null) || !(column instanceof IExtendedColumn))
			return null;
		IExtendedColumn extendedColumn = (IExtendedColumn) column;
		UIData data = link.getData();
		if ((data == null) || !(data instanceof IExtendedTable))
			return null;
		// if column isn't sortable, then no link
		Object sort = extendedColumn.getSort();
		if (sort == null)
			return null;
		int ordinal = extendedColumn.getOrdinal();
		boolean allowToggle = !ConvertUtils.isFalse(column.getAttributes()
				.get("allowToggle"));
		// The primary column can only toggle its direction; when allowToggle is false it has no
		// link at all. allowToggle defaults to true unless explicitly false.
		if (ordinal == 1) {
			if (allowToggle) {
				return getTogglePrimaryLink(context, link, data, column);
			}
			return null;
		}
		return getNewPrimaryLink(context, link, data, column);
	}

	/**
	 * Build a link that toggles the sort direction of the primary column.
	 * 
	 * @param context
	 * @param link
	 * @param data
	 * @param column
	 * @return String
	 * @throws IOException
	 */
	protected String getTogglePrimaryLink(FacesContext context,
			ColumnSortLink link, UIData data, UIColumn column)
			throws IOException {
		IExtendedTable extendedTable = (IExtendedTable) data;
		// Works on a copy of the table's sort info so building the link does not change the
		// current sort.
		SortInfo sort = new SortInfo(extendedTable.getSortInfo(false));
		sort.toggleAscending(1);
		String sortParamName = link.getSortParamName();

		if (sortParamName != null) {
			// return a url that takes the current url and adds a sort
			// query parameter
			return getRestfulLink(context, link, 0, -1, sort);
		} else {
			return getFormPagingLink(context, link, 0, -1, sort);
		}

	}

	/**
	 * Build a link that makes the column the primary sort column.
	 * 
	 * @param context
	 * @param link
	 * @param data
	 * @param column
	 * @return String
	 * @throws IOException
	 */
	protected String getNewPrimaryLink(FacesContext context,
			ColumnSortLink link, UIData data, UIColumn column)
			throws IOException {
		IExtendedTable extendedTable = (IExtendedTable) data;
		IExtendedColumn extendedColumn = (IExtendedColumn) column;
		int ordinal = extendedColumn.getOrdinal();
		SortInfo sort = new SortInfo(extendedTable.getSortInfo(false));
		if (ordinal > 0) {
			// A column already in the sort is moved to position 1, keeping the others.
			sort.move(ordinal, 1);
		} else {
			String id = column.getId();
			// Without an id the column's child index is used, e.g. "2" for the third child; it
			// stays null if the column is not a direct child.
			if (id == null) {
				// fall back to the column's index among the table's children
				for (int i = 0; i < data.getChildCount(); i++) {
					if (column == data.getChildren().get(i)) {
						id = String.valueOf(i);
						break;
					}
				}
			}
			// A new primary column pushes existing ones down by one.
			sort.add(1, id, extendedColumn.isAscending());
			// limit secondary columns
			int maxOrdinal = ConvertUtils.intValue(data.getAttributes().get(
					"maxOrdinal"), -1);
			// Trims from the end, e.g. with maxOrdinal 2 and three sort entries, entry 3 is
			// removed; a value of 0 or less means no limit.
			if (maxOrdinal > 0) {
				while (sort.size() > maxOrdinal) {
					sort.remove(sort.size());
				}
			}
		}

		String sortParamName = link.getSortParamName();

		if (sortParamName != null) {
			// return a url that takes the current url and adds a sort
			// query parameter
			return getRestfulLink(context, link, 0, -1, sort);
		} else {
			return getFormPagingLink(context, link, 0, -1, sort);
		}

	}

	/**
	 * Does the link represent a sortable column?
	 * 
	 * @param link
	 *            ColumnSortLink component
	 * @return true if sortable
	 */
	protected boolean isSortable(ColumnSortLink link) {
		UIData table = link.getData();
		UIColumn column = link.getColumn();
		// Sortable needs a sort-enabled extended column and an extended table whose provider
		// supports sorting.
		return (column instanceof IExtendedColumn)
				&& (((IExtendedColumn) column).getSort() != null)
				&& (table instanceof IExtendedTable)
				&& (((IExtendedTable) table).getContentProvider() instanceof ISortableTableContentProvider);
	}
}
