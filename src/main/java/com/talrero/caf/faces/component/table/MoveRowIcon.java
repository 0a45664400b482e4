package com.talrero.caf.faces.component.table;

/**
 * This renders an image tag which when pressed will move
 * the row.  Properties have been defined for url, urlMousedown, and
 * urlMouseover to provide different image urls.
 */
public class MoveRowIcon extends MoveRow {

	/**
	 * These keys extend the inherited _for key; both enums are kept by the same state helper.
	 */
	enum PropertyKeys {
		url, urlMousedown, urlMouseover, title
	}

	// url property

	/** url for image to use on the arrow. */
	public String getUrl() {
		return (String)getStateHelper().eval(PropertyKeys.url, null);
	}

	/** url for image to use on the arrow. */
	public void setUrl(final String url) {
		getStateHelper().put(PropertyKeys.url, url);
	}

	// urlMousedown property

	/** url for image to use on the arrow when its mouse clicked. */
	public String getUrlMousedown() {
		// Null when unset; no fallback to the plain url is applied here.
		return (String)getStateHelper().eval(PropertyKeys.urlMousedown, null);
	}

	/** url for image to use on the arrow when its mouse clicked. */
	public void setUrlMousedown(final String urlMousedown) {
		getStateHelper().put(PropertyKeys.urlMousedown, urlMousedown);
	}

	// urlMouseover property

	/** url for image to use on the arrow over by mouse. */
	public String getUrlMouseover() {
		// Null when unset; no fallback to the plain url is applied here.
		return (String)getStateHelper().eval(PropertyKeys.urlMouseover, null);
	}

	/** url for image to use on the arrow over by mouse. */
	public void setUrlMouseover(final String urlMouseover) {
		getStateHelper().put(PropertyKeys.urlMouseover, urlMouseover);
	}

	// title property

	/** the title text for the image. */
	public String getTitle() {
		return (String)getStateHelper().eval(PropertyKeys.title, null);
	}

	/** the title text for the image. */
	public void setTitle(final String title) {
		getStateHelper().put(PropertyKeys.title, title);
	}
}
