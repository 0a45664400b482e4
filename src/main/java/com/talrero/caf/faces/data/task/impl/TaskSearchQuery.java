/*
 * Deprecated subclass that adds nothing to the portal service TaskSearchQuery; both constructors
 * only delegate to the matching superclass constructor.
 */
package com.talrero.caf.faces.data.task.impl;

/**
 * @deprecated
 * Use com.talrero.portal.service.task.TaskSearchQuery instead.
 */
@Deprecated
public class TaskSearchQuery extends com.talrero.portal.service.task.TaskSearchQuery
{
	
    private static final long serialVersionUID = 8496689199577664994L;

    public TaskSearchQuery()
    {
    	super ();
    }
    
    public TaskSearchQuery(com.talrero.portal.service.task.TaskSearchQuery taskQuery)
    {
    	super(taskQuery);
    }

}
