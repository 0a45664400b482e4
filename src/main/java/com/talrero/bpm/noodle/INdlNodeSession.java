/*
 * Declares a node session that holds filters, turns INode lists into INdlNode lists and checks
 * access to a node.
 */
package com.talrero.bpm.noodle;

import com.talrero.caf.faces.data.tree.INode;

import java.util.List;

public interface INdlNodeSession {
    public List<INdlNodeFilter> getFilters();
    public List<INdlNode> filterNodes(List<? extends INode> nodes);
    public boolean hasAccess(INdlNode node);
}
