package com.talrero.caf.faces.view;

import javax.faces.FacesException;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * The interface ViewBuilder is implemented by all the classes which builds 
 * UIViewRoots from different xml files.
 */
public interface ViewBuilder
{
    /**
     * Tells if the created root can be registered in {@link BaseViewHandler} cache.
     * 
     * @return <code>True</code> if the view root can be cached, otherwise <code>False</code>.
     */
    public boolean isCacheable();    
    
    
	/**
	 * Builds {@link UIViewRoot} from the xml file with the given name.
	 * 
	 * @param ctx <code>FacesContext</code> instance.
	 * @param name The name of the file which is going to be processed.
	 * 
	 * @return The {@link UIViewRoot} instance.
	 */
	public UIViewRoot buildView(FacesContext ctx, String name) throws FacesException;
}
