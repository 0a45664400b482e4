package com.talrero.bpm.process;

import java.util.Date;
import java.util.List;

/**
 * An <code>IBpmProcess</code> represents a running instance of an
 * <code>IBpmProcessDefinition</code>.
 * @see com.talrero.bpm.process.IBpmProcessDefinition
 */
public interface IBpmProcess {

  /**
   * Undefined status of the process.
   */
  public final static int PROCESS_STATUS_UNDEFINED = 0;
  
  /**
   * Process is running.
   */
  public final static int PROCESS_STATUS_STARTED = 1;
  
  /**
   * Process has ended.
   */
  public final static int PROCESS_STATUS_ENDED = 2;
  
  /**
   * Process has failed.
   */
  public final static int PROCESS_STATUS_FAILED = 4;
  
  /**
   * Process is suspended.
   */
  public final static int PROCESS_STATUS_SUSPENDED = 8;
  
  /**
   * Process has been resumed.
   */
  public final static int PROCESS_STATUS_RESUMED = 2048;
  
  /**
   * Process has been cancelled.
   */
  public final static int PROCESS_STATUS_CANCELLED = 1024;
  
  /**
   * Reads the process definition that this <code>IBpmProcess</code> is based 
   * on.
   * @return
   *          The <code>IBpmProcessDefinition</code> that was used to create this 
   *          <code>IBpmProcess</code> instance. 
   * @throws Exception
   *          Thrown if any exception occurred during the reading of the 
   *          <code>IBpmProcessDefinition</code>.
   */
  public IBpmProcessDefinition getProcessDefinition() throws Exception;

  /**
   * Returns the ID of the process.
   */
  public String getID();

  /**
   * Identifies the parent process if this instance is a sub-process of a 
   * superior process.
   */
  public String getParentProcessID();
  
  /**
   * Identifies the parent step if this instance is a sub-process of a 
   * superior process.
   */
  public String getParentStepID();

  /**
   * Returns date when the process was started.
   */
  public Date getCreatedDate();

  /**
   * Returns date when the process was last modified.
   */
  public Date getLastModifiedDate();

  /**
   * Returns the name of the user who started the process.
   */
  public String getCreatedBy();

  /**
   * Name of the user who last modified the process.
   */
  public String getLastModifiedBy();

  /**
   * Returns name of this process.
   */
  public String getName();
  
  /**
   * Sets the name of this process.
   */
  public void setName(String name);  

  /**
   * Returns status of the process. The status can have one of the following values:
   * PROCESS_STATUS_UNDEFINED, PROCESS_STATUS_STARTED etc.
   * @return
   *          The status of the process.
   */
  public int getStatus();

  /**
   * Sets the status of the process.
   * @param newStatus
   *          The new process status.
   */
  public void setStatus(int newStatus);

  /**
   * Reads a process step by it's ID.
   * @param stepID
   *          The ID of the step to read.
   * @return
   *          The <code>IBpmProcessStep</code> object. If no step exists with
   *          the specified id, <code>null</code> is returned.
   * @throws Exception
   *          Thrown if any exception occurred during the reading 
   *          of the <code>IBpmProcessStep</code>.
   */
  public IBpmProcessStep getStep(String stepID) throws Exception;

  /**
   * Add the definition of a step based on an existing step definition to this
   * process instance.
   * @param stepDefinitionID
   *          The ID of the step definition
   * @return
   *          The newly created <code>IBpmProcessStep</code> object
   * @throws Exception
   *          Thrown if any exception occurred during the creation
   *          of the <code>IBpmProcessStep</code>.
   */
  public IBpmProcessStep addStep(String stepDefinitionID) throws Exception;

  /**
   * Removes a step from a process instance.
   * @param stepID
   *          The ID of the step to be removed
   * @throws Exception
   *          Thrown if any exception occurred during the removal of the
   *          <code>IBpmProcessStep</code>.
   */
  public void deleteStep(String stepID) throws Exception;
    
  /**
   * Add a transition to this process.
   * @param fromStepID
   *          The ID of the step that is to be the source of the transition
   * @param toStepID
   *          The ID of the step that is to be the target of the transition
   * @return
   *          The newly created <code>IBpmProcessTransition</code> object
   * @throws Exception
   *          Thrown if any exception occurred during the creation
   *          of the <code>IBpmProcessTransition</code>.
   */
  public IBpmProcessTransition addTransition(String fromStepID, String toStepID) throws Exception;

  /**
   * Returns all transitions of this process.
   */
  public List<IBpmProcessTransition> getTransitions() throws Exception;  

  /**
   * Returns all steps of this process.
   */
  public List<IBpmProcessStep> getSteps() throws Exception;
  
  /**
   * Returns all errors of this process.
   */
  public List<IBpmProcessError> getErrors() throws Exception;
  
  /**
   * Add a new error to this process.
   */
  public void addError(String errorMessage, String errorStackTrace, String serverID) throws Exception;

}
