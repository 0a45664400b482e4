/*
 * Paging control for a previous and next action that adds display properties on top of the paging
 * behaviour inherited from DataPager. Each property is kept in the state helper. The two text
 * properties fall back to localized messages when nothing is stored or bound, while the icon URLs
 * stay null.
 */
package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.context.ContextUtils;

/**
 * This component represents a rendering of a next and previous page action description
 * and link.
 */
public class PrevNext extends DataPager {
	private static final long serialVersionUID = 1612598076425920683L;

	public static final String TYPE = "com.talrero.caf.faces.table.PrevNext";

	/**
	 * Each enum name is used directly as the state helper key for its property.
	 */
	enum PropertyKeys { showAlways, expandToEdges, prevText, nextText, prevIconUrl, nextIconUrl }

	public PrevNext() {
		super();
		setRendererType(TYPE);
	}

	public boolean isShowAlways() {
		return (Boolean)getStateHelper().eval(PropertyKeys.showAlways, Boolean.FALSE);
	}

	public void setShowAlways(final boolean showAlways) {
		getStateHelper().put(PropertyKeys.showAlways, showAlways);
	}

	/**
	 * Unlike showAlways, this one defaults to true when neither a value nor a binding is present.
	 */
	public boolean isExpandToEdges() {
		return (Boolean)getStateHelper().eval(PropertyKeys.expandToEdges, Boolean.TRUE);
	}

	public void setExpandToEdges(final boolean expandToEdges) {
		getStateHelper().put(PropertyKeys.expandToEdges, expandToEdges);
	}

	/**
	 * Stored or bound text wins, and only a null result falls back to the localized resource
	 * message, so an empty string is returned as it is.
	 */
	public String getPrevText() {
		String s = (String)getStateHelper().eval(PropertyKeys.prevText, null);
		if (s != null) {
			return s;
		} else {
			return ContextUtils.localizeMessage("render.html.table.PrevNextRenderer.prevText");
		}
	}

	public void setPrevText(final String prevText) {
		getStateHelper().put(PropertyKeys.prevText, prevText);
	}

	public String getNextText() {
		String s = (String)getStateHelper().eval(PropertyKeys.nextText, null);

		if (s != null) {
			return s;
		} else {
			return ContextUtils.localizeMessage("render.html.table.PrevNextRenderer.nextText");
		}
	}

	public void setNextText(final String nextText) {
		getStateHelper().put(PropertyKeys.nextText, nextText);
	}

	public String getPrevIconUrl() {
		return (String)getStateHelper().eval(PropertyKeys.prevIconUrl, null);
	}

	public void setPrevIconUrl(final String prevIconUrl) {
		getStateHelper().put(PropertyKeys.prevIconUrl, prevIconUrl);
	}

	public String getNextIconUrl() {
		return (String)getStateHelper().eval(PropertyKeys.nextIconUrl, null);
	}

	public void setNextIconUrl(final String nextIconUrl) {
		getStateHelper().put(PropertyKeys.nextIconUrl, nextIconUrl);
	}
}
