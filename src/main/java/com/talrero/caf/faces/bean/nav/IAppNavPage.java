package com.talrero.caf.faces.bean.nav;

import com.talrero.caf.faces.data.tree.INode;

import java.util.List;

/**
 * Interface to be used to identify a node in an application page navigation hierarchy. 
 * 
 */
public interface IAppNavPage extends INode
{
	  /**
	   * @return application data bound with the page, or container.
	   */
	  public Object getData();

	  /**
	   * @return page id, available for containers too.
	   */
	  public String getId(); 

	  /**
	   * @return the parent {@link INode} to the current navigation page, or null
	   *         for no parent.
	   */
	  public INode getParent();

	  /**
	   * @return the list of children navigation pages. The resulting list can be
	   *         treated as immutable.
	   */
	  public List<IAppNavPage> getChildren();

	  /**
	   * @return page "link" url.
	   */
	  public String getUrl();
	  
	  /**
	   * @return page title.
	   */
	  public String getTitle();

	  /**
	   * @return the parent page bean to the current navigation page, or null for
	   *         no parent.
	   */
	  public IAppNavPage getPageParent();

	  /**
	   * @return the list of children navigation pages. The resulting list can be
	   *         treated as immutable.
	   */
	  public List<IAppNavPage> getPageChildren();
}
