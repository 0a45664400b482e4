package com.talrero.caf.faces.data.task;

/**
 * Defines the interface for custom voting strategy plugins.<br/>
 * A strategy has an ID and a name and decides whether it applies to a given user.
 */
public interface ITaskVotingStrategy
{
    /**
     * @return the ID of this strategy
     */
    public int getID();
    
    /**
     * @return the name of the strategy
     */
    public String getName();
    
    /**
     * Should signal if the strategy is supported by the given user.
     * @param sUserID : the user ID to check against the strategy
     * @param sTestValue : the value the user is tested against (depending on strategy)
     * @return true if the strategy is supported, otherwise false
     */
    public boolean apply(String sUserID, String sTestValue);
}
