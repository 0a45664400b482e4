package com.talrero.caf.jcr.faces.bean;

import com.talrero.caf.faces.bean.StandardLibraryBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;

import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

/**
 * Library bean that exposes this library's localized strings to pages.
 */
public class WmJcrLibraryBean extends StandardLibraryBean {
	/**
	 * Constructor.
	 */
	public WmJcrLibraryBean() {
	}

	/**
	 * Gets the localized resource bundle for this library. Override this method if
	 * your resource bundle is something different.
	 * 
	 * @return The resource bundle content provider
	 */
	public IContentProvider getResourceBundle() {
		// The bundle is looked up on every call using the current Faces context, so it follows the
		// request locale.
		ResourceBundle bundle = ContextUtils.findBundle(FacesContext.getCurrentInstance(),
				"com.talrero.caf.jcr.faces.resources.FacesResources");
		return new ResourceBundleContentProvider(bundle);
	}
}
