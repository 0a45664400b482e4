/* Stand-in for the portal server's ITaskDefinition (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.task;

import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

public interface ITaskDefinition extends IView
{
	String getTaskTypeID();

	String getName();

	String getDescription();

	IURI getDelegationRulesFolderURI();
}
