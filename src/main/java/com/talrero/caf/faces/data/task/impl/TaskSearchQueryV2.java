/*
 * Deprecated subclass of the portal TaskSearchQueryV2 whose constructors delegate to the
 * superclass.
 */
package com.talrero.caf.faces.data.task.impl;

/**
 * Use com.talrero.portal.service.task.TaskSearchQueryV2 instead.
 */
@Deprecated
public class TaskSearchQueryV2 
    extends com.talrero.portal.service.task.TaskSearchQueryV2
{
      
    private static final long serialVersionUID = 9043314837277060430L;

	public TaskSearchQueryV2()
    {
        super();
    }
    
    /**
     * After the superclass copy, sort field, sort order and the from and to indexes are set again
     * from the source, so these four always match it.
     */
    public TaskSearchQueryV2(TaskSearchQueryV2 taskQuery)
    {
    	super(taskQuery);
		setSortBy( taskQuery.getSortBy() );
		setSortOrder( taskQuery.getSortOrder() );
		setFromIndex( taskQuery.getFromIndex() );
		setToIndex( taskQuery.getToIndex() );

    }
    
	public TaskSearchQueryV2(TaskSearchQuery taskQuery)
	{
		super(taskQuery);
	}

    public TaskSearchQueryV2(com.talrero.portal.service.task.TaskSearchQuery taskQuery)
	{
		super(taskQuery);
	}
}
