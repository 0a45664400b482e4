package com.talrero.bpm.process;

import java.util.Date;

/**
 * <code>IBpmProcessError</code> represents an error that occurred during 
 * the execution of a process and is attached to a specific <code>IBpmProcess</code> 
 * instance.
 *
 */
public interface IBpmProcessError {

  /**
   * The time at which the error was recorded, as opposed to the time of the process or step it is
   * attached to.
   */
  public Date getTimestamp();
  
  public String getErrorMessage();
  
  public String getErrorStackTrace();
  
  /**
   * Identifies the server that recorded the error, matching the serverID passed to addError.
   */
  public String getServerID();
  
}
