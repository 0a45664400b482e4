package com.talrero.bpm.process;

/**
 * <code>IBpmStepStatusChange</code> defines a generic interface for step 
 * status information to be passed to createStatusRecord of the 
 * <code>IBpmProcessManager</code> interface.
 *
 */
public interface IBpmStepStatusChange {
  
  /**
   * Specifies the unique ID of the affected process instance.
   */
  public String getProcessInstanceID() throws Exception;
  
  /**
   * Specifies the iteration counter of the affected process instance
   */
  public int getProcessIteration() throws Exception;
  
  /**
   * Specifies the ID of the affected process step.
   */
  public String getStepID() throws Exception;
  
  /**
   * Specifies the iteration counter of the affected process step
   */
  public int getStepIteration() throws Exception;
  
  /**
   * Specifies the affected status using the step status constants defined 
   * in <code>IBpmProcessStep</code>.
   */
  public int getStatus();
  
  /**
   * Specifies the name of the user setting the status
   */
  public String getUserName() throws Exception;
  
  /**
   * Specifies if the task audit feature is enabled, which means if storing to the 
   * task audit log is enabled.
   */
  public boolean isTaskAuditEnabled() throws Exception;
  
  /**
   * Specifies the ID of the BPM server where the data have been changed.
   * @return
   */
  public String getServerID();

}
