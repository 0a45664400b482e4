/*
 * Portlet page bean for task details pages, adding only a serialization version.
 */
package com.talrero.caf.faces.bean.task;

import com.talrero.caf.faces.bean.BasePortletPageBean;

public class BaseTaskDetailsPageBean extends BasePortletPageBean 
{
	private static final long serialVersionUID = 1L;	
}
