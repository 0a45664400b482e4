package com.talrero.bpm.process;

import java.util.List;

/**
 * An <code>IBpmProcessDefinition</code> contains the definition of a process.
 * A process is a sequence of steps connected by transitions.
 * <p></p>
 * Within a process, each step is identified by a unique ID.
 * <p></p>
 * In addition to the logical definition, the process definition may also 
 * contain the layout information of each step.
 * <p></p>
 */
public interface IBpmProcessDefinition {

  /**
   * Returns the ID of a process definition.
   */
  public String getID();

  /**
   * Returns the name of a process definition.
   */  
  public String getName();

  /**
   * Sets the name of a process definition.
   */    
  public void setName(String name);

  /**
   * Returns the description of a process definition.
   */    
  public String getDescription();

  /**
   * Sets the description of a process definition.
   */    
  public void setDescription(String description);
  
  /**
   * Returns the steps of a process definition.
   * @return
   *          A <code>List</code> containing a list of all steps.
   */    
  public List<IBpmProcessStepDefinition> getSteps();
  
  /**
   * Returns the transitions of a process definition.
   * @return
   *          A <code>List</code> containing a list of all transitions.
   */    
  public List<IBpmProcessTransitionDefinition> getTransitions();
  
  /**
   * Returns a step given its unique step ID
   * @param stepID
   *          The unique step ID to get the step for
   * @return
   *          The step identified my the specified ID.
   */
  public IBpmProcessStepDefinition getStep(String stepID);

  
  /**
   * Returns the start step of a process.
   * @return
   *          The start <code>IBpmProcessStepDefinition</code> of a BPM process.
   */  
  public IBpmProcessStepDefinition getStartStep();

  /**
   * Creates a new step that is appended at the end of a <code>IBpmProcessDefinition</code>'s 
   * list of steps.
   * @param stepName
   *          The name of the step that is to be created.
   * @return
   *          An <code>IBpmProcessStepDefinition</code> object that represents the 
   *          newly created step.
   */  
  public IBpmProcessStepDefinition createStep(String stepName);

  /**
   * Deletes a step from a process.
   * @param stepID
   *          The unique step ID of the step that is to be deleted.
   */
  public void deleteStep(String stepID);
  
  /**
   * Creates a transition between two steps of a process.
   * @param fromStepID
   *          The unique step ID of the source step for the created transition.
   * @param toStepID
   *          The unique step ID of the destination step for the created transition.
   * @return
   *          An IBpmProcessTransitionDefinition representation for the created 
   *          transition.
   */
  public IBpmProcessTransitionDefinition createTransition(String fromStepID, String toStepID);

  /**
   * Deletes a transition between two steps of a process.
   * @param fromStepID
   *          The unique step ID of the source step for the transition to delete.
   * @param toStepID
   *          The unique step ID of the destination step for the transition to delete.
   */
  public void deleteTransition(String fromStepID, String toStepID);

  /**
   * Lays out this process definition.
   * @param layoutEngine
   *          The <u>ID</u> of the engine that will be used to layout this 
   *          process definition.
   * @throws Exception
   */
  public void layout(int layoutEngine) throws Exception;
  
  /**
   * Generates an ASCII / text representation of the process definition 
   * based on the information that is present in this 
   * <code>IBpmProcessDefinition</code> instance.
   * @throws Exception
   */
  public void generateProcessFile() throws Exception;
  
  /**
   * Specifies the process definition in the ASCII / text based input format. 
   * Calling <code>getProcessFile()</code> returns a text / ASCII representation 
   * for this process definition object.
   * @return
   *          The ASCII / text representation for this process definition object.
   */    
  public String getProcessFile();
  
}
