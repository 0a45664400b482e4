package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.bean.BaseFacesBean;
import com.talrero.caf.faces.data.task.ITaskContentProvider;

/**
 * Base class for the java class bind rule context.
 * 
 */
public class BaseTaskRuleContext extends BaseFacesBean {
	
	protected ITaskContentProvider getCurrentTask() {
		// Returns null if #{currentTask} does not resolve to anything.
		return (ITaskContentProvider)resolveExpression ("#{currentTask}"); //$NON-NLS-1$;
	}
	
}
