package com.talrero.bpm.noodle;

import java.util.List;

/**
 * An ordered set of user tabs with one current tab; hide, show and move change only the in-memory
 * state until save() is called.
 */
public interface IUserTabSet
{
    public List<IUserTab> listTabs();
    
    /**
     * The overload that takes a tab object returns whether it was added, while the overload taking
     * a name and URL returns the new tab.
     */
    public boolean addTab(IUserTab newTab, boolean makeCurrentTab);
    
    public IUserTab addTab(String displayName, String contentURL, boolean makeCurrentTab);
    
    public boolean removeTab(IUserTab tabToRemove);
    
    public void save();
    
    public IUserTab getCurrentTab();
    
    /**
     * Try to set the current/active tab of a TabSet object.
     * When setting the current tab, only setting a tab to a tab *already introduced*
     * into the TabSet is allowed.
     * 
     * @param currentTab
     */
    public void setCurrentTab(IUserTab currentTab);
    
    public void setCurrentTab(String tabID);
    
    public IUserTab getTabByID(String tabID);
    
    public IUserTab getTabByName(String displayName);
    
    public IUserTab getTabByURI(String contentURI);
    
    /**
     * The futureNextTab and futurePreviousTab parameters name the neighbour the tab ends up next
     * to after the insert or move.
     */
    public void addTabBefore(IUserTab tabToAdd, IUserTab futureNextTab, boolean makeCurrentTab);
    
    public void addTabAfter(IUserTab tabToAdd, IUserTab futurePreviousTab, boolean makeCurrentTab);
    
    public void moveTabBefore(IUserTab tabToMove, IUserTab futureNextTab);
    
    public void moveTabAfter(IUserTab tabToMove, IUserTab futurePreviousTab);
    
    public void hideTab(IUserTab tabToHide);

    public void showTab(IUserTab tabToShow);
    
    /**
     * Hide all tabs in the TabSet, this will result in an empty tabset when calling listTabs().
     * This will not affect the persisted state of the TabSet until save() is invoked.
     */
    public void hideAllTabs();
    
    /**
     * Shows all tabs in the TabSet, restoring a tabset to the state at last save
     * if hideAllTabs() was called prior to this method invocation.
     * This will not affect the persisted state of the TabSet until save() is invoked.
     */
    public void showAllTabs();

}
