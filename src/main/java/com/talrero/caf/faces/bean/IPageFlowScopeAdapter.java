package com.talrero.caf.faces.bean;

/**
 * Adapter for objects that may expire together with their page flow.
 */
public interface IPageFlowScopeAdapter {
  // ---------------------------------------------------------------------------
  // ABSTRACT MEMBERS
  // ---------------------------------------------------------------------------
  public Boolean getExpireWithPageFlow();
  /**
   * A Boolean, so null is allowed alongside true and false.
   */
  public void    setExpireWithPageFlow(Boolean value);
  
}
