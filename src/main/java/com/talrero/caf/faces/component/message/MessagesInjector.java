package com.talrero.caf.faces.component.message;

import javax.faces.component.UIMessages;

/**
 * View: The messages injector component is a messages component rendered by
 * the MessagesInjector renderer.
 * 
 * @see UIMessages
 */

public class MessagesInjector extends UIMessages {
	// ------------------------------------------------------------ Properties

	/**
	 * Default constructor sets the renderer type to the built-in MessagesInjector
	 * renderer.
	 */
	public MessagesInjector() {
		// Without this the component would fall back to the standard messages renderer.
		setRendererType(TYPE);
	}

	/**
	 * Must match the renderer type under which the MessagesInjector renderer is registered.
	 */
	public static final String TYPE = "com.talrero.caf.faces.message.MessagesInjector";
}
