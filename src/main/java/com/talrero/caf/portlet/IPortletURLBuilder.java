/*
 * Interface whose two methods return render or action IPortletURL objects without taking a context
 * argument.
 */
package com.talrero.caf.portlet;

public interface IPortletURLBuilder {
	public IPortletURL createRenderURL();
	public IPortletURL createActionURL();
}
