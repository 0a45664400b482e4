/*
 * Wraps a W3C DOM node as a tree node whose id is the string result of evaluating an XPath against
 * that node. Children are built once, on the first getChildren call, from the DOM child nodes, and
 * only those whose id evaluates to a non-empty string are kept and linked back to this node as
 * parent.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDOMNode
  implements INode
{
  protected Node m_domNode;
  protected String m_rowIdXPath;
  protected String m_id;
  protected INode m_parent;
  protected List<INode> m_children;

  public XMLDOMNode(Node domNode, String rowIdXPath)
  {
    m_domNode = domNode;
    m_rowIdXPath = rowIdXPath;
  }

  public Object getData()
  {
    return m_domNode;
  }

  public String getId()
  {
    // The id is evaluated once and cached; on an evaluation error it is logged with the XPath
    // through the current FacesContext, null is returned, and the next call evaluates again
    // because m_id is still null.
    if (m_id == null)
    {
      try
      {
        m_id = XPathAPI.eval(m_domNode, m_rowIdXPath).toString();
      }
      catch (Exception e)
      {
        FacesContext.getCurrentInstance().getExternalContext().log(m_rowIdXPath, e);
      }
    }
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
      NodeList nodes = m_domNode.getChildNodes();
      m_children = new ArrayList<INode>(nodes.getLength());
      for (int i = 0; i < nodes.getLength(); ++i)
      {
        XMLDOMNode child = new XMLDOMNode(nodes.item(i), m_rowIdXPath);
        // The child's evaluated id decides whether it belongs to the tree, so DOM nodes where the
        // XPath yields nothing are left out.
        if (!(ConvertUtils.isEmpty(child.getId())))
        {
          child.m_parent = this;
          m_children.add(child);
        }
      }
    }
    return m_children;
  }
}
