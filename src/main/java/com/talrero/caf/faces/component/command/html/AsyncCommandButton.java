package com.talrero.caf.faces.component.command.html;

import javax.faces.component.html.HtmlCommandButton;

/**
 * A version of HtmlCommandButton that does *not* force a full-page refresh for ajax requests
 * 
 */
public class AsyncCommandButton extends HtmlCommandButton {

	public static final String TYPE = "com.talrero.caf.faces.command.async.Button";
	
	public AsyncCommandButton() {
        // The renderer type is set to TYPE, so this button is drawn by the async renderer instead
        // of the standard button renderer.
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
