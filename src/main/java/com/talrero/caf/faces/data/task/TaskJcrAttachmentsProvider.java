/*
 * Lists a task's attachments from a JCR repository. getParentNode first resolves a node by
 * identifier or path, then replaces it with the node of the task's attachments container, found
 * through the task mechanics' attachmentsContainer relation. listAttachments turns that node's
 * nt:file children into JcrTaskAttachmentItem objects, whose download link is the file node's
 * identifier. The resolved parent is cached in the inherited parentNode field.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.portal.PortalContainerModel;
import com.talrero.caf.jcr.faces.data.JcrAttachmentsProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.FacesException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.UnsupportedRepositoryOperationException;

/**
 * Subclass the JcrAttachmentsProvider for Task Services Content Management.
 */
public class TaskJcrAttachmentsProvider extends JcrAttachmentsProvider
{
    private static final long serialVersionUID = -7699067058496123456L;

    /**
     * Resolution runs only while parentNode is null and the JCR session is live; once a node is
     * found, later calls return the cached node.
     */
    @Override
    public Node getParentNode()
    {
        // Find the Top level node and make sure that a 
        // valid session exists.
        // Initially parentNode will be null.
        if (parentNode == null && jcrSession != null &&
                jcrSession.isLive())
        {
            // get the Parent Node either by PATH or IDENTIFIER.  
            // Identifier is preferred.
            if (parentId != null) 
            {
                try 
                {
                    // Lookup errors are reported through ContextUtils and leave parentNode null,
                    // so a later call tries again.
                    parentNode = jcrSession.getNodeByIdentifier(parentId);
                } 
                catch (RepositoryException e) 
                {
                    ContextUtils.error(e);
                }
            } 
            else if (parentPath != null) 
            {
                try 
                {
                    parentNode = (Node) jcrSession.getItem(parentPath);
                } 
                catch (RepositoryException e) 
                {
                    ContextUtils.error(e);
                }
            }
            
            // Replace the parent with the task's attachments container node
            if (parentNode!= null)
            {
                String uuid = null;
                
                try
                {
                    // Some repositories do not support getIdentifier; for those, the jcr:uuid
                    // property of a referenceable node is read instead.
                    uuid = parentNode.getIdentifier();
                }
                catch (UnsupportedRepositoryOperationException e)
                {
                    try
                    {
                        uuid = parentNode.getProperty("jcr:uuid").getValue().getString();
                    }
                    catch (RepositoryException e1)
                    {
                        ContextUtils.error(e1);
                    }
                }
                catch (Exception e)
                {
                    ContextUtils.error(e);
                }
                    // Find the Container Thing 
                if(StringTools.isEmpty(uuid)== false)
                {   
                    // If getTaskAttachmentNode fails, it returns null, which also resets
                    // parentNode; the next call then repeats the whole resolution.
                    parentNode = this.getTaskAttachmentNode(uuid);
                }
            }
        }
        return parentNode;
    }

    /**
     * Returns an empty list when the sanity check fails; repository errors while iterating are
     * rethrown as a FacesException.
     */
    @Override
    public List<IAttachmentItem> listAttachments()
    {
        // sanity check
        if (!sanityCheck(ErrorReportingMode.FACES_MESSAGES))
            return Collections.emptyList();
        
        try 
        {
            List<IAttachmentItem> attachmentsList = new ArrayList<IAttachmentItem>();
            
            Node parent = getParentNode();
            if (parent != null)
            {
                NodeIterator nodes = parent.getNodes();
                while (nodes.hasNext())
                {
                    Node nextNode = nodes.nextNode();
                    // Only add the files
                    if (nextNode.isNodeType("nt:file"))
                    {
                        // Nodes that are not nt:file, such as folders, are skipped, so only direct
                        // file children appear in the list.
                        attachmentsList.add(
                            new JcrTaskAttachmentItem(nextNode));
                    }
                }
            }

            return attachmentsList;
        } 
        catch (RepositoryException re) 
        {
            throw new FacesException(re);
        }
    }
    
    /**
     * Resolves the JCR node of the task attachment folder, referenced by
     * the corporate task's attachmentsContainer relation. Falls back to the
     * thing with the given uuid when there is no such relation.
     */
    private Node getTaskAttachmentNode(String uuid)
    {
        IThingID thingID = null;
        Node containerNode = null;
        try
        {
            // Maps the node identifier to a portal thing ID, so the JCR node identifier and the
            // thing ID share one value.
            thingID =(IThingID)
               PortalContainerModel.getURI( uuid);
            IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
            IBasicMechanics bm = (IBasicMechanics) mm.getMechanics("task");

            IThingIDList children = bm.listRelatedChildren(
                    thingID, "attachmentsContainer", 0, -1);
            
            // Only the first related child is used; with no relation, thingID stays the original
            // thing, so the original node is looked up again.
            if (children.size() > 0)
            {
                thingID = children.getThingID(0);
            }
            if (jcrSession!= null && jcrSession.isLive())
            {
                // The thing ID's string form is used as the JCR node identifier; with no live
                // session, null is returned.
                containerNode = jcrSession.getNodeByIdentifier(thingID.toString());
            }
        }
        catch (Exception e)
        {
            ContextUtils.error(e);
        }
        
        return containerNode;
    }

    /**
     * Implementation class for manipulating files stored in JCR.
     */
    protected class JcrTaskAttachmentItem extends JcrAttachmentItem 
    {    
        public JcrTaskAttachmentItem(Node fileNode)
        {
            super(fileNode);
        }
                
        /**
         * Returns the file node's identifier rather than a URL, and it reads the jcr:uuid property
         * when identifiers are unsupported. Any failure becomes a FacesException instead of an
         * empty link.
         */
        @Override
        public String getDownloadLink()
        {
            // do a sanity check : checking context, session...
            sanityCheck(ErrorReportingMode.FACES_MESSAGES); 
            // Starts as an empty string, but each path through the try block either assigns the
            // identifier or throws.
            String uuid="";
            try
            {
                uuid =fileNode.getIdentifier();
            }
            catch (UnsupportedRepositoryOperationException e)
            {
                try
                {
                    uuid =fileNode.getProperty("jcr:uuid").getValue().getString();
                }
                catch (RepositoryException re)
                {
                    throw new FacesException(re);
                }
            }
            catch(Exception e)
            {
                throw new FacesException(e);
            }
            return uuid;
        }
    }
}
