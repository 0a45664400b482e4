/*
 * Writes one script per marker list; the script waits for the parent map's client-side creation
 * and then hands it an array of marker objects. encodeEnd moves the list with setRowIndex, so each
 * getter on the list or on its GMarker columns is read for the current row. writeMarker turns each
 * set of values into one object literal.
 */
package com.talrero.caf.faces.render.html.gmap;

import com.talrero.caf.faces.component.gmap.GMarker;
import com.talrero.caf.faces.component.gmap.GMarkerGroup;
import com.talrero.caf.faces.component.gmap.GMarkerList;
import com.talrero.caf.faces.data.ISelectableTableContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.JSUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The renderer for GMarkerList and GMarkerGroup components: a script that adds the markers of the
 * list to its parent map once the map is created. Each row of the list's content provider gives a
 * marker for each GMarker column, whose attributes (evaluated for the row) give its position,
 * title, icon and flags. The rows of a GMarkerGroup are its GMarker children, read through the
 * group's own attributes.
 */
public class GMarkerListRenderer extends BaseHtmlRenderer
{
	/**
	 * Together with the empty encodeChildren, keeps JSF from rendering the GMarker columns as
	 * normal components; they are only read per row in encodeEnd.
	 */
	@Override
	public boolean getRendersChildren()
	{
		return true;
	}

	@Override
	public void encodeChildren(FacesContext context, UIComponent component) throws IOException
	{
		// The columns are written as markers by encodeEnd
	}

	@Override
	public void encodeEnd(FacesContext context, UIComponent component) throws IOException
	{
		if (!(component instanceof GMarkerList) || !component.isRendered())
			return;

		GMarkerList list = (GMarkerList)component;
		ResponseWriter writer = context.getResponseWriter();

		// Cleared first so the list's client id is taken outside any row.
		list.setRowIndex(-1);
		String listId = TableUtils.stripTrailingRowIndexFromId(list.getClientId(context));
		// The parent's client id is written as the map id.
		String mapId = list.getParent().getClientId(context);

		writer.startElement("script", list);
		writer.writeAttribute("type", "text/javascript", null);
		writer.write("\r\nCAF.GMap.waitUntilCreated('");
		writer.write(JSUtils.quote(mapId));
		writer.write("',function(event){CAF.GMap.addMarkers(event.map,'");
		writer.write(JSUtils.quote(listId));
		writer.write("',[");

		ITableContentProvider provider = list.getContentProvider();
		int first = list.getFirst();
		int rows = list.getRows();
		// Stays true once any marker is written, across rows, so a separator goes only between
		// objects: three markers give {..},{..},{..}.
		boolean comma = false;
		// A rows value of zero or less means no limit, so the loop runs until isRowAvailable
		// fails. With first 10 and rows 5, it visits indices 10 to 14 and stops early if the data
		// runs out.
		for (int i = first; rows <= 0 || i < first + rows; i++)
		{
			list.setRowIndex(i);
			if (!list.isRowAvailable())
				break;

			// For a GMarkerGroup, the group's own getters give one marker per row, and its
			// children are not scanned.
			if (list instanceof GMarkerGroup)
			{
				writeMarker(writer, list.getRowId(), comma, list.getLatitude(), list.getLongitude(), list.getInitialAddress(), list.getInitialCountry(), list.getTitle(), list.getIcon(),
					list.getIconSizeWidth(), list.getIconSizeHeight(), list.isClickable(), list.isDraggable(), list.isSelected());
				comma = true;
				continue;
			}

			// Row selection is read only from a provider that supports it, and it then marks every
			// marker of the row as selected.
			boolean selected = (provider instanceof ISelectableTableContentProvider) && ((ISelectableTableContentProvider)provider).isRowSelected();
			for (UIComponent child : list.getChildren())
			{
				if (!(child instanceof GMarker) || !child.isRendered())
					continue;
				GMarker marker = (GMarker)child;
				// The marker's icon falls back to the list's icon when null. The clickable,
				// draggable and selected flags are on if either side sets them.
				writeMarker(writer, list.getRowId(), comma, marker.getLatitude(), marker.getLongitude(), marker.getInitialAddress(), marker.getInitialCountry(), marker.getTitle(),
					marker.getIcon() != null ? marker.getIcon() : list.getIcon(), marker.getIconSizeWidth(), marker.getIconSizeHeight(),
					marker.isClickable() || list.isClickable(), marker.isDraggable() || list.isDraggable(), selected || marker.isSelected());
				comma = true;
			}
		}
		// Leaves the list on no row again after the loop.
		list.setRowIndex(-1);

		writer.write("],{multiple:");
		writer.write(String.valueOf(list.isMultiple()));
		writer.write("});});\r\n");
		writer.endElement("script");
	}

	/**
	 * Writes one marker as a script object.
	 */
	protected void writeMarker(ResponseWriter writer, String rowId, boolean comma, double latitude, double longitude, String address, String country, String title, String icon,
		int iconWidth, int iconHeight, boolean clickable, boolean draggable, boolean selected) throws IOException
	{
		// Strings go inside single quotes through JSUtils.quote, and numbers and booleans go
		// through String.valueOf, giving {id:'...',lat:1.5,...,selected:false}.
		if (comma)
			writer.write(",");
		writer.write("{id:'");
		writer.write(JSUtils.quote(rowId));
		writer.write("',lat:");
		writer.write(String.valueOf(latitude));
		writer.write(",lng:");
		writer.write(String.valueOf(longitude));
		writer.write(",address:'");
		writer.write(JSUtils.quote(address));
		writer.write("',country:'");
		writer.write(JSUtils.quote(country));
		writer.write("',title:'");
		writer.write(JSUtils.quote(title));
		writer.write("',icon:'");
		writer.write(JSUtils.quote(icon));
		writer.write("',iconSize:[");
		writer.write(String.valueOf(iconWidth));
		writer.write(",");
		writer.write(String.valueOf(iconHeight));
		writer.write("],clickable:");
		writer.write(String.valueOf(clickable));
		writer.write(",draggable:");
		writer.write(String.valueOf(draggable));
		writer.write(",selected:");
		writer.write(String.valueOf(selected));
		writer.write("}");
	}
}
