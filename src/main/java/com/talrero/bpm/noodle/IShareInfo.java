package com.talrero.bpm.noodle;

/**
 * Container object that is used to store the access "share" information about
 * a workspace.
 */
public interface IShareInfo 
{
    /* privilege level - sharing disabled */
    public static final int DENY_ALL = 0;
    
    /* privilege level - most restrictive */
    public static final int VIEW_ONLY = 1;
    
    /* privilege level - read/write */
    public static final int MODIFY = 2;
    
    /* privilege level - highest level with total control */
    public static final int FULL_CONTROL = 3;
    
    /**
     * Returns the Principal ID
     * 
     * @return  Principal ID string
     */
    public String getPrincipalID();
    
    /**
     * Set the principal ID
     * 
     * @param principalID
     */
    public void setPrincipalID(String principalID);
    
    /**
     * Get the privilege level 
     *  
     * @return  privilege level integer - one of DENY_ALL, VIEW_ONLY, MODIFY, and FULL_CONTROL.
     */
    public int getPrivilege();
    
    /**
     * Set the privilege level
     * 
     * @param privilege  the privilege level
     */
    public void setPrivilege(int privilege);

}
