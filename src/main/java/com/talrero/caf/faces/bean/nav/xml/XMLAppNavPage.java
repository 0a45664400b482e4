package com.talrero.caf.faces.bean.nav.xml;

import com.talrero.caf.faces.bean.nav.IAppNavPage;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.tree.INode;
import com.talrero.caf.faces.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.faces.context.FacesContext;

/**
 * Represents a node of the XML app navigation tree.
 */
public class XMLAppNavPage implements IAppNavPage {
	// +---------------------------------------------------------------------------
	// | Protected variables
	// +--------------------------------------------------------------------------/
	/**
	 * The node identifier.
	 */
	protected String m_id;
	/**
	 * The URL associated to this navigation node.
	 */
	protected String m_url;
	/**
	 * The node title.
	 */
	protected String m_title;
	/**
	 * The resource key.
	 */
	protected String m_resourceKey;
	/**
	 * The resource bundle.
	 */
	protected String m_resourceBundle;
	/**
	 * The parent node.
	 */
	protected IAppNavPage m_parent;
	/**
	 * The list of children.
	 */
	protected List<IAppNavPage> m_children;

	// +---------------------------------------------------------------------------
	// | Accessor methods
	// +---------------------------------------------------------------------------/
	/**
	 * Answers the object represented by this node.
	 * 
	 * @return The node data.
	 */
	@Override
    public Object getData() {
		// Each node is its own data object.
		return this;
	}

	/**
	 * Answers the node identifier.
	 * 
	 * @return The identifier.
	 */
	@Override
    public String getId() {
		return m_id;
	}

	/**
	 * Answers the parent node.
	 * 
	 * @return The parent node.
	 */
	@Override
    public INode getParent() {
		return getPageParent();
	}

	/**
	 * Answers the list of children.
	 * 
	 * @return The list of children.
	 */
	@Override
    public List<IAppNavPage> getChildren() {
		return getPageChildren();
	}

	/**
	 * Answers the URL associated to this page.
	 * 
	 * @return The URL.
	 */
	@Override
    public String getUrl() {
		// Initialize the variables
		FacesContext context;

		// Check if a URL is available
		if (m_url != null) {
			// Answer the URL
			return m_url;
		} else {
			// Answer the default URL
			context = ContextUtils.getFacesContext();
			// With no URL set, the id is used as the view resource path, so a page needs a URL or
			// a valid id.
			return context.getApplication().getViewHandler().getResourceURL(context, getId());
		}
	}

	/**
	 * Answers the page title.
	 * 
	 * @return The page title.
	 */
	@Override
    public String getTitle() {
		// Declare the variables
		String bundleName;
		String key;

		// Check if the title needs to be localized
		bundleName = getResourceBundle();
		// Localization applies only when both bundle and key are non-null. An empty string still
		// counts as set and is looked up.
		if (bundleName != null) {
			key = getResourceKey();
			if (key != null) {
				try {
					// Only MissingResourceException falls back to the plain title; other lookup
					// failures propagate to the caller.
					return ContextUtils.localizeMessage(ContextUtils.getFacesContext(), bundleName, key, null, false);
				} catch (MissingResourceException e) {
					// Log the exception
					LogUtils.log(e);
				}
			}
		}

		// Answer the page title
		return m_title;
	}

	/**
	 * Answers the parent page.
	 * 
	 * @return The parent page.
	 */
	@Override
    public IAppNavPage getPageParent() {
		return m_parent;
	}

	/**
	 * Answers the list of children.
	 * 
	 * @return The list of children.
	 */
	@Override
    public List<IAppNavPage> getPageChildren() {
		// Check if the collection needs to be initialized
		if (m_children == null) {
			// Created lazily, so a leaf page never returns null children.
			m_children = new ArrayList<IAppNavPage>(16);
		}

		// Answer the list of children contained in this page instance
		return m_children;
	}

	/**
	 * Adds a child page to this page.
	 * 
	 * @param child The child page.
	 */
	public void addChild(IAppNavPage child) {
		getPageChildren().add(child);
	}

	/**
	 * Assigns the node identifier.
	 * 
	 * @param id The identifier.
	 */
	public void setId(String id) {
		m_id = id;
	}

	/**
	 * Assigns the URL associated to this page.
	 * 
	 * @param url The URL.
	 */
	public void setUrl(String url) {
		m_url = url;
	}

	/**
	 * Assigns the page title.
	 * 
	 * @param title The title.
	 */
	public void setTitle(String title) {
		m_title = title;
	}

	/**
	 * Answers the resource bundle used to localize navigation nodes.
	 * 
	 * @return The resource bundle.
	 */
	public String getResourceBundle() {
		return m_resourceBundle;
	}

	/**
	 * Assigns the resource bundle.
	 * 
	 * @param bundle The resource bundle.
	 */
	public void setResourceBundle(String bundle) {
		m_resourceBundle = bundle;
	}

	/**
	 * Answers the resource key.
	 * 
	 * @return The resource key.
	 */
	public String getResourceKey() {
		return m_resourceKey;
	}

	/**
	 * Defines the resource key.
	 * 
	 * @param key The resource key.
	 */
	public void setResourceKey(String key) {
		m_resourceKey = key;
	}

	/**
	 * Assigns the parent page.
	 * 
	 * @param parent The parent page.
	 */
	public void setPageParent(IAppNavPage parent) {
		m_parent = parent;
	}

	/**
	 * Assigns the list of children.
	 * 
	 * @param children The list of children.
	 */
	public void setPageChildren(List<IAppNavPage> children) {
		// Replaces the list without copying; a later addChild mutates the list that was passed in.
		m_children = children;
	}
}
