/*
 * Application bean that, on construction, only sets its category name and subcategory name.
 */
package com.talrero.caf;

import com.talrero.caf.faces.bean.BaseApplicationBean;

public class Wm_calendar_admin extends BaseApplicationBean {

	/**
	 * <p>Construct a new application bean instance.</p>
	 */
	public Wm_calendar_admin() {
		super();
		
		setCategoryName("CafApplication");
		setSubCategoryName("wm_calendar_admin");
	}	
}
