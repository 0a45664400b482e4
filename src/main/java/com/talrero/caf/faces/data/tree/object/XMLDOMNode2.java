/*
 * Wraps a DOM node as a tree node on top of BaseXMLNode, taking its id from the inherited
 * getXPathValue helper applied to the row id XPath. Children are built once from the DOM child
 * nodes, and only those with a non-empty id are kept. Each child is handed this node's
 * getXPathAPI() result, so the nodes built from one root share that XPath API instance.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDOMNode2 extends BaseXMLNode
{
	protected Node m_domNode;
	protected String m_rowIdXPath;

	public XMLDOMNode2(Node domNode, String rowIdXPath)
	{
		m_domNode = domNode;
		m_rowIdXPath = rowIdXPath;
	}

	/**
	 * Used for child nodes so that they share the parent's CachedXPathAPI.
	 */
	protected XMLDOMNode2(Node domNode, String rowIdXPath, CachedXPathAPI xpathAPI)
	{
		this(domNode, rowIdXPath);
		m_xpathAPI = xpathAPI;
	}

	@Override
        public String getId()
        {
		// The id is cached after the first successful evaluation; on an error it is logged with
		// the XPath and null is returned, so the next call tries again.
		if (m_id == null)
		{
		  try
		  {
		    m_id = getXPathValue(m_rowIdXPath).toString();
		  }
		  catch (Exception e)
		  {
		    FacesContext.getCurrentInstance().getExternalContext().log(m_rowIdXPath, e);
		  }
		}
		return m_id;
        }

	@Override
        public List<INode> getChildren()
        {
		if (m_children == null)
		{
		  NodeList nodes = m_domNode.getChildNodes();
		  m_children = new ArrayList<INode>(nodes.getLength());
		  for (int i = 0; i < nodes.getLength(); ++i)
		  {
		    XMLDOMNode2 child = new XMLDOMNode2(nodes.item(i), m_rowIdXPath, getXPathAPI());
		    if (!(ConvertUtils.isEmpty(child.getId())))
		    {
		      child.m_parent = this;
		      m_children.add(child);
		    }
		  }
		}
		return m_children;
        }
	
	/**
	 * Supplies the wrapped DOM node to the inherited BaseXMLNode logic.
	 */
	@Override
	protected Node getXMLNode() 
	{
		return m_domNode;
	}
}
