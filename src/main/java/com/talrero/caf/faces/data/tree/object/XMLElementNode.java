/*
 * Wraps a DOM Element as a tree node with ids based on position: the root is "0" and each element
 * child appends "." and its index among all of its parent's DOM child nodes. Children are built
 * once; non-element nodes are skipped but still count toward the index.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElementNode
  implements INode
{
  protected Element m_element;
  protected String m_id = "0";
  protected INode m_parent;
  protected List<INode> m_children;

  public XMLElementNode(Element element)
  {
    m_element = element;
  }

  public Object getData()
  {
    return m_element;
  }

  public String getId()
  {
    return m_id;
  }

  public INode getParent()
  {
    return m_parent;
  }

  public List<INode> getChildren()
  {
    if (m_children == null)
    {
      NodeList nodes = m_element.getChildNodes();
      m_children = new ArrayList<INode>(nodes.getLength());
      for (int i = 0; i < nodes.getLength(); ++i)
      {
        Node node = nodes.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          XMLElementNode child = new XMLElementNode((Element)node);
          // The index comes from the full NodeList, so the skipped text nodes count. Example:
          // under root "0", a text node at index 0 and an element at index 1 give the element the
          // id "0.1".
          child.m_id = new StringBuilder(32).append(m_id).append(".").append(i).toString();
          child.m_parent = this;
          m_children.add(child);
        }
      }
    }
    return m_children;
  }
}
