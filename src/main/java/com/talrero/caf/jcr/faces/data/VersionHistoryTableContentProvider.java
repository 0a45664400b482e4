/*
 * Supplies table rows listing every version of one versionable node, found by identifier or by
 * path. invokeSearch uses the identifier when it is set and otherwise the path, where an empty
 * path means the root node. It returns the node's version history from the workspace version
 * manager. A missing session, a node without mix:versionable, or a repository error produces a
 * faces message and an empty iterator.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.jcr.Node;
import javax.jcr.RangeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.version.VersionHistory;
import javax.jcr.version.VersionManager;

import org.apache.jackrabbit.commons.iterator.NodeIteratorAdapter;

public class VersionHistoryTableContentProvider extends 
		BaseIteratorTableContentProvider 
{
	private static final long serialVersionUID = 1L;

	private String m_parentNodePath = null;
	private String m_parentNodeId = null;

	public VersionHistoryTableContentProvider() {
		super();
	}
	
	public VersionHistoryTableContentProvider(Session jcrSession) {
		super(jcrSession);
	}
	
	public String getParentNodePath() { return m_parentNodePath; }
	public void setParentNodePath(String parentNodePath) { m_parentNodePath = parentNodePath; }

	public String getParentNodeId() { return m_parentNodeId; }
	public void setParentNodeId(String parentNodeId) { m_parentNodeId = parentNodeId; }

	@Override
	protected boolean hasValidInputParameters() {
		// Either locator is enough on its own. An empty path still passes and selects the root
		// node.
		return m_parentNodeId != null || m_parentNodePath != null;
	}

	@Override
	protected RangeIterator invokeSearch() {
		try {
			
			Session jcrSession = getJcrSession();
			if ( jcrSession == null )
			{
				FacesContext.getCurrentInstance().addMessage(null, 
						new FacesMessage(FacesMessage.SEVERITY_ERROR, "The JCR Session has not be set.", null));
				return NodeIteratorAdapter.EMPTY;
			}
			
			if ( m_parentNodeId != null )
			{
				// An unknown identifier throws ItemNotFoundException, a RepositoryException that
				// the catch below reports as an error message.
				Node nodeByUUID = jcrSession.getNodeByIdentifier(m_parentNodeId);
				
				if ( nodeByUUID.isNodeType("mix:versionable") == true )
				{
					VersionManager versionManager = jcrSession.getWorkspace().getVersionManager();
					VersionHistory versionHistory = versionManager.getVersionHistory(nodeByUUID.getPath());
					
					// getAllVersions also includes the history's root version.
					return versionHistory.getAllVersions();
				}
				else
				{
					FacesContext.getCurrentInstance().addMessage(null, 
							new FacesMessage(FacesMessage.SEVERITY_ERROR, "Node is not versionable: "+m_parentNodeId, null));
				}
			
			}
			else
			{
				Node node = null;
				if(StringTools.isEmpty(m_parentNodePath) == true)
				{
					node = jcrSession.getRootNode();
				}
				else
				{
					// The leading slash is stripped because the path is resolved relative to the
					// root node, so "/docs/a" becomes "docs/a". The field itself is overwritten,
					// so later calls and the error message see the trimmed path.
					if(m_parentNodePath.charAt(0) == '/') {
						m_parentNodePath = m_parentNodePath.substring(1);
					}
					node = jcrSession.getRootNode().getNode(m_parentNodePath);
				}
				
				if ( node.isNodeType("mix:versionable") == true )
				{
					VersionManager versionManager = jcrSession.getWorkspace().getVersionManager();
					VersionHistory versionHistory = versionManager.getVersionHistory(node.getPath());
					
					return versionHistory.getAllVersions();
				}
				else
				{
					FacesContext.getCurrentInstance().addMessage(null, 
							new FacesMessage(FacesMessage.SEVERITY_ERROR, "Node is not versionable: "+m_parentNodePath, null));
				}
			}
	
		} catch (RepositoryException e) {
			ContextUtils.error("Get VersionHistory Failed", e);
		}
		return (NodeIteratorAdapter.EMPTY);
	}
}
