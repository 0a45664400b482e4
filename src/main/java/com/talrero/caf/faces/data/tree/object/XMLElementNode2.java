/*
 * Wraps a DOM Element on top of BaseXMLNode with position-based ids: the root is "0" and each
 * element child appends "." and its index among all DOM child nodes. Children are built once, skip
 * non-element nodes, and are handed this node's getXPathAPI() result so one XPath API instance
 * serves the whole tree.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.List;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElementNode2 extends BaseXMLNode
{
	protected Element m_element;

	public XMLElementNode2(Element element)
	{
		// Only the root keeps "0"; getChildren overwrites the id of every child it creates.
		m_id = "0";
		m_element = element;
	}

	public XMLElementNode2(Element element, CachedXPathAPI xpathAPI)
	{
		this(element);
		m_xpathAPI = xpathAPI;
	}

	@Override
	public String getId()
	{
		return m_id;
	}

	@Override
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
					XMLElementNode2 child = new XMLElementNode2((Element)node, getXPathAPI());
					// Example: the element at NodeList index 3 under "0.1" gets the id "0.1.3",
					// with text nodes counted in the index.
					child.m_id = new StringBuilder(32).append(m_id).append(".").append(i).toString();
					child.m_parent = this;
					m_children.add(child);
				}
			}
		}
		return m_children;
	}
	
	@Override
	protected Node getXMLNode()
	{
		return m_element;
	}
}
