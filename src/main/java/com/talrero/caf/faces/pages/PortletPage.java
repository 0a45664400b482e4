/*
 * Page bean behind the portlet views. It holds the name bound by the pages, switches the portlet
 * between view and edit modes, and streams the name as a text file. Each action returns null, so
 * JSF redisplays the current view.
 */
package com.talrero.caf.faces.pages;

import com.talrero.caf.faces.bean.BasePortletPageBean;
import com.talrero.caf.faces.bean.SimpleFileExportBean;
import com.talrero.caf.faces.data.export.ExportActionHelper;

import javax.portlet.PortletMode;

/** The page bean of src/main/webapp/portlet/*.xhtml. */
public class PortletPage extends BasePortletPageBean {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String save() {
		return null;
	}

	public String edit() throws Exception {
		switchToPortletMode(PortletMode.EDIT);
		return null;
	}

	/** Stores the greeting that portlet/edit.xhtml set on the portlet's preferences bean. */
	public String storeGreeting() throws Exception {
		((PortletPreferencesBean) getActivePreferencesBean()).storePreferences();
		// The preferences are stored before the mode switch, so the view renders the saved
		// greeting.
		switchToPortletMode(PortletMode.VIEW);
		return null;
	}

	public String export() {
		ExportActionHelper.exportFile(getFacesContext(),
				new SimpleFileExportBean("names.txt", "text/plain", -1, true, "name=" + name));
		return null;
	}
}
