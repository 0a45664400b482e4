package com.talrero.bpm.process;

/**
 * This is the factory class for creating instances of 
 * <code>IBpmProcessManager</code>.
 * @see com.talrero.bpm.process.IBpmProcessManager
 */
public class BpmProcessManagerFactory {

  /**
   * Holds the single process-wide implementation; it stays null until setFactoryImpl is called,
   * and every getBpmProcessManager call goes through it.
   */
  static IBpmProcessManagerFactory factoryImpl;

  /**
   * Interface allowing the actual creation of the 
   * <code>IBpmProcessManager</code>.
   * This allows the exact implementation of the 
   * <code>IBpmProcessManager</code> to be added at runtime.
   * @see #setFactoryImpl(com.talrero.bpm.process.BpmProcessManagerFactory.IBpmProcessManagerFactory)
   */
  public interface IBpmProcessManagerFactory {
    /**
     * Creates an <code>IBpmProcessManager</code> instance.
     * @param userName
     *          The name of the user the IBpmProcessManager instance is created 
     *          for.
     * @return The created <code>IBpmProcessManager</code> instance.
     */
    public IBpmProcessManager createBpmProcessManager(String userName);
  }

  /**
   * Sets the implementation of the <code>IBpmProcessManagerFactory</code> 
   * interface to be used for the actual creation of the 
   * <code>IBpmProcessManager</code> instance.
   * @param iFactoryImpl
   *          The implementation of the 
   *          <code>IBpmProcessManagerFactory</code> interface to be used 
   *          for the actual creation of the <code>IBpmProcessManager</code> 
   *          instances.
   */
  public static void setFactoryImpl(IBpmProcessManagerFactory iFactoryImpl) {
    // A later call replaces the earlier implementation for all callers, and passing null puts the
    // factory back into the unset state.
    factoryImpl = iFactoryImpl;
  }

  /**
   * Creates an <code>IBpmProcessManager</code> instance.
   * @param userName
   *          The name of the user the IBpmProcessManager instance is created 
   *          for.
   * @return The created <code>IBpmProcessManager</code> instance.
   */
  public static IBpmProcessManager getBpmProcessManager(String userName) {

    // Without a registered implementation there is no fallback, so callers must make sure
    // setFactoryImpl ran before asking for a manager.
    if (factoryImpl != null) {
      // The user name is passed through unchanged; any null or empty handling belongs to the
      // registered implementation.
      return factoryImpl.createBpmProcessManager(userName);
    } else {
      throw new IllegalStateException(
          "IBpmProcessManagerFactory is not set!");
    }
  }

}
