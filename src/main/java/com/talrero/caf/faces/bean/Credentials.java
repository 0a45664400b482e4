package com.talrero.caf.faces.bean;

import com.talrero.caf.common.CipherUtil;

import javax.faces.context.FacesContext;

/**
 * A credentials holder.
 */
public class Credentials extends PageFlowScopeAdapter {
  
  protected String fUserId = null;
  protected String fPassword = null;
  protected String fImpersonated = null;
  
  /**
   * @return the user ID of this account
   */
  public String getUserId() {
      return fUserId;
  }

  /**
   * Set the user ID of this account
   * @param userId the user ID of this account
   */
  public void setUserId(String userId) {
      fUserId = userId;
  }

  /**
   * @return the decrypted password, or the stored value if it cannot be decrypted
   */
  public String getPassword() {
      String retPass = fPassword;
      // Values that fail to decrypt, plaintext among them, are returned as stored; the exception
      // is swallowed on purpose.
      try {
        retPass = CipherUtil.decrypt(fPassword);
        }
      catch (Exception e) {;}
                  
      return retPass;
  }

  /**
   * Sets password
   * @param password to be set
   */
  public void setPassword(String password) {
      fPassword = password;
  }
  
  public String getUserToImpersonate() {
    
    // With no explicit user, this falls back to the remote user and caches it; outside a faces
    // request it stays null and is tried again next call.
    if (fImpersonated == null) {
      if (FacesContext.getCurrentInstance() != null) {
        fImpersonated = FacesContext.getCurrentInstance().
          getExternalContext().getRemoteUser();
      }
    }
    
    return fImpersonated;
  }
  
  public void setUserToImpersonate(String userID) {
    
    fImpersonated = userID;
  }
        
}
