package com.talrero.bpm.process;

import java.util.Date;

/**
 * An IBpmProcessTransition represents a transition between two <code>IBpmProcessStep</code>s.
 * A transition specifies which process step is the source and which one is the target of the 
 * transition.
 * 
 *
 */
public interface IBpmProcessTransition {
  
  /**
   * Returns the timestamp when the transition was created.
   */
  public Date getTimestamp();

  /**
   * Returns ID of the source process step of the transition.
   */ 
  public String getFromStepID();
  
  /**
   * Returns ID of the target process step of the transition.
   */ 
  public String getToStepID();

}
