package com.talrero.caf.faces.component.nav;

import com.talrero.caf.faces.bean.nav.BaseAppNavBean;
import com.talrero.caf.faces.component.table.html.DataList;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

/**
 * Base navigation list component.
 * 
 */
public class NavList extends DataList {
	private static final long serialVersionUID = 1L;

	/**
	 * Available component properties.
	 */
	protected enum PropertyKeys {
		appNavBean
	}

	/**
	 * Returns the app nav bean. When none is set, it is resolved from
	 * <code>#{activePageBean.appNavBean}</code>.
	 * 
	 * @return the app nav bean
	 */
	public BaseAppNavBean getAppNavBean() {
		// An explicitly set bean takes precedence over the EL lookup.
		BaseAppNavBean nav = (BaseAppNavBean) getStateHelper().eval(PropertyKeys.appNavBean, null);
		if (nav == null) {
			final ELContext elContext = getFacesContext().getELContext();
			final ExpressionFactory expressionFactory = getFacesContext().getApplication().getExpressionFactory();
			final ValueExpression ve = expressionFactory.createValueExpression(elContext, "#{activePageBean.appNavBean}",
					BaseAppNavBean.class);
			// Evaluated on every call while unset and never cached, so it follows the active page
			// bean; it may still be null.
			nav = (BaseAppNavBean) ve.getValue(elContext);
		}
		return nav;
	}

	/**
	 * Sets the app nav bean.
	 * 
	 * @param appNavBean
	 *            the app nav bean
	 */
	public void setAppNavBean(final BaseAppNavBean appNavBean) {
		// The bean is held in component state, so it is saved along with the view.
		getStateHelper().put(PropertyKeys.appNavBean, appNavBean);
	}
}
