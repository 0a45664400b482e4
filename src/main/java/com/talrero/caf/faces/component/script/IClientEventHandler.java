package com.talrero.caf.faces.component.script;

/**
 * Allow a client script to define a custom event, such as when an event fires,
 * or watching for cell changes.
 * 
 * 
 */
public interface IClientEventHandler {

	/**
	 * Constant field in an interface, so it is implicitly public static final.
	 */
	public String COMPONENT_FAMILY = "com.talrero.caf.faces.component.client.eventhandler";

	/**
	 * Get the script client script name, used to uniquely identify this script.
	 * 
	 * @return the unique name
	 */
	public String getClientFunctionName();

	/**
	 * Gets the event names that this component fires.
	 * 
	 * @return String event
	 */
	public abstract String[] getClientEventNames();
}
