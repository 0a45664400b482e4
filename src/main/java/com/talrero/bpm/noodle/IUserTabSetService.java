package com.talrero.bpm.noodle;

/**
 * Entry point for loading a user's tab sets and handling tab requests.
 */
public interface IUserTabSetService
{
    public boolean isTabExists(String id) throws Exception;
    /*
     * Will create a tabset if there was one saved previously - else, it will
     * create a new, empty tabset.
     */
    public IUserTabSet getTabSet() throws Exception;
    
    /*
     * Will return an IUserTabSet or null after inspecting the passed in tabSetID.  
     */
    public IUserTabSet getTabSet(String idToOperateOn) throws Exception;
    
    public String processRequest() throws Exception;

}
