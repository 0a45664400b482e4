package com.talrero.bpm.noodle.impl;

import com.talrero.bpm.noodle.IShareInfo;

import java.io.Serializable;

/**
 * Serializable, so that share lists can be stored or moved along with session state.
 */
public class ShareInfo implements IShareInfo, Serializable
{
    private static final long serialVersionUID = 1L;
    
    protected String   principalID        = null;
    /**
     * Starts at DENY_ALL (0), so a new share grants nothing until a privilege is set.
     */
    int                privilegeLevel     = IShareInfo.DENY_ALL;
    
    public String getPrincipalID()
    {
        return principalID;
    }
    
    public void setPrincipalID(String principalID)
    {
        this.principalID = principalID;
    }
    
    public int getPrivilege()
    {
        return privilegeLevel;
    }
    
    public void setPrivilege(int priv)
    {
        privilegeLevel = priv;
    }
    
    /**
     * equals is matched by a hashCode override, so equal shares land in the same hash
     * bucket.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean ret = false;
        
        if (o instanceof ShareInfo)
        {
            ShareInfo that = (ShareInfo) o;
            
            // Two shares are equal only when both the principal and the privilege match; two null
            // principals count as matching.
            ret = (getPrincipalID() == null ? that.getPrincipalID() == null : getPrincipalID().equals(that.getPrincipalID()))
                && that.getPrivilege() == getPrivilege();
        }
        
        return ret;
    }
    
    @Override
    public int hashCode()
    {
        int h = getPrincipalID() == null ? 0 : getPrincipalID().hashCode();
        return 31 * h + getPrivilege();
    }
}
