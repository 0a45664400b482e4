package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.view.el.ActivePageBeanVariableResolver;

import java.io.Serializable;

import javax.el.ELContext;
import javax.faces.context.FacesContext;

/**
 * Base of the CAF listeners: a listener is registered with the application
 * and kept with it, so it must be serializable. It can reach the page bean of
 * the current view.
 */
public abstract class BaseListener implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the page bean of the current view: the bean that
	 * <code>#{activePageBean}</code> resolves to.
	 *
	 * @param context the faces context
	 * @return the page bean, or null when the view has none or it is no {@link BaseViewBean}
	 */
	protected BaseViewBean getPageBean(FacesContext context)
	{
		if (context == null || context.getViewRoot() == null)
		{
			return null;
		}
		ELContext elContext = context.getELContext();
		Object bean = context.getApplication().getExpressionFactory().createValueExpression(elContext,
			"#{" + ActivePageBeanVariableResolver.ACTIVE_PAGE_BEAN_VAR + "}", Object.class).getValue(elContext);
		return (bean instanceof BaseViewBean) ? (BaseViewBean) bean : null;
	}
}
