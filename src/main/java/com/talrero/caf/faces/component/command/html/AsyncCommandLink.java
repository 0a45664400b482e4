package com.talrero.caf.faces.component.command.html;

import javax.faces.component.html.HtmlCommandLink;

/**
 * A version of HtmlCommandLink that does *not* force a full-page refresh for ajax requests
 * 
 */
public class AsyncCommandLink extends HtmlCommandLink {

	public static final String TYPE = "com.talrero.caf.faces.command.async.Link";
	
    public AsyncCommandLink() {
        super();
        // The renderer type is set to TYPE, so the async renderer draws this link and not the
        // standard link renderer.
        setRendererType(TYPE ); 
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
