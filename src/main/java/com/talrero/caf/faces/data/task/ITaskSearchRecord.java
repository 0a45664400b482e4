package com.talrero.caf.faces.data.task;

import java.util.Map;

/**
 * Simple holder for the result search set record
 * containing a task instance and the metdata that
 * has been provide (if requested) for the given search
 */
public interface ITaskSearchRecord
{

	/**
	 * Get the task itself
	 */
	public ITask getTask();

	/**
	 * Get the extended metadata for this task
	 *
	 * @return map of id to object for metdata
	 */
	public Map<String, Object> getBusinessData();

}
