/*
 * Renders a table pager column whose cells carry a blank spacer image and, in the header, a script
 * tying the pager to its data table. encodeBegin first lets the inherited column renderer start
 * the cell, then adds the image. writeHeaderContent writes a non-breaking space and a script that
 * registers a paging listener with the table's id and the pager's id. writeFooterContent writes
 * only a non-breaking space.
 */
package com.talrero.caf.faces.render.html.table;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.table.ScrollbarPager;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(base = "wm_cafshared", scripts = {
			@ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/pager.js", library = "controls/standard/pager") })
public class ScrollbarPagerRenderer extends ExtendedColumnRenderer {
	
	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		super.encodeBegin(context, component);

		ResponseWriter writer = context.getResponseWriter();

		// A blank image 16 pixels wide with empty alt text, so it adds width but no visible or
		// spoken content.
		writer.startElement("img", null);
		writer.writeAttribute("src", URLUtils.createSharedResourceURL(context, "/ui/img/blank.gif"), null);
		writer.writeAttribute("alt", "", null);
		writer.writeAttribute("width", "16", null);
		writer.endElement("img");

	}

	@Override
	protected void writeHeaderContent(FacesContext context, UIComponent component) throws IOException {
		// The cast assumes a ScrollbarPager; any other component throws ClassCastException here.
		ScrollbarPager scrollbarPager = (ScrollbarPager) component;

		UIData data = scrollbarPager.getDataPager().getData();
		
		String tableId = TableUtils.stripTrailingRowIndexFromId(data.getClientId(context));
		String scrollbarTableId = TableUtils.stripLastRowIndexFromId(component.getClientId(context));

		ResponseWriter writer = context.getResponseWriter();

		// The non-breaking space gives the header cell text besides the script.
		writer.writeText("\u00A0", null);
		writer.startElement("script", component);
		writer.writeAttribute("type", "text/javascript", null);
		// The ids go through writeText, so the writer escapes them as text inside the script call.
		writer.writeText("CAF.ScrollbarPager.registerPagingListener('", null);
		writer.writeText(tableId, null);
		writer.writeText("','", null);
		writer.writeText(scrollbarTableId, null);
		writer.writeText("');", null);
		writer.endElement("script");
	}

	@Override
	protected void writeFooterContent(FacesContext context, UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		writer.writeText("\u00A0", null);
	}

}
