package com.talrero.bpm.process;

import java.util.List;

/**
 * An <code>IBpmProcessStepDefinition</code> represents a single step of a process.
 * <p></p>
 * In addition to the logical information, the <code>IBpmProcessStepDefinition</code> may 
 * also contain information about the layout of this step when displayed in the process 
 * editor.
 *
 * @see com.talrero.bpm.process.IBpmProcessDefinition
 */
public interface IBpmProcessStepDefinition {

  /**
   * This value specifies a manual step of the process.
   */
  public static final short STEP_TYPE_TASK = 1;
  
  /**
   * This value specifies a subprocess step of the process.
   */
  public static final short STEP_TYPE_SUBPROCESS = 3;

  /**
   * Returns the unique ID of the step in the parent process.
   * @return
   *          The ID of the process step definition.
   */
  public String getID();
  
  /**
   * Returns the name of the step definition.
   * @return
   *          The name of the process step definition.
   */
  public String getName();
  
  /**
   * Sets the name of the step definition.
   * @param stepName
   *          The new name of the process step definition.
   */
  public void setName(String stepName);
  
  /**
   * Returns the type of the step definition. Valid step types are <code>STEP_TYPE_TASK</code>,
   * <code>STEP_TYPE_SUBPROCESS</code>.
   * @return
   *          The step type of the process step definition.
   */
  public short getType();
  
  /**
   * Sets the step definition type.
   * @param newType
   *          The new step definition type. Valid types are 
   *          <code>STEP_TYPE_TASK</code> or <code>STEP_TYPE_SUBPROCESS</code>.
   */
  public void setType(short newType);
  
  /**
   * Returns the subprocess id for a step definition. The subprocess id is mandatory
   * if the type of the step is <code>STEP_TYPE_SUBPROCESS</code>.
   * @return
   *          The id of the subprocess called by this process step.
   */
  public String getSubprocessID();
  
  /**
   * Sets the subprocess id for a step definition. The subprocess id is mandatory
   * if the type of the step is <code>STEP_TYPE_SUBPROCESS</code>. In all other cases
   * the specified id will be ignored.
   * @param subprocessID
   *          The new id of the subprocess to be called by this process step.
   */
  public void setSubprocessID(String subprocessID);
  
  /**
   * Determines the icon to be displayed for a step definition.
   * @return
   *          The name of the icon file.
   */
  public String getIcon();
  
  /**
   * Sets the icon to be displayed for a step definition.
   * @param newIcon
   *          The name of the icon file to be specified.
   */
  public void setIcon(String newIcon);
  
  /**
   * Returns all fromTransitions from this stepDefinition.
   * fromTransitions: Returns all transitions to this stepDefinition.
   * @return
   *          fromTransitions from this stepDefinition
   */
  public List<IBpmProcessTransitionDefinition> getFromTransitions();

  /**
   * Returns all toTransitions from this stepDefinition.
   * @return
   *          toTransitions from this stepDefinition
   */
  public List<IBpmProcessTransitionDefinition> getToTransitions();

}
