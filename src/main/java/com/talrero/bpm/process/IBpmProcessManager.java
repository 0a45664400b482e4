package com.talrero.bpm.process;

import java.util.List;

/**
 * <code>IBpmProcessManager</code> is the central access point for reading or 
 * accessing information about processes, e.g. search 
 * <code>IBpmProcess</code> instances or <code>IBpmProcessDefinition</code>s. 
 * 
 * <p></p>
 * Instances of this interface can be created using the 
 * <code>BpmProcessManagerFactory</code> class.
 * 
 * @see com.talrero.bpm.process.BpmProcessManagerFactory
 */
public interface IBpmProcessManager {
  
  /**
   * Creates an empty instance of an <code>IBpmProcessDefinition</code>. To be 
   * able to use this instance for creating executable BPM process instances, 
   * the <code>IBpmProcessDefinition</code> instance has to be specified using 
   * an updateProcessDefinition() call.
   * @return
   *          An empty <code>IBpmProcessDefinition</code> instance (exists only 
   *          locally).
   * @throws Exception
   *          Thrown if an exception occurred during the creation of the 
   *          <code>IBpmProcessDefinition</code>.
   */
  public IBpmProcessDefinition createProcessDefinition() throws Exception;
  
  /**
   * Deletes a process definition from the backend. Note that all existing <code>IBpmProcess</code> 
   * instances that have been created based on this definition are not deleted.
   * @param id
   *          The ID of the <code>IBpmProcessDefinition</code> that is to be deleted.
   * @throws Exception
   *          Thrown if an exception occurred during the deletion of the 
   *          <code>IBpmProcessDefinition</code>.
   */
  public void deleteProcessDefinition(String id) throws Exception ;
  
  /**
   * Returns an <code>IBpmProcessDefinition</code> from the backend. This 
   * existing <code>IBpmProcessDefinition</code> can for example be used as a 
   * base to create new <code>IBpmProcess</code> instances.
   * @param id
   *          The id of the <code>IBpmProcessDefinition</code> to fetch from the 
   *          backend.
   * @throws Exception
   *          Thrown if an exception occured during the reading of the 
   *          <code>IBpmProcessDefinition</code>.
   * @return
   *          The executable <code>IBpmProcessDefinition</code> instance.
   */
  public IBpmProcessDefinition getProcessDefinition(String id) throws Exception;
  
  /**
   * Updates a <code>IBpmProcessDefinition</code> in the backend. Use the 
   * <code>IBpmProcessDefinition</code> interface to update an already existing 
   * <code>IBpmProcessDefinition</code>. Note that updating an 
   * <code>IBpmProcessDefinition</code> will not change any existing instances 
   * of this process.
   * @param processDefinition
   *          The modified <code>IBpmProcessDefinition</code>.
   * @throws Exception
   *          Thrown if an exception occurred during the updating of the 
   *          <code>IBpmProcessDefinition</code>.
   */
  public void updateProcessDefinition(IBpmProcessDefinition processDefinition) throws Exception;

  /**
   * Searches for <code>IBpmProcess</code> instances.
   * @param query
   *          Specifies the search criteria.
   * @return
   *          A list of <code>IBpmProcess</code> objects, matching the 
   *          specified <code>BpmProcessSearchQuery</code>.
   * @throws Exception
   *          Thrown if an exception occurred during the searching of the 
   *          <code>IBpmProcess</code> objects matching the specified 
   *          <code>BpmProcessSearchQuery</code>.
   */
  public List<IBpmProcess> searchProcesses(BpmProcessSearchQuery query) throws Exception;
  
  /**
   * Creates a new <code>IBpmProcess</code> object using the 
   * <code>IBpmProcessDefinition</code> with the specified name.
   * @param name
   *          The process name of the new <code>IBpmProcess</code>.
   * @return
   *          The newly created <code>IBpmProcess</code>.
   * @throws Exception
   *          Thrown if an exception occurred during the creation of the 
   *          <code>IBpmProcess</code>.
   */
  public IBpmProcess createProcess(String name) throws Exception;
  
  /**
   * Creates a new subprocess object using the specified parent 
   * process id and step id to identify the parent step.
   * @param parentProcessID
   *          The ID of the parent process.
   * @param parentStepID
   *          The ID of the parent step.
   * @param name
   *          The new subprocess name.
   * @param parentProcessIteration
   *          The iteration count of the parent process.
   * @return
   *          The newly created subprocess.
   * @throws Exception
   *          Thrown if an exception occurred during the creation of the 
   *          subprocess.
   */
  public IBpmProcess createSubprocess(String parentProcessID, String parentStepID, String name, short parentProcessIteration) throws Exception;
  
  /**
   * Returns a <code>IBpmProcess</code> instance by it's ID.
   * @param id
   *          The ID of the <code>IBpmProcess</code> to be fetched.
   * @throws Exception
   *          Thrown if an exception occurred during the reading of the 
   *          <code>IBpmProcess</code>.
   * @return
   *          The fetched <code>IBpmProcess</code>.
   */
  public IBpmProcess getProcess(String id) throws Exception;
  
  /**
   * Deletes an <code>IBpmProcess</code>. 
   * @param id
   *          The ID of the <code>IBpmProcess</code> to be deleted.
   * @throws Exception
   *          Thrown if an exception occurred during the deletion of the 
   *          <code>IBpmProcess</code>.
   */
  public void deleteProcess(String id) throws Exception;
  
  /**
   * Updates an <code>IBpmProcess</code> object. Use the <code>IBpmProcess</code> 
   * interface to modify a <code>IBpmProcess</code> and then update it by 
   * calling this method. 
   * @param process
   *          The modified <code>IBpmProcess</code> to update.
   * @throws Exception
   *          Thrown if an exception occurred during updating of the 
   *          <code>IBpmProcess</code>.
   */
  public void updateProcess(IBpmProcess process) throws Exception;
  
  /**
   * Creates a status entry for a <code>IBpmProcess</code>.
   * @param statusChange
   *          The <code>IBpmStepStatusChange</code> representing the status
   *          change to store in the back-end.
   * @throws Exception
   *          Thrown if an exception occurred during the creating in the 
   *          back end.
   */
  public void createStatusRecord(IBpmStepStatusChange statusChange) throws Exception;

}
