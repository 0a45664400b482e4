/*
 * Result-table page bean for a task inbox that opens the task on the current row in a details
 * portlet. openTask builds a render URL from the preferred details page and portlet, falling back
 * to values on the row's task info, adds the task ID, attaches cancel and finish URLs, and
 * redirects. The finish URL targets a refresh of the active page's task search provider, either by
 * the annotated method name or by an EL method expression, depending on a context init parameter.
 * acceptAndOpenTask accepts the task first and then opens it. Row values come through the row EL
 * variable.
 */
package com.talrero.caf.faces.bean.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.portlet.PortletAction;
import com.talrero.caf.faces.bean.search.BaseTableSearchResultPageBean;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.task.impl.TaskContentProviderExtended;
import com.talrero.caf.portlet.IPortletURL;

import java.security.SecureRandom;

import javax.el.MethodExpression;

public abstract class BaseTaskInboxResultPageBean extends BaseTableSearchResultPageBean 
{
	private static final long serialVersionUID = 1L;

	public String getTaskDetailsPage() throws Exception
	{
		// A details page set in the active preferences wins; only when it is null or empty is the
		// page ID stored on the current row's task info used.
		String page = (String)resolveExpression("#{activePreferencesBean.taskDetailsPage}");
		
		if (StringTools.isEmpty(page)) {
			page = (String)resolveExpression("#{row.taskInfo.taskDetailsPageID}");
		}
		
		return page;
	}	
	
	public String getTaskDetailsPortlet() throws Exception
	{
		String portlet = (String)resolveExpression("#{activePreferencesBean.taskDetailsPortlet}");
		
		if (StringTools.isEmpty(portlet)) {
			portlet = (String)resolveExpression("#{row.taskInfo.taskViewPortletID}");
		}
		
		return portlet;
	}
	
    /**
     * Runs through the finish URL when annotated portlet actions are on; it calls refresh on the
     * task search provider with no arguments and no expected return type. axsrft=false matches
     * setAXSRFT(false) on that URL.
     */
    @PortletAction(axsrft=false)    
    public void refreshTaskSearchProvider()
    {
    	MethodExpression exp = createMethodExpression("#{activePageBean.taskSearchProvider.refresh}",null, new Class[0]);
    	exp.invoke(getFacesContext().getELContext(), null);
    }
	
    public void openTask() throws Exception 
    {
    	// ConvertUtils.isTrue on the ANNOTATED_PORTLET_ACTIONS init parameter decides whether the
    	// finish URL names refreshTaskSearchProvider or carries the raw EL expression.
    	boolean annotatedAction = ConvertUtils.isTrue(getFacesContext().getExternalContext().getInitParameter("ANNOTATED_PORTLET_ACTIONS"));
		
        IPortletURL taskUrl = createRenderUrl();
        
        // Clears whatever the new render URL starts with, so it carries only the values set below.
        taskUrl.clearParameters();
        taskUrl.clearState();        

        taskUrl.setBaseURL(getTaskDetailsPage());
        taskUrl.setPortlet(getTaskDetailsPortlet());
        taskUrl.setParameter("taskID", getCurrentTaskID());
        // A random double as requestID makes two openings of the same task produce different URLs.
        taskUrl.setParameter("requestID", String.valueOf(new SecureRandom().nextDouble()));
      
        // Cancel renders the current page again, and finish runs the refresh action; both set the
        // global wmp_ks parameter to true.
        IPortletURL cancelUrl = createRenderUrl();        
        cancelUrl.setGlobalParameter("wmp_ks", "true");
        
        IPortletURL finishUrl = createActionUrl();
        finishUrl.setGlobalParameter("wmp_ks", "true");
        finishUrl.setTargetAction( annotatedAction ? "refreshTaskSearchProvider" : "#{activePageBean.taskSearchProvider.refresh}");
        finishUrl.setAXSRFT(false);

        // Both URLs are passed as string parameters on the task URL, so they must be built before
        // it is serialized for the redirect.
        taskUrl.setParameter("cancelUrl", cancelUrl.toString());
        taskUrl.setParameter("finishUrl", finishUrl.toString());
        
        getFacesContext().getExternalContext().redirect(taskUrl.toString());
    }
    
	/**
	 * If acceptTask throws, the exception propagates and no redirect happens.
	 */
	public void acceptAndOpenTask() throws Exception
    {
        TaskContentProviderExtended provider = new TaskContentProviderExtended(); 
        provider.setTaskID(getCurrentTaskID());
        provider.acceptTask();
        
        openTask();
    }
	
    /**
     * Shared by openTask and acceptAndOpenTask, so both act on the same row's taskID.
     */
    protected String getCurrentTaskID() 
    {
        return (String) resolveExpression("#{row.taskInfo.taskID}");
    }	
}
