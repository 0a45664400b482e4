package com.talrero.bpm.process;

/**
 * An IBpmProcessTransitionDefinition represents a transition between two 
 * <code>IBpmProcessStepDefinition</code>s.
 * A transition specifies which process step is the source and which one is the target of the 
 * transition.
 * 
 *
 */
public interface IBpmProcessTransitionDefinition {
  
  /**
   * Returns the ID of the source process step of the transition.
   */ 
  public String getFromStepID();
  
  /**
   * Returns the ID of the target process step of the transition.
   */
  public String getToStepID();

}
