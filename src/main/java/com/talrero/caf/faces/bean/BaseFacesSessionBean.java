/*
 * Base for session-scope beans that calls release() when the bean is removed from the HTTP
 * session, including when the session is invalidated. It also holds a page-flow expiry flag, false
 * by default, for callers that use IPageFlowScopeAdapter.
 */
package com.talrero.caf.faces.bean;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public abstract class BaseFacesSessionBean extends BaseFacesBean implements HttpSessionBindingListener, IPageFlowScopeAdapter
{
	protected Boolean fExpireWithPageFlow = Boolean.FALSE;

	public BaseFacesSessionBean()
	{
	}

	/*
	 * @see com.talrero.caf.faces.bean.IPageFlowScopeAdapter#getExpireWithPageFlow()
	 */
	@Override
	public Boolean getExpireWithPageFlow()
	{
		return fExpireWithPageFlow;
	}

	/*
	 * @see com.talrero.caf.faces.bean.IPageFlowScopeAdapter#setExpireWithPageFlow(java.lang.Boolean)
	 */
	@Override
	public void setExpireWithPageFlow(Boolean value)
	{
		fExpireWithPageFlow = value;
	}

	protected abstract void release();

	// --------------- HttpSessionBindingListener -----------------

	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	@Override
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		// Subclasses free their resources in release; it runs on every unbind from the session.
		release();
	}

}
