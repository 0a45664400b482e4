package com.talrero.caf.faces.data.tree;

import java.util.List;

/**
 * Represents an object that has children.  Generally, this object is also expected
 * to have a unique ID (ie a primary key).
 *
 */
public interface INode
{
    /**
     * The data object for this node.
     * 
     * @return the data object for this node.
     */
    public Object getData();
    
    /**
     * The ID for this node.  Unless otherwise discussed in a specific implementation of a node,
     * this is expected to be unique thoughout the tree.
     * 
     * @return String containing the ID of the node
     */
    public String getId();
    
    /**
     * Retrieve the parent of this node, or null, if none.
     * 
     * @return INode 
     */
    public INode getParent();
    
    /**
     * Return a list of {@link INode} and/or {@link String} objects representing the 
     * IDs of the children of this node.
     * 
     * This is a rough equivalent of a foreign-key join between two tables.  For example,
     * if the parent node represents a person, and the children branch represents that 
     * person's inventory of all stamps, then the ID "1" represents (joins) a stamp that 
     * is found in this persons collection; while the list returned may be
     * [ "2", "4", "6", "8" ].  Whereby, the supporting implementation is responsible for
     * converting these to proper node names, either at init-time, or when {@link #getChildren()}
     * is called.
     * 
     * @return List either a list of IDs or of {@link INode}
     */
    public List getChildren();
}
