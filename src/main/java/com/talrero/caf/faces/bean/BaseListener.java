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
		// A missing context or view root gives null before any expression is built, so no EL
		// evaluation is attempted without a view.
		if (context == null || context.getViewRoot() == null)
		{
			return null;
		}
		Object bean = resolveExpression(context, "#{" + ActivePageBeanVariableResolver.ACTIVE_PAGE_BEAN_VAR + "}");
		// Any other type, or a null result, is reported as null rather than failing with a cast.
		return (bean instanceof BaseViewBean) ? (BaseViewBean) bean : null;
	}

	/**
	 * Evaluates a value expression such as <code>#{bean.property}</code> in the given context.
	 *
	 * @param context the faces context
	 * @param expression the expression
	 * @return its value
	 */
	protected Object resolveExpression(FacesContext context, String expression)
	{
		// The same ELContext is used to build and to evaluate the expression. The expected type is
		// Object, so the value comes back unconverted.
		ELContext elContext = context.getELContext();
		return context.getApplication().getExpressionFactory().createValueExpression(elContext, expression, Object.class)
			.getValue(elContext);
	}
}
