package com.talrero.caf.faces.component.command.html;

/**
 * A version of CommandIcon that does *not* force a full-page refresh for ajax requests
 * 
 */
public class AsyncCommandIcon extends CommandIcon {

	public static final String TYPE = "com.talrero.caf.faces.command.async.Icon";
	
	public AsyncCommandIcon() {
        // The renderer type is set to TYPE, so the async renderer draws this icon and not the
        // CommandIcon one.
        super();
        setRendererType(TYPE);
    }

	enum PropertyKeys {
        refresh;
    }

	/**
	 * Returns null when no refresh value has been set.
	 */
	public String getRefresh() {
		return (String) getStateHelper().eval(PropertyKeys.refresh, null);
	}    
	
	public void setRefresh(String refresh) {
		getStateHelper().put(PropertyKeys.refresh, refresh);
	}
}
