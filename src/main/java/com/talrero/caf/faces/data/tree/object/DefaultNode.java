/*
 * A mutable tree node that holds an arbitrary data object, a string id, a parent link and a list
 * of child nodes, all exposed through INode getters and setters. addChild and removeChild only
 * change the child list; the child's parent link is set separately through setParent.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.tree.INode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A default implementation of <code>INode</code>.
 */
public class DefaultNode implements INode, Serializable
   {
   ///////////////////////////////////
   // Serialization
   ///////////////////////////////////
   
   private static final long serialVersionUID = -5013071627338423328L;
   
   ///////////////////////////////////
   // Construction
   ///////////////////////////////////
   
   public DefaultNode()
      {
      }
   
   /**
    * Constructor
    * @param   data  The data of this node.
    */
   public DefaultNode(Object data)
      {
      this();
      setData(data);
      }
   
   /**
    * Constructor
    * @param   id    The unique identifier for this node in the tree.
    * @param   data  The data of this node.
    */
   public DefaultNode(Object data, String id)
      {
      // Chains through the data constructor, so setData runs before setId.
      this(data);
      setId(id);
      }
   
   ///////////////////////////////////
   // Properties
   ///////////////////////////////////
   
   public Object getData()
      {
      return m_data;
      }
   
   public String getId()
      {
      return m_id;
      }
   
   public INode getParent()
      {
      return m_parent;
      }
   
   public List<? extends INode> getChildren()
      {
      // getChildren never returns null: a null list, whether initial or stored by
      // setChildren(null), is replaced here with a new empty ArrayList, which addChild and
      // removeChild then use.
      if (m_children == null)
         m_children = new ArrayList<INode>();
      return m_children;
      }
   
   public void setData(Object data)
      {
      m_data = data;
      }
   
   public void setId(String id)
      {
      m_id = id;
      }
   
   public void setParent(INode parent)
      {
      m_parent = parent;
      }
   
   public void setChildren(List<INode> children)
      {
      m_children = children;
      }
   
   /**
    * The wildcard list is cast to List<INode> so the child can be added; the child's parent is not
    * touched.
    */
   public void addChild(INode child)
      {
      ((List<INode>)this.getChildren()).add(child);
      }
   
   /**
    * List.remove(Object) drops only the first element equal to the child, and does nothing if none
    * is found.
    */
   public void removeChild(INode child)
      {
      getChildren().remove(child);
      }
   
   ///////////////////////////////////
   // Variables
   ///////////////////////////////////
   
   protected Object m_data;
   protected String m_id;
   protected INode m_parent;
   /**
    * Stays null until getChildren or setChildren is called.
    */
   protected List<INode> m_children;
   }
