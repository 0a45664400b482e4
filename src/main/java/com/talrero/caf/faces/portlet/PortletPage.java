package com.talrero.caf.faces.portlet;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import com.talrero.caf.faces.bean.BasePortletPageBean;
import com.talrero.caf.faces.bean.SimpleFileExportBean;
import com.talrero.caf.faces.data.export.ExportActionHelper;

/** The page bean of src/main/webapp/portlet/*.xhtml. */
public class PortletPage extends BasePortletPageBean {
	private static final long serialVersionUID = 1L;
	private String name;
	private String greeting;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGreeting() {
		return greeting;
	}

	public void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public String save() {
		return null;
	}

	public String edit() throws Exception {
		switchToPortletMode(PortletMode.EDIT);
		return null;
	}

	public String storeGreeting() throws Exception {
		PortletPreferences preferences = getPreferences();
		preferences.setValue("greeting", greeting);
		preferences.store();
		switchToPortletMode(PortletMode.VIEW);
		return null;
	}

	public String export() {
		ExportActionHelper.exportFile(getFacesContext(),
				new SimpleFileExportBean("names.txt", "text/plain", -1, true, "name=" + name));
		return null;
	}
}
