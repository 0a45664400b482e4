/*
 * Declares a named workspace with an ID, URL, type code, owner, dates, aliases, tags and a
 * key-value context, plus operations to rename, delete, save, copy and refresh it and to manage
 * its shares per principal. Nearly every method declares a checked Exception, so callers must
 * handle or pass it on; isDirty declares none.
 */
package com.talrero.bpm.noodle;

import java.util.Date;
import java.util.List;

/**
 * Represents a single ordered collection of nodes to be displayed to the user
 * together.
 */
public interface IWorkspace 
{
    ////////////////////////////////////////////////////////
    // getters and setters for Workspaces


    public String getID() throws Exception;
    public String getURL() throws Exception;
    public int getWorkspaceType() throws Exception;
    public void setWorkspaceType(int workspaceType) throws Exception;
    public void setName(String name) throws Exception;
    public String getName() throws Exception;
    public void setDescription(String description) throws Exception;
    public String getDescription() throws Exception;
    public String getOwnerUID() throws Exception;
    public void setOwnerUID(String ownerUID) throws Exception;
    public Date getCreationDate() throws Exception;
    public Date getLastModifiedDate() throws Exception;    
    public List<String> getAliases() throws Exception;
    public void setAliases(List<String> aliases) throws Exception;
    public void addTag(String tag) throws Exception;
    public void removeTag(String tag) throws Exception;
    public List<String> getTags() throws Exception;
    public void setTags(List<String> tags) throws Exception;
    public boolean isDirty();
    /**
     * The context is an IWorkspaceContext that holds arbitrary key-value properties and keeps its
     * own dirty flag.
     */
    public IWorkspaceContext getContext() throws Exception;

    ////////////////////////////////////////////////////////
    // commands and operations for Workspaces

    public boolean rename(String name) throws Exception;
    
    public void delete() throws Exception;
    
    public void save() throws Exception;

    /**
     * Returns an IWorkspace for the copy, which is named newName and placed under
     * destParentFolderID.
     */
    public IWorkspace copy(String destParentFolderID, String newName) throws Exception;
    
    public void refresh() throws Exception;

    ////////////////////////////////////////////////////////
    // share and permissions for Workspaces

    public void addShare(String principalUID, int privilegeLevel) throws Exception;
    
    /**
     * This overload takes the principal and the privilege together as an IShareInfo, whose
     * privilege is one of DENY_ALL, VIEW_ONLY, MODIFY or FULL_CONTROL.
     */
    public void addShare(IShareInfo share) throws Exception;
    
    /**
     * Shares are keyed by principal UID, so removing one needs no privilege level.
     */
    public void removeShare(String principalUID) throws Exception;
    
    public List<IShareInfo> getShares() throws Exception;
    
    public void setShares(List<IShareInfo> shares, boolean isReplaceExistingShares) throws Exception;

    ////////////////////////////////////////////////////////
    // internal methods, state accessors

    public String getPrimaryContextURI() throws Exception;
    
    public boolean isEditable() throws Exception;
    
    public boolean isDeletable() throws Exception;

    // Sets the primaryContextURI property of the workspace context.
    
    public void setPrimaryContextURI(String primaryContextURI) throws Exception;
   
}
