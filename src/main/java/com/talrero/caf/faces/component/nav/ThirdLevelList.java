/*
 * Third-level nav list whose rows count as selected when their page id matches the id of a
 * breadcrumb.
 */
package com.talrero.caf.faces.component.nav;

import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.bean.nav.IAppNavPage;

public class ThirdLevelList extends NavList {
	public ThirdLevelList()
	{
	}

	@Override
	public boolean isSelected() {
		BaseAppNavBean nav = getAppNavBean();
		IAppNavPage page = (IAppNavPage) getRowData();
		
		if (nav != null && page != null) {
			try {
				// Compares against the breadcrumb at index 3; any exception, such as too few
				// breadcrumbs, falls back to super.isSelected().
				return page.getId().equals(
					nav.getBreadcrumbs().get(3).getId()
				);
			} catch (Exception e) {
			}
		}
		
		return super.isSelected();
	}	

	private static final long serialVersionUID = 1L;
}
