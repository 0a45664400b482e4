package com.talrero.caf.faces.bean.nav;

import com.talrero.caf.faces.data.tree.INode;

import java.util.List;

/**
 * Wrapper and interface implementation that delegates to another IAppNavPage
 * instance.
 * 
 */
public class AppNavPageWrapper implements IAppNavPage {

  /**
   * Default constructor, will use subclass' delegation methods.
   */
  public AppNavPageWrapper() {
  }

  /**
   * Constructor with wrapped page.
   * 
   * @param page
   *          wrapped page
   */
  public AppNavPageWrapper(IAppNavPage page) {
    // The wrapped page may be null; every delegating getter then throws NullPointerException until
    // setWrappedPage is called.
    setWrappedPage(page);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getData()
   */
  public Object getData() {
    // Each call goes through getWrappedPage, so a subclass that overrides it changes the target of
    // every delegating method.
    return getWrappedPage().getData();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getId()
   */
  public String getId() {
    return getWrappedPage().getId();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getParent()
   */
  public INode getParent() {
    // getParent is routed through getPageParent rather than the wrapped page, so subclasses that
    // override getPageParent also change the INode parent.
    return getPageParent();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getChildren()
   */
  public List<IAppNavPage> getChildren() {
    // The same applies to children: an override of getPageChildren also changes getChildren.
    return getPageChildren();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getUrl()
   */
  public String getUrl() {
    return getWrappedPage().getUrl();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getTitle()
   */
  public String getTitle() {
    return getWrappedPage().getTitle();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getPageParent()
   */
  public IAppNavPage getPageParent() {
    // A plain wrapper returns the wrapped page's own parent, which is unwrapped, so walking up the
    // tree leaves the wrapper.
    return getWrappedPage().getPageParent();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.talrero.caf.faces.bean.nav.IAppNavPage#getPageChildren()
   */
  public List<IAppNavPage> getPageChildren() {
    return getWrappedPage().getPageChildren();
  }

  /**
   * @return the wrapped page
   */
  public IAppNavPage getWrappedPage() {
    return m_page;
  }

  /**
   * Sets the wrapped page.
   * 
   * @param page
   *          page to wrap
   */
  public void setWrappedPage(IAppNavPage page) {
    this.m_page = page;
  }
  /**
   * Wrapped page instance
   */
  protected IAppNavPage m_page;
}
