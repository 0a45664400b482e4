/*
 * A UICommand bound to its own renderer type that keeps one extra string property, refresh, in the
 * component's state helper.
 */
package com.talrero.caf.faces.component.command.html;

import javax.faces.component.UICommand;

/**
 * A hidden command that can be used to trigger an action asynchronously.
 * 
 */
public class AsyncHiddenCommand extends UICommand {

	public static final String TYPE = "com.talrero.caf.faces.command.async.Hidden";
	
	public AsyncHiddenCommand() {
        super();
        setRendererType(TYPE ); 
    }      
    
    enum PropertyKeys {
        refresh;
    }
    
    public String getRefresh() {
		// Null unless refresh was set directly or bound by an expression.
		return (String) getStateHelper().eval(PropertyKeys.refresh, null);
	}    
	
	public void setRefresh(String refresh) {
		getStateHelper().put(PropertyKeys.refresh, refresh);
	}
				
}
