package com.talrero.caf.faces.bean;

import com.talrero.caf.event.ICAFEvent;

/**
 * Base class which provides implementations for some of the common CAF event
 * handling operations.
 * 
 */
public class BaseEventHandlerBean extends BaseFacesBean {
  /**
   * Gets the <code>event</code> that has fired through this class.
   * 
   * @return The value of the <code>event</code> expression in the JSF EL.
   */
  public ICAFEvent getEvent() {
    // Returns null when no event has been published under the EL name "event", so callers must
    // check before use.
    return (ICAFEvent) resolveExpression("#{event}");
  }

  /**
   * Logs the string representation (via <code>toString()</code>) of the current
   * event.
   */
  public void logEvent() {
    // Throws NullPointerException when no event is bound, because getEvent() is dereferenced
    // without a check.
    log(getEvent().toString());
  }
}
