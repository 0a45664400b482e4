package com.talrero.bpm.noodle;

/**
 * A single user tab; the id stays fixed and internal, while the display name, icon, content URL,
 * visibility and position can change.
 */
public interface IUserTab
{
    /**
     * Get the (nonlocalized) unique ID of the user tab.  ID is
     * the internal indentifier that is NEVER displayed to the user in a
     * tab header. 
     * @return String
     */
    public String getID();
    
    /**
     * Get the display name of the user tab.  DisplayName is a 
     * localizable attribute, and is what the tab will be displayed to
     * the user in a tab header. 
     * @return String
     */
    public String getDisplayName();
    
    /**
     * Set a new DisplayName on the user tab. DisplayName is a
     * localizable attribute, and may be rendered in UI tab headers.
     * 
     * @param displayName
     * @throws Exception
     */
    public void setDisplayName(String displayName) throws Exception;
    
    public String getTabIconURL();
    
    public void setTabIconURL(String tabIconURL);
    
    public String getContentURL();
    
    public void setContentURL(String contentURL);
    
    public String getContentThingID();
    
    public boolean isHidden();
    
    public void setHidden(boolean isHidden);
    
    public int getIndex();
    
    public void setIndex(int index);
    
    public int getType();
    
    public void setType(int type);
    
    /**
     * The getCan* flags tell the UI which commands to offer for this tab.
     */
    public boolean getCanSave();
    
    public boolean getCanEdit();
    
    public boolean getCanRename();
    
    public boolean getCanSaveAs();
    
    public boolean getCanDelete();
    
    public boolean getCanShare();
   
    /**
     * True when the tab has changes that have not yet been persisted with save().
     */
    public boolean getDirty();
    
    public void save() throws Exception;

}
