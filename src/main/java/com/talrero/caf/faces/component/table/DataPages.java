package com.talrero.caf.faces.component.table;

/**
 * This component represents a rendering of page links such that selecting one will navigate to
 * that page of the table data.
 */
public class DataPages extends DataPager {
	private static final long serialVersionUID = -6801316472397277550L;

	public static final String TYPE = "com.talrero.caf.faces.table.DataPages";

	enum PropertyKeys { showAlways, maxPages }

	public DataPages() {
		super();
		setRendererType(TYPE);
	}

	public boolean isShowAlways() {
		// Defaults to false when unset.
		return (Boolean)getStateHelper().eval(PropertyKeys.showAlways, Boolean.FALSE);
	}

	public void setShowAlways(final boolean showAlways) {
		getStateHelper().put(PropertyKeys.showAlways, showAlways);
	}

	public static final Integer TEN = new Integer(10);

	public int getMaxPages() {
		// Defaults to TEN when unset; any Number stored in the state is accepted.
		return ((Number)getStateHelper().eval(PropertyKeys.maxPages, TEN)).intValue();
	}

	public void setMaxPages(final int maxPages) {
		getStateHelper().put(PropertyKeys.maxPages, maxPages);
	}
}
