package com.talrero.caf.faces.component.nav;

import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.bean.nav.IAppNavPage;
import com.talrero.caf.faces.data.object.ListTableContentProvider;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * Navigation list of the child pages of the app nav root page.
 * 
 */
public class FirstLevelList extends NavList {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getValue() {
		final BaseAppNavBean appNavBean = getAppNavBean();
		if (appNavBean != null) {
			final IAppNavPage root = appNavBean.getRoot();
			if (root != null) {
				final ListTableContentProvider provider = new ListTableContentProvider(root.getChildren());
				final FacesContext ctx = getFacesContext();
				final ELContext elContext = ctx.getELContext();
				final ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
				// Rows are keyed by page id rather than position, using whatever var this list is
				// set to.
				final ValueExpression expression = expressionFactory.createValueExpression(elContext,
						"#{" + getVar() + ".id}", String.class);
				provider.setRowIdExpression(expression);
				return provider;
			}
		}
		// With no bean or no root page the list has no value.
		return null;
	}

	/**
	 * A row is selected when its page is the second entry of the breadcrumbs,
	 * i.e. the first-level page on the current path.
	 */
	@Override
	public boolean isSelected() {
		final BaseAppNavBean nav = getAppNavBean();
		final IAppNavPage page = (IAppNavPage) getRowData();
		if (nav != null && page != null) {
			try {
				// Index 1 is the first-level page beneath the root at index 0; fewer than two
				// breadcrumbs throws, is caught, and falls back to the inherited selection.
				return page.getId().equals(nav.getBreadcrumbs().get(1).getId());
			} catch (final Exception e) {
			}
		}
		return super.isSelected();
	}
}
