package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.el.ValueBinding;

/**
 * Utility methods for building trees from tables of input objects.
 */
public class TreeBuilder {
    
    /**
     * Build a list of tree nodes from the parent id of each row.
     * @param rows the list of rows to build the tree from
     * @param rowVariable the name of the variable to set to rows.get(i) when
     *   evaluating the rowIdBinding and parentIdBinding bindings.
     * @param rowIdBinding a binding to evaluate a String id for each row
     * @param parentIdBinding a binding to evaluate a String parent id for each row;
     *   rows whose parent id matches no row become top level nodes.
     * @return the top level nodes
     */
    @Deprecated
    public static List<INode> buildFromParentIds(List<?> rows,String rowVariable, ValueBinding rowIdBinding, ValueBinding parentIdBinding) {
        // The map is sized at twice the row count, so for n rows it is created with capacity 2n.
        Map<String,INode> ids = new HashMap<String,INode>(rows.size() * 2);
        List<INode> nodes = new ArrayList<INode>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object data = rows.get(i);
            // Ids are compared as strings after conversion. If two rows share an id, the later row
            // replaces the earlier one in the map, so children attach to the later row.
            String id = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(data, rowVariable, rowIdBinding));
            INode node = new DefaultNode(data, id);
            nodes.add(node);
            ids.put(id, node);
        }
        // The initial capacity of 15 is only a sizing hint.
        List<INode> roots = new ArrayList<INode>(15);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultNode node = (DefaultNode) nodes.get(i);
            String parentId = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(node.getData(), rowVariable, parentIdBinding));
            // A parent id that matches no row, including a null one, makes the row a root. A row
            // whose parent id is its own id becomes its own parent and is never a root.
            DefaultNode parent = (DefaultNode) ids.get(parentId);
            if (parent == null) {
                roots.add(node);
            } else {
                node.setParent(parent);
                parent.addChild(node);
            }
        }
        return roots;
    }
    
    /**
     * Build a list of tree nodes from the parent id of each row.
     * @param rows the list of rows to build the tree from
     * @param rowVariable the name of the variable to set to rows.get(i) when
     *   evaluating the rowIdBinding and parentIdBinding bindings.
     * @param rowIdBinding a binding to evaluate a String id for each row
     * @param parentIdBinding a binding to evaluate a String parent id for each row;
     *   rows whose parent id matches no row become top level nodes.
     * @return the top level nodes
     */
    public static List<INode> buildFromParentIds(List<?> rows,String rowVariable, ValueExpression rowIdBinding, ValueExpression parentIdBinding) {
        // Same algorithm as the deprecated ValueBinding overload, here using ValueExpression.
        Map<String,INode> ids = new HashMap<String,INode>(rows.size() * 2);
        List<INode> nodes = new ArrayList<INode>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object data = rows.get(i);
            String id = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(data, rowVariable, rowIdBinding));
            INode node = new DefaultNode(data, id);
            nodes.add(node);
            ids.put(id, node);
        }
        // Each child is linked only after every row is in the map, so a child may appear before
        // its parent in the list.
        List<INode> roots = new ArrayList<INode>(15);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultNode node = (DefaultNode) nodes.get(i);
            String parentId = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(node.getData(), rowVariable, parentIdBinding));
            DefaultNode parent = (DefaultNode) ids.get(parentId);
            if (parent == null) {
                roots.add(node);
            } else {
                node.setParent(parent);
                parent.addChild(node);
            }
        }
        return roots;
    }
    
    /**
     * Build a list of tree nodes from the child ids of each row.
     * @param rows the list of rows to build the tree from
     * @param rowVariable the name of the variable to set to rows.get(i) when
     *   evaluating the rowIdBinding and childIdsBinding bindings.
     * @param rowIdBinding a binding to evaluate a String id for each row
     * @param childIdsBinding a binding to evaluate a String[],Collection<String>, or Iterator<String>
     *   of child ids for each row, or null if the row doesn't have any children.
     * @return the top level nodes
     */
    @Deprecated
    public static List<INode> buildFromChildIds(List<?> rows,String rowVariable, ValueBinding rowIdBinding, ValueBinding childIdsBinding) {
        Map<String,INode> ids = new HashMap<String,INode>(rows.size() * 2);
        List<INode> nodes = new ArrayList<INode>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object data = rows.get(i);
            String id = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(data, rowVariable, rowIdBinding));
            INode node = new DefaultNode(data, id);
            nodes.add(node);
            ids.put(id, node);
        }
        for (int i = 0; i < nodes.size(); i++) {
            DefaultNode node = (DefaultNode) nodes.get(i);
            Object o = ContentProviderUtils.evaluateBinding(node.getData(), rowVariable, childIdsBinding);
            // An Iterator is used directly; other values, such as a null, an array or a
            // collection, are turned into a collection.
            Iterator<?> childIds = (o instanceof Iterator) ? ((Iterator) o) : ListTools.objectToCollection(o).iterator();
            while (childIds.hasNext()) {
                // A child id that is not a String throws ClassCastException. Ids with no matching
                // row are skipped.
                String childId = (String) childIds.next();
                DefaultNode child = (DefaultNode) ids.get(childId);
                if (child != null) {
                    // A row named as a child by several rows ends up pointing at the last parent
                    // that named it, but it stays in the child list of every one of them.
                    child.setParent(node);
                    node.addChild(child);
                }
            }
        }
        // This is only a capacity hint. For 10 rows, 10 / 16 gives 0, and the list still grows as
        // needed.
        List<INode> roots = new ArrayList<INode>(nodes.size() / 16);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultNode node = (DefaultNode) nodes.get(i);
            // Roots are found only after all links are set. A row that no other row lists as a
            // child is a root.
            if (node.getParent() == null) roots.add(node);
        }
        return roots;
    }
    
    /**
     * Build a list of tree nodes from the child ids of each row.
     * @param rows the list of rows to build the tree from
     * @param rowVariable the name of the variable to set to rows.get(i) when
     *   evaluating the rowIdBinding and childIdsBinding bindings.
     * @param rowIdBinding a binding to evaluate a String id for each row
     * @param childIdsBinding a binding to evaluate a String[],Collection<String>, or Iterator<String>
     *   of child ids for each row, or null if the row doesn't have any children
     * @return the top level nodes
     */
    public static List<INode> buildFromChildIds(List<?> rows,String rowVariable, ValueExpression rowIdBinding, ValueExpression childIdsBinding) {
        // Same algorithm as the deprecated ValueBinding overload, here using ValueExpression.
        Map<String,INode> ids = new HashMap<String,INode>(rows.size() * 2);
        List<INode> nodes = new ArrayList<INode>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Object data = rows.get(i);
            String id = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(data, rowVariable, rowIdBinding));
            INode node = new DefaultNode(data, id);
            nodes.add(node);
            ids.put(id, node);
        }
        for (int i = 0; i < nodes.size(); i++) {
            DefaultNode node = (DefaultNode) nodes.get(i);
            Object o = ContentProviderUtils.evaluateBinding(node.getData(), rowVariable, childIdsBinding);
            Iterator<?> childIds = (o instanceof Iterator) ? ((Iterator) o) : ListTools.objectToCollection(o).iterator();
            while (childIds.hasNext()) {
                // A child id that is not a String throws ClassCastException, and unknown ids are
                // ignored.
                String childId = (String) childIds.next();
                DefaultNode child = (DefaultNode) ids.get(childId);
                if (child != null) {
                    child.setParent(node);
                    node.addChild(child);
                }
            }
        }
        // Roots are the nodes left with no parent after every child list has been applied.
        List<INode> roots = new ArrayList<INode>(nodes.size() / 16);
        for (int i = 0; i < nodes.size(); i++) {
            DefaultNode node = (DefaultNode) nodes.get(i);
            if (node.getParent() == null) roots.add(node);
        }
        return roots;
    }
}
