package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.select.SelectItemsIterator;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

@ClientSideModel(function = "CAF.Select.Model")
public class SelectOneListboxRenderer extends SelectOneRenderer {
	/**
	 * minumum number of selectitems in the list to display
	 */
	public static final int MIN_SIZE = 4;
	
	/**
	 * maximum number of selectitems in the list to display
	 */
	public static final int MAX_SIZE = 10;
	
	@Override
	protected int getSize(FacesContext context, UIComponent component) {
		// get the value from the component first
		Map<String, Object> attrs = getComponentAttributes(context, component);
		// A positive explicit size always wins. A missing, zero or negative size defaults to 0
		// here, so the items are counted instead.
		int size = ConvertUtils.intValue(attrs.get("size"), 0);
		if (size > 0) {
			return size;
		}

		// if size is not specified then
		// computed it by the total number of selectitems
		// the minimum is 4 and maximum is 10
		size = 0;
		// Every item is walked and then clamped to MIN_SIZE..MAX_SIZE. For example 2 items give 4,
		// 7 give 7 and 25 give 10.
		Iterator<?> i = new SelectItemsIterator(component);

		while (i.hasNext()) {
			size ++;
			i.next();
		}

		// set the minimum and maximum
		if (size < MIN_SIZE) {
			size = MIN_SIZE;
		} else if (size > MAX_SIZE) {
			size = MAX_SIZE;
		}

		return size;
	}
}
