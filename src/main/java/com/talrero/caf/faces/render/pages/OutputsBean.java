/*
 * Supplies an output page with a fixed rich-text string and with three months of sales wrapped in
 * a selectable table provider. The provider is rebuilt on each getSales call.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;

import java.util.Arrays;

/**
 * Page bean of render/outputs.xhtml: formatted text holding a script to be sanitised, and chart rows.
 */
public class OutputsBean {
	public static class Sale {
		private final String month;
		private final int amount;

		public Sale(String month, int amount) {
			this.month = month;
			this.amount = amount;
		}

		public String getMonth() { return month; }
		public int getAmount() { return amount; }
	}

	public String getRichText() {
		// The markup carries an onclick handler and a script element alongside plain formatting.
		return "<p onclick=\"steal()\">Hello <b>world</b><script>alert(1)</script></p>";
	}

	public SelectableListTableContentProvider getSales() {
		return new SelectableListTableContentProvider(Arrays.asList(new Sale("Jan", 10), new Sale("Feb", 25), new Sale("Mar", 15)),
				"#{sale.month}", "sale");
	}
}
