package com.talrero.bpm.process;

import java.util.Date;
import java.util.List;

/**
 * An <code>IBpmProcessStep</code> represents an executable process step. 
 * <code>IBpmProcessSteps</code>s correspond to the <code>IBpmProcessStepDefinition</code>s 
 * that have been used to create the <code>IBpmProcess</code>.
 * 
 *
 */
public interface IBpmProcessStep {
  
  /**
   * Undefined status of an process step.
   */
  public final static int STEP_STATUS_UNDEFINED = 0;
  
  /**
   * Step has been started.
   */
  public final static int STEP_STATUS_STARTED = 1;
  
  /**
   * Step has ended.
   */
  public final static int STEP_STATUS_ENDED = 2;
  
  /**
   * Step has failed.
   */
  public final static int STEP_STATUS_FAILED = 4;
  
  /**
   * Step is suspended.
   */
  public final static int STEP_STATUS_SUSPENDED = 8;
  
  /**
   * Step has been resumed.
   */
  public final static int STEP_STATUS_RESUMED = 2048;
  
  /**
   * Step has been cancelled.
   */
  public final static int STEP_STATUS_CANCELLED = 1024;

  /**
   * Returns the <code>IBpmProcess</code> that owns this <code>IBpmProcessStep</code>.
   * @return
   *          The <code>IBpmProcess</code> that owns this <code>IBpmProcessStep</code>.
   */
  public IBpmProcess getProcess();
  
  /**
   * Reads the <code>IBpmProcessStepDefinition</code> that this 
   * <code>IBpmProcessStep</code> is based on. 
   * @return
   *          The <code>IBpmProcessStepDefinition</code> that was used to create this 
   *          <code>IBpmProcessStep</code>.
   * @throws Exception
   *          Thrown if an exception occurred during the reading of the 
   *          <code>IBpmProcessStepDefinition</code>.
   */
  public IBpmProcessStepDefinition getStepDefinition() throws Exception;

  /**
   * Returns the ID of the step definition the step is based on.
   * @return
   *          The ID of the step definition.
   * @throws Exception
   *          Thrown if an exception occurred during the reading from the backend.
   */
  public String getStepID() throws Exception;

  /**
   * Returns the date when the performing of the step was started.
   * @return
   *          The date when the performing of this step was started.
   * @throws Exception
   *          Exception thrown during the reading at the backend storage.
   */
  public Date getStartDate() throws Exception;

  /**
   * Returns date when process step has ended.
   * @return
   *          The date when process step has ended.
   * @throws Exception
   *          Exception thrown during the reading at the backend storage.
   */
  public Date getEndDate() throws Exception;

  /**
   * Specifies the status of the step.
   * @return
   *          Step status, one of the <code>STEP_STATUS_</code> constants.
   */
  public int getStatus();
  
  /**
   * Sets the status of the process step.
   * @param newStatus
   *          The new status of the process step.
   */
  public void setStatus(int newStatus);

  /**
   * Returns name of this process step.
   * @return
   *          The name of this process step.
   */
  public String getName();

  /**
   * Sets name of this process step.
   * @param newName
   *          The new name of the process step.
   */
  public void setName(String newName);

  /**
   * Gets the ID of a human task this step is performed within.
   * @return
   *          The ID of the human task.
   */
  public String getTaskID();
  
  /**
   * Sets the ID of a human task this step is performed within.
   * @param newTaskID
   *          The new ID of the human task.
   */  
  public void setTaskID(String newTaskID);
  
  /**
   * Gets the status of a human task this step is performed within.
   * @return
   *          The status of the human task.
   */  
  public String getTaskStatus();
  
  /**
   * Sets the status of a human task this step is performed within.
   * @param newTaskStatus
   *          The new task status.
   */  
  public void setTaskStatus(String newTaskStatus);
  
  /**
   * Gets the ID of the type of task this step is performed within.
   * @return
   *          the ID of the type of the human task.
   */
  public String getTaskTypeID();

  /**
   * Sets the ID of the type of task this step is performed within.
   * @param newTaskTypeID
   *          The new task type ID.
   */
  public void setTaskTypeID(String newTaskTypeID);

  /**
   * Returns the list of users performing this step.
   * 1..n users may complete the execution of this process step within a human task.
   * @return 
   *          The list of users performing this step.
   */
  public List<String> getTaskUsers();
  
  /**
   * Adds a user to the list of users performing this process step within a human task.
   * 1..n users may complete the execution of this process step within a human task.
   * @param taskUser
   *          The The user to be added.
   */
  public void addTaskUser(String taskUser);
  
  /**
   * Removes a user from the list of users performing this process step within a human task.
   * 1..n users may complete the execution of this process step within a human task.
   * @param taskUser
   *          The The user to be removed.
   */
  public void removeTaskUser(String taskUser);
  
  /**
   * Returns the custom metadata fields for this step.
   * @return
   *          The custom metadata fields for this step.
   */
  public IBpmProcessCustomFields getCustomFields();
  
  /**
   * Returns the list of errors logged during the execution of this step.
   * @return
   *          The list of errors occurred during the execution of this step.
   * @throws Exception
   *          Exception thrown during the reading at the backend storage.
   */
  public List<IBpmProcessError> getErrors() throws Exception;
  
  /**
   * Adds the specified error message and the associated stack trace to the
   * list of errors recorded for this step.
   * @param errorMessage
   *          The error message.
   * @param errorStackTrace
   *          The error stack trace.
   * @param serverID
   *          The ID of the server where the error occurred.
   * @throws Exception
   *          Exception thrown during the storage in the back-end.
   */
  public void addError(String errorMessage, String errorStackTrace, String serverID) throws Exception;
  
}
