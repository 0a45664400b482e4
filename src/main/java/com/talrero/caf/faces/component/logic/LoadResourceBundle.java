package com.talrero.caf.faces.component.logic;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

/**
 * This component loads a <code>ResourceBundle</code> for the given basename
 * when it is rendered, and stores a <code>ResourceBundleContentProvider</code>
 * wrapping it in the request scope under the var name given. Nothing is
 * stored if either the basename or the var name is empty.
 * 
 * 
 */
public class LoadResourceBundle extends BaseComponent
{
  enum PropertyKeys
  {
    basename, var
  }

  public static final String FAMILY = "com.talrero.caf.faces.logic.LoadResourceBundle";
  public static final String TYPE = "com.talrero.caf.faces.logic.LoadResourceBundle";

  /**
   * This is the class constructor.
   */
  public LoadResourceBundle()
  {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponent#getFamily()
   */
  @Override
  public String getFamily()
  {
    return FAMILY;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#encodeBegin(javax.faces.context.FacesContext)
   */
  @Override
  public void encodeBegin(final FacesContext context) throws IOException
  {
    super.encodeBegin(context);

    // The check follows the superclass call, so the superclass begin runs even when this component
    // is not rendered.
    if (!isRendered())
    {
      return;
    }

    final String basename = getBasename();
    final String var = getVar();

    // An empty basename or var stores nothing, leaving any earlier request value under that var in
    // place.
    if (ConvertUtils.isEmpty(basename) || ConvertUtils.isEmpty(var))
    {
      return;
    }

    // The bundle is looked up on every render and replaces whatever the request map already holds
    // under the var name, so the last component rendered with a given var wins.
    ResourceBundle bundle = ContextUtils.findBundle(getFacesContext(), basename);

    ResourceBundleContentProvider resources = new ResourceBundleContentProvider(bundle);

    context.getExternalContext().getRequestMap().put(var, resources);
  }

  /**
   * This method returns the basename associated with this component.
   * 
   * @return
   */
  public String getBasename()
  {
    return (String)getStateHelper().eval(PropertyKeys.basename, null);
  }

  /**
   * This method specifies the basename associated with this component.
   * 
   * @param basename
   */
  public void setBasename(final String basename)
  {
    getStateHelper().put(PropertyKeys.basename, basename);
  }

  /**
   * This method returns the var associated with this component.
   * 
   * @return
   */
  public String getVar()
  {
    return (String)getStateHelper().eval(PropertyKeys.var, null);
  }

  /**
   * This method specifies the var associated with this component.
   * 
   * @param var
   */
  public void setVar(final String var)
  {
    getStateHelper().put(PropertyKeys.var, var);
  }
}
