package com.talrero.caf.faces.bean.nav;

import java.util.ArrayList;
import java.util.List;

/**
 * Nav page wrapper, translating parent/children relationships with the
 * specified shadown instance.
 * 
 */
public class ShadowAppNavPage extends AppNavPageWrapper {

  /**
   * Constructor with wrapped page.
   * 
   * @param page
   *          wrapped page
   */
  public ShadowAppNavPage(IAppNavPage page) {
    super(page);
  }

  /**
   * Constructor with wrapped page and parent.
   * 
   * @param page
   *          wrapped page
   * @param parent
   *          shadowing parent, or null for none.
   */
  public ShadowAppNavPage(IAppNavPage page, IAppNavPage parent) {
    this(page);
    setPageParent(parent);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getPageParent()
   */
  public IAppNavPage getPageParent() {
    // The parent is null unless one was set, even when the wrapped page has a parent; this is how
    // a shadow root is cut loose from its tree.
    return m_parent;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getPageChildren()
   */
  public List<IAppNavPage> getPageChildren() {
    // The children are wrapped once and cached, so repeated calls return the same shadow
    // instances; later changes to the wrapped page's children are not seen.
    if (m_children != null)
      return m_children;
    List<IAppNavPage> shadowedChildren = getWrappedPage().getPageChildren();
    m_children = new ArrayList<IAppNavPage>(shadowedChildren.size());
    // Each child gets this shadow as its parent, so walking up the tree stays inside the shadow
    // tree and ends at the shadow root.
    for (IAppNavPage shadowedChild : shadowedChildren)
      m_children.add(new ShadowAppNavPage(shadowedChild, this));
    return m_children;
  }

  /**
   * Sets parent page.
   * 
   * @param parent
   *          new parent page.
   */
  public void setPageParent(IAppNavPage parent) {
    this.m_parent = parent;
  }

  /**
   * Shadow parent page.
   */
  protected IAppNavPage m_parent;

  /**
   * Shadow child pages list.
   */
  protected List<IAppNavPage> m_children;

}
