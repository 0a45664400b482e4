/*
 * Declares the service that finds, searches, creates, copies, renames and deletes workspaces, and
 * that manages view folders and workspace views returned as INdlNode items. It works with a JCR
 * Session given through setJcrSession, and it reads and writes a workspace view as a DOM Document.
 * WorkspaceServiceProviderFactory stores one registered provider and hands out either
 * getSessionInstance or getInstance from it.
 */
package com.talrero.bpm.noodle;

import java.util.List;

import javax.jcr.Session;

import org.w3c.dom.Document;

///////////////////////////////////////////////////////////////////////////
//// interface IWorkspaceServiceProvider
//// Defines the main Business Data Workspace API.
////////////////////////////////////////////////////////////////////////////////


public interface IWorkspaceServiceProvider {
	
	public static final String DELETE_DISPOSABLE_WORKSPACES_ON_LOGOUT="workspaces.delete.on.logout";
	/**
	 * TYPE_ALL (0) is the wildcard code: WorkspaceQuery.isIncludedType returns true for every type
	 * when its included list holds it.
	 */
	public static final int TYPE_ALL=0;
	public static final int TYPE_GENERIC=1;
	public static final int TYPE_ANALYSIS=2;
	public static final int TYPE_DISPOSABLE=3;

	public void setJcrSession(Session session);
	public Session getJcrSession() throws Exception;
	
	public List<IWorkspace> getUnsavedWorkspaces() throws Exception;
	public List<IWorkspace> getUserWorkspaces(int type) throws Exception;
	/**
	 * This overload of getUserWorkspaces adds a flag for sorting the results by date.
	 */
	public List<IWorkspace> getUserWorkspaces(int type, boolean sortByDate) throws Exception;
	public String getUserWorkspaceFolderID() throws Exception;

	public Document getWorkspaceViewDoc() throws Exception;
	public void saveWorkspaceViewDoc(Document viewDoc) throws Exception;

	/**
	 * Takes an IWorkspaceQuery such as WorkspaceQuery, which is built from keywords, match-by
	 * flags and included type codes.
	 */
	public List<IWorkspace> searchWorkspaces(IWorkspaceQuery query) throws Exception;
	public List<IWorkspace> getWorkspacesByContextURI(String contextURI, int type, boolean ownerOnly) throws Exception;
	public IWorkspace getWorkspaceByID(String workspaceID) throws Exception;
	public IWorkspace createWorkspace(String name, int type) throws Exception;
	public IWorkspace createWorkspace(String name, int type, String uri) throws Exception;
	/**
	 * The overloads that follow add a fireEvents flag, a saveImmediate flag and a destination
	 * folderID to template-based creation.
	 */
	public IWorkspace createWorkspaceFromTemplate(String name, int type, String templateUri) throws Exception;
	public IWorkspace createWorkspaceFromTemplate(String name, int type, String templateUri, boolean fireEvents) throws Exception;
	public IWorkspace createWorkspaceFromTemplate(String name, int type, String templateUri, boolean fireEvents, boolean saveImmediate) throws Exception;
	public IWorkspace createWorkspaceFromTemplate(String name, int type, String templateUri, String folderID) throws Exception;
	public IWorkspace createWorkspaceFromTemplate(String name, int type, String templateUri, String folderID, boolean fireEvents, boolean saveImmediate) throws Exception;
	
	public void renameWorkspace(IWorkspace workspace, String newName) throws Exception;
	public boolean deleteWorkspace(IWorkspace workspaceToDelete) throws Exception;
	/**
	 * Deletes by ID instead of by IWorkspace object; both forms report the result as a boolean.
	 */
	public boolean deleteWorkspace(String workspaceIDToDelete) throws Exception;
	public IWorkspace copyWorkspace(String destParentFolderID, String newName) throws Exception;
	
	public boolean deleteViewFolder(String folderID) throws Exception;
	public boolean renameViewFolder(String id, String name) throws Exception;
	public INdlNode createViewFolder(String name, String parentFolderID) throws Exception;
	
	public INdlNode createWorkspaceView(String sourceWorkspaceID, String destinationFolderID) throws Exception;
	public boolean removeWorkspaceView(String workspaceViewID, String parentFolderID) throws Exception;
	public void renameWorkspaceView(String workspaceViewID, String name) throws Exception;
	
	/**
	 * WorkspaceServiceProviderFactory calls getSessionInstance by default and calls getInstance
	 * only when a non-session instance is asked for; exceptions from either become null there.
	 */
	public IWorkspaceServiceProvider getSessionInstance()  throws Exception ;
	public IWorkspaceServiceProvider getInstance()  throws Exception;
	
	////////////////////////////////////////////////////////////////////
	//// These are methods for additional Logical Operations for Workspaces
	////////////////////////////////////////////////////////////////////
	public String createWorkspaceWithUI(String name,int type, String templateUri, String folderID, boolean fireEvents, boolean saveImmediate, boolean overwrite) throws Exception;
	
	///////////////
	//UTILITY
	////////////

	public void clearCache() throws Exception;
}
