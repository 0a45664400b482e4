package com.talrero.caf.faces.component.message;

import javax.faces.component.UIMessage;

/**
 * View: The formatted error message component is an output component used to
 * display a single error message using the associated error formatter.
 */
public class FormattedMessage extends UIMessage {
	// ------------------------------------------------------------ Properties
	/**
	 * Default constructor sets the renderer type to the built-in ErrorMessage
	 * renderer.
	 */
	public FormattedMessage() {
		// TYPE doubles as the renderer type, so the renderer registered under this id is the one
		// that draws the message.
		setRendererType(TYPE);
	}

	enum PropertyKeys {
		showDetail;
	}

	/**
	 * Specifies whether the renderer will append the detail message to the summary
	 * text. Default is <code>true</code>.
	 * 
	 * @see FormattedMessages#isShowDetail()
	 */
	public boolean isShowDetail() {
		// The cast is unboxing; the default TRUE means an unset property reads as true rather than
		// null.
		return (Boolean) getStateHelper().eval(PropertyKeys.showDetail, Boolean.TRUE);
	}

	/**
	 * Sets the show detail property with the specified value.
	 * 
	 * @param showDetail
	 *            the new show detail property
	 */
	public void setShowDetail(final boolean showDetail) {
		// Stored in the state helper so the value survives view state saving between requests.
		getStateHelper().put(PropertyKeys.showDetail, showDetail);
	}

	/**
	 * Must match the renderer type registered for this renderer; changing it unbinds the renderer.
	 */
	public static final String TYPE = "com.talrero.caf.faces.output.ErrorMessage";
}
