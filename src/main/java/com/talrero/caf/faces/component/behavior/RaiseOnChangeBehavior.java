package com.talrero.caf.faces.component.behavior;

import com.talrero.caf.faces.component.util.ComponentUtils;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;

/**
 * A behavior invoking a command only when the state of the component changes.
 *
 */
public class RaiseOnChangeBehavior extends BaseBehavior {

	enum PropertyKeys {
		command
	}

	/**
	 * component type
	 */
	public static final String TYPE = "com.talrero.caf.faces.behavior.RaiseOnChange";

	/**
	 * constructor
	 */
	public RaiseOnChangeBehavior() {
		setRendererType(TYPE);
	}

	/**
	 * Returns a UIComponent for the "command" property.
	 * 
	 * @return a UIComponent for the "command" property.
	 */
	public UICommand getCommandComponent() {
		// A null or unmatched id, or a match that is not a UICommand, yields null.
		UIComponent component = ComponentUtils.findComponent(getFacesContext(), this, getCommand());
		return component instanceof UICommand ? (UICommand) component : null;
	}

	/**
	 * Returns "command" property.
	 * 
	 * @return "command" property.
	 */
	public String getCommand() {
		return (String) getStateHelper().eval(PropertyKeys.command, null);
	}

	/**
	 * Sets "command" property.
	 * 
	 * @param command
	 *            - "command" property.
	 */
	public void setCommand(String command) {
		getStateHelper().put(PropertyKeys.command, command);
	}

}
