package com.talrero.caf.faces.component.nav;

import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.bean.nav.IAppNavPage;

/**
 * A row is selected when its page is the third entry of the breadcrumbs list.
 */
public class SecondLevelList extends NavList {
	private static final long serialVersionUID = 1L;

	public boolean isSelected() {
		// short-circuit in case there's no bean
		final BaseAppNavBean nav = getAppNavBean();
		final IAppNavPage page = (IAppNavPage)getRowData();
		if (nav != null && page != null) {
			try {
				// Any failure, such as a breadcrumbs list shorter than three entries or a null id,
				// falls back to the parent's selection rule.
				return page.getId().equals(nav.getBreadcrumbs().get(2).getId());
			}
			catch (Exception ignored) {
			}
		}
		return super.isSelected();
	}

}
