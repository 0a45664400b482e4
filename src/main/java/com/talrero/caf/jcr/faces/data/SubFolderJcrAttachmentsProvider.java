/*
 * Places attachments in a named child folder of the configured parent node rather than in the
 * parent itself. getParentNode resolves the configured node by identifier or by path, then finds
 * or creates the sub folder under it and caches that folder in parentNode.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.faces.context.ContextUtils;

import javax.faces.FacesException;
import javax.jcr.ItemExistsException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.lock.LockException;
import javax.jcr.nodetype.ConstraintViolationException;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.version.VersionException;

public class SubFolderJcrAttachmentsProvider extends JcrAttachmentsProvider {
	
	private static final long serialVersionUID = 1L;
	
	protected String subFolderName = "attachments"; 

	public String getSubFolderName() {
		return subFolderName;
	}

	public void setSubFolderName(String subFolderName) {
		// The cache is cleared only when the name actually changes, so setting the same name again
		// keeps the resolved folder.
		if (!EqualsUtil.areEqual(this.subFolderName, subFolderName)) {
			this.parentNode = null;
		}
		this.subFolderName = subFolderName;
	}

	protected Node getOrCreateSubFolderNode(Node parentNode) throws RepositoryException, PathNotFoundException, ItemExistsException, NoSuchNodeTypeException, LockException, VersionException, ConstraintViolationException {
		Node subFolderNode = null; 
		if (parentNode.hasNode(getSubFolderName())) {
			subFolderNode = parentNode.getNode(getSubFolderName());
		}
		else { 
			// A new folder is created as nt:folder. It is saved at once only when auto-save is on;
			// otherwise it stays pending in the session.
			subFolderNode = parentNode.addNode(getSubFolderName(), "nt:folder"); //$NON-NLS-1$
			if (isAutoSave()) { 
				parentNode.getSession().save();
			}
		}
		return subFolderNode;
	}

	/**
	 * Resolves the configured parent node and returns its sub folder,
	 * creating the sub folder if it does not exist yet.
	 */
	@Override
	public Node getParentNode() {
	    // Resolution runs only while nothing is cached and the session is live; otherwise the
	    // cached folder or null is returned. The identifier takes precedence over the path. Lookup
	    // errors become faces messages and leave the result null, while errors finding or creating
	    // the folder throw FacesException.
	    if (parentNode == null && jcrSession != null && jcrSession.isLive()) {
			Node grandParentNode = null;
	    	if (parentId != null)
	    	{	
				try {
					grandParentNode = jcrSession.getNodeByIdentifier(parentId);
				} catch (ItemNotFoundException e) {
					ContextUtils.error(e);
				} catch (RepositoryException e) {
					ContextUtils.error(e);
				}
	    	}
	    	else if (parentPath != null)
	    	{
	    		try {
					grandParentNode = (Node)jcrSession.getItem(parentPath);
				} catch (PathNotFoundException e) {
					ContextUtils.error(e);
				} catch (RepositoryException e) {
					ContextUtils.error(e);
				}
	    	}
	    	if (grandParentNode != null) {
	    		try {
					parentNode = getOrCreateSubFolderNode(grandParentNode);
				} catch (RepositoryException e) {
					throw new FacesException(e);
				}
	    	}
	    }
	    return parentNode;
	}

}
