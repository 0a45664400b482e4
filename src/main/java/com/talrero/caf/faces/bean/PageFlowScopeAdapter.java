/*
 * Stores the expire-with-page-flow flag as a plain property, starting at FALSE; null passes
 * through unchanged.
 */
package com.talrero.caf.faces.bean;

public class PageFlowScopeAdapter implements IPageFlowScopeAdapter {
  protected Boolean fExpireWithPageFlow = Boolean.FALSE;
  
  public Boolean getExpireWithPageFlow() {
    return fExpireWithPageFlow;    
  }
  
  public void setExpireWithPageFlow(Boolean value) {
    fExpireWithPageFlow = value;
  }
  
}
