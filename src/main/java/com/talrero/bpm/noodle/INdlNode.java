package com.talrero.bpm.noodle;

import com.talrero.caf.faces.data.tree.INode;

import java.util.List;

/**
 * INdlNode represents an item to display in an Ndl tree or other UI component.
 */
public interface INdlNode extends INode {
    /**
     * getName and getIcon may throw, so tree rendering code has to handle a failure for each node.
     */
    public String getName() throws Exception;
    public String getIcon() throws Exception;
    public INdlNodeSession getSession();
    public List<? extends INdlNode> getChildren();
}
