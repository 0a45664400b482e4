package com.talrero.caf.faces.bean.nav;

import com.talrero.caf.faces.data.IContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Base implmentation for a bean managing a tree navigation page session beans.
 * 
 */
public class BaseAppNavBean {

  /**
   * Default and standard constructor, intnended for sub-class and tag
   * definition.
   * 
   */
  public BaseAppNavBean() {
  }

  /**
   * Constructor with root.
   * 
   * @param root
   *          application root page.
   */
  public BaseAppNavBean(IAppNavPage root) {
    // The default constructor does nothing, so this call has no effect beyond consistency.
    this();
    setRoot(root);
  }

  /**
   * Constructor with root and current page.
   * 
   * @param root
   *          application root page.
   * @param current
   *          current page.
   */
  public BaseAppNavBean(IAppNavPage root, IAppNavPage current) {
    this(root);
    setCurrent(current);
  }

  /**
   * @return application root page.
   */
  public IAppNavPage getRoot() {
    return m_root;
  }

  /**
   * Sets application root page.
   * 
   * @param root
   *          the root page
   */
  public void setRoot(IAppNavPage root) {
    this.m_root = root;
  }

  /**
   * @return current page.
   */
  public IAppNavPage getCurrent() {
    return m_current;
  }

  /**
   * Sets current page.
   * 
   * @param current
   *          the current page
   */
  public void setCurrent(IAppNavPage current) {
    this.m_current = current;
  }

  /**
   * Sets current page by view id of FacesContext of view root view id.
   * 
   * @param context
   *          faces context to access current view root view id.
   */
  public void setCurrent(FacesContext context) {
    UIViewRoot view = context.getViewRoot();
    // A missing view root gives a null id, which clears the current page.
    String id = view != null ? view.getViewId() : null;
    // The page is found by walking the tree from the root, so its cost grows with the size of the
    // tree.
    setCurrentById(id);
  }

  /**
   * Sets current page by page id. Uses byId search, and sets the current page
   * to null if not found.
   * 
   * @see #findPage(String)
   * @param id
   *          page id
   */
  public void setCurrentById(String id) {
    // Any id that does not match a page, including null, clears the current page instead of
    // keeping the old one.
    setCurrent(findPage(id));
  }

  /**
   * @return the depth of breadcrumbs, and relative to current.
   */
  public int getDepth() {
    // For example, with the current page two levels below the root, the depth is 3; it is 0 when
    // there is no current page.
    return getBreadcrumbs().size();
  }

  /**
   * @return sibling to current page.
   */
  public IAppNavPage getNextSibling() {
    IAppNavPage current = getCurrent();
    if (current == null)
      return null;
    IAppNavPage parent = current.getPageParent();
    if (parent == null)
      return null;
    List<IAppNavPage> siblings = parent.getPageChildren();
    // indexOf compares with equals, so a current page that is not an element of its parent's
    // children gives -1.
    int index = siblings.indexOf(current);
    // For example, with 3 siblings and index 2, the current page is the last one and there is no
    // next sibling.
    if (index == -1 || index >= siblings.size() - 1)
      return null;
    return siblings.get(index + 1);
  }

  /**
   * @return sibling to current page.
   */
  public IAppNavPage getPrevSibling() {
    IAppNavPage current = getCurrent();
    if (current == null)
      return null;
    IAppNavPage parent = current.getPageParent();
    if (parent == null)
      return null;
    List<IAppNavPage> siblings = parent.getPageChildren();
    int index = siblings.indexOf(current);
    // This test covers both cases at once: index 0 means the first child, and -1 means not found.
    if (index < 1)
      return null;
    return siblings.get(index - 1);
  }

  /**
   * @return sibling to current page's parent page.
   */
  public IAppNavPage getParentNextSibling() {
    IAppNavPage current = getCurrent();
    if (current == null)
      return null;
    IAppNavPage parent = current.getPageParent();
    if (parent == null)
      return null;
    IAppNavPage grandparent = parent.getPageParent();
    if (grandparent == null)
      return null;
    List<IAppNavPage> siblings = grandparent.getPageChildren();
    int index = siblings.indexOf(parent);
    if (index == -1 || index >= siblings.size() - 1)
      return null;
    return siblings.get(index + 1);
  }

  /**
   * @return sibling to current page's parent page.
   */
  public IAppNavPage getParentPrevSibling() {
    IAppNavPage current = getCurrent();
    if (current == null)
      return null;
    IAppNavPage parent = current.getPageParent();
    if (parent == null)
      return null;
    IAppNavPage grandparent = parent.getPageParent();
    if (grandparent == null)
      return null;
    List<IAppNavPage> siblings = grandparent.getPageChildren();
    int index = siblings.indexOf(parent);
    if (index < 1)
      return null;
    return siblings.get(index - 1);
  }

  /**
   * @return a list of {@link IAppNavPage} instances to current, starting from
   *         the tree root to the current node.
   */
  public List<IAppNavPage> getBreadcrumbs() {
    // The list is filled from the current page up to the root and then reversed, so the root comes
    // first.
    List<IAppNavPage> breadcrumbs = new ArrayList<IAppNavPage>(16);
    IAppNavPage page = getCurrent();
    while (page != null) {
      breadcrumbs.add(page);
      page = page.getPageParent();
    }
    // The walk ends only at a null parent, so a cycle in the parent links would never finish.
    Collections.reverse(breadcrumbs);
    return breadcrumbs;
  }

  /**
   * @return map of pages (children included) keyed on their page id.
   */
  public IContentProvider getPages() {
    return new PagesContentProvider();
  }
  
