package com.talrero.caf.faces.component.message;

import javax.faces.component.UIMessages;

/**
 * View: The formatted error messages component is an output component used to
 * render all messages using the associated error formatter.
 */
public class FormattedMessages extends UIMessages {
	// ------------------------------------------------------------ Properties
	/**
	 * Default constructor sets the renderer type to the built-in ErrorMessages
	 * renderer.
	 */
	public FormattedMessages() {
		// Subclasses call setRendererType again after this constructor, so their own TYPE wins.
		setRendererType(TYPE);
	}

	enum PropertyKeys {
		showDetail;
	}

	/**
	 * Specifies whether the renderer will append the detail message to the summary
	 * text. Default is <code>true</code>.
	 * 
	 * @see FormattedMessage#isShowDetail()
	 */
	public boolean isShowDetail() {
		// An unset property yields TRUE, so the detail text is shown unless explicitly turned off.
		return (Boolean) getStateHelper().eval(PropertyKeys.showDetail, Boolean.TRUE);
	}

	/**
	 * Sets the show detail property with the specified value.
	 * 
	 * @param showDetail
	 *            the new show detail property
	 */
	public void setShowDetail(final boolean showDetail) {
		getStateHelper().put(PropertyKeys.showDetail, showDetail);
	}

	/**
	 * Must match the registered renderer type; SpecificFormattedMessages replaces it with its own
	 * TYPE.
	 */
	public static final String TYPE = "com.talrero.caf.faces.output.ErrorMessages";
}
