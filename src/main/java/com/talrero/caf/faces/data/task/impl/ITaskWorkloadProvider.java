package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.rules.IRule;

import java.util.Map;

/**
 * Provider that runs a workgroup selection rule for one task; workgroup, rule and task ID are set
 * before the rule runs and getResult reads the outcome.
 */
public interface ITaskWorkloadProvider {

	/**
	 * Initializes the provider with any default parameter values.
	 * 
	 * @throws Exception
	 */
	void init(Map<String, ?> params) throws Exception;

	/**
	 * Returns the workgroup used for running the selection rule. 
	 * This must be set in order for the rule to be run.
	 * 
	 * @return the workgroup for running the selection rule
	 */
	String getWorkgroup();

	/**
	 * Sets the workgroup to be used for running the selection rule. 
	 * 
	 * @param workgroup the workgroup name for running the selection rule
	 */
	void setWorkgroup(String workgroup);

	/**
	 * Returns the workgroup available members values if they are available
	 * 
	 * @return the workgroup members to be used for running the selection rule. 
	 */
	Object[] getWorkgroupMembers();

	/**
	 * Sets the workgroup members to be used for running the selection rule.
	 * 
	 * @param members the workgroup members names for running the selection rule.
	 */
	void setWorkgroupMembers(Object[] members);

	/**
	 * Returns the rule currently set for this ContentProvider
	 * 
	 * @return the rule for running the workgroup selection rule. 
	 */
	IRule getRule();

	/**
	 * Sets the rule for this provider to the given rule instance. 
	 * 
	 * @param rule the IRule instance for running the selection rule
	 */
	void setRule(IRule rule);

	/**
	 * Returns the specific task ID set for this workload provider
	 * 
	 * @return the taskID for running the workgroup selection rule
	 */
	String getTaskID();

	/**
	 * Sets the task ID used for running the workgroup selection rule.  The value this should
	 * be set to before running the rule is the task id of the task that is being selected to.
	 * 
	 * @param taskID the taskID for running the selection rule.
	 */
	void setTaskID(String taskID);

	
	/**
	 * Returns the result of running the workgroup selection rule, which is
	 * the workgroup name.
	 * 
	 * @return the result of the workgroup selection rule.
	 */
	public Object getResult();

}