  /**
   * @return list of pages (children included).
   */
  public List<IAppNavPage> getPagesList() {
    List<IAppNavPage> pages = new ArrayList<IAppNavPage>(64);
    listPages(pages, getRoot());
    return pages;
  }

  /**
   * Retrieves map of sub-tress under this "root" node, keyed on their page id,
   * since the same page can (and will most likely be) listed multiple times in
   * the tree, the data will be processed as a non-cyclic tree.
   * 
   * @return map of sub-navigation objects keyed on their root page id. These
   *         objects are typically used to collect the initial navigation data.
   */
  public IContentProvider getSubNavs() {
    return new SubNavsContentProvider();
  }

  /**
   * Recurse children appending pages.
   * 
   * @param pages
   *          containing list to collect pages to
   * @param page
   *          root navigable page for sub-tree
   */
  private void listPages(List<IAppNavPage> pages, IAppNavPage page) {
    if (page == null)
      return;
    pages.add(page);
    // Pages are listed in depth-first pre-order; a page that appears in several places in the tree
    // is listed once per place.
    for (IAppNavPage child : page.getPageChildren())
      listPages(pages, child);
  }

  /**
   * Looks up page by id. Searches from the app tree root down. Will return
   * null for a null, or non-matchign id.
   * 
   * @param id
   *          page id to return page for.
   * @return page for matching id, or null for no match.
   */
  public IAppNavPage findPage(String id) {
    return findPage(id, getRoot());
  }

  /**
   * Looks up page by id. Searches from the specified page down. Will return
   * null for a null, or non-matchign id.
   * 
   * @param id
   *          page id to return page for.
   * @param page
   *          page to start the search from.
   * @return page for matching id, or null for no match.
   */
  private IAppNavPage findPage(String id, IAppNavPage page) {
    if (id == null || page == null)
      return null;
    // The search is depth-first, and the first match wins when ids repeat in the tree.
    if (id.equals(page.getId()))
      return page;
    for (IAppNavPage child : page.getPageChildren()) {
      IAppNavPage found = findPage(id, child);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Protected sub-navigation factory method, intendend to create a nav bean of
   * the same class as this bean.
   * 
   * <p>
   * Should be overridden to return an instance of a sub-class with all
   * relevant settings set - but without "root" and "current" which are set by
   * the caller.
   * </p>
   * 
   * @return new {@link BaseAppNavBean} instance. (The default)
   */
  protected BaseAppNavBean createSubNav() {
    // The new bean is returned without root or current; the public overloads below set those.
    return new BaseAppNavBean();
  }

  /**
   * Factory method for creation a sub-navigation. Populates the root attribute
   * with a shadow instance and calls the "create" template method.
   * 
   * @param root
   *          sub-navigation root page.
   * @return subnavigation.
   */
  public BaseAppNavBean createSubNav(IAppNavPage root) {
    BaseAppNavBean subNav = createSubNav();
    // The root is wrapped in a shadow, so its parent is null and the sub-tree becomes its own
    // tree.
    if (root != null)
      subNav.setRoot(new ShadowAppNavPage(root));
    return subNav;
  }

  /**
   * Factory method for creation a sub-navigation by page id. Populates root and
   * current attributes with shadow instances and calls the "create" template
   * method.
   * 
   * @param root
   *          sub-navigation root page.
   * @param current
   *          sub-navigation current page.
   * @return subnavigation.
   */
  public BaseAppNavBean createSubNav(IAppNavPage root, IAppNavPage current) {
    BaseAppNavBean subNav = createSubNav(root);
    // The current page is matched by id inside the shadow tree, so it becomes a shadow copy, or
    // null when it lies outside the subtree.
    if (current != null)
      subNav.setCurrentById(current.getId());
    return subNav;
  }

  /**
   * Root application root page.
   */
  protected IAppNavPage m_root;
  /**
   * Current page.
   */
  protected IAppNavPage m_current;

  /**
   * Content provider to access pages by id.
   */
  protected class PagesContentProvider implements IContentProvider {
    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys() {
      List<IAppNavPage> pages = getPagesList();
      String[] keys = new String[pages.size()];
      for (int i = 0, l = keys.length; i < l; i++)
        keys[i] = pages.get(i).getId();
      return keys;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
      return IAppNavPage.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException,
        PropertyNotFoundException {
      // The lookup is linear and runs on every access; an unknown key gives null rather than an
      // exception.
      return findPage(propertyKey != null ? propertyKey.toString() : null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey) {
      // Every key is reported as present, including ones that no page has.
      return true;
    }
  }

  /**
   * Content provider to access sub-navigation by root page.
   */
  protected class SubNavsContentProvider implements IContentProvider {
    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getPropertyKeys()
     */
    public Object[] getPropertyKeys() {
      List<IAppNavPage> pages = getPagesList();
      String[] keys = new String[pages.size()];
      for (int i = 0, l = keys.length; i < l; i++)
        keys[i] = pages.get(i).getId();
      return keys;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getType(java.lang.Object)
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
      return BaseAppNavBean.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#getValue(java.lang.Object)
     */
    public Object getValue(Object propertyKey) throws ELException,
        PropertyNotFoundException {
      // An unknown key yields a sub-navigation with no root, not null.
      return createSubNav(findPage(propertyKey != null ? propertyKey.toString()
          : null), getCurrent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.faces.data.IContentProvider#hasProperty(java.lang.Object)
     */
    public boolean hasProperty(Object propertyKey) {
      return true;
    }
  }
}
