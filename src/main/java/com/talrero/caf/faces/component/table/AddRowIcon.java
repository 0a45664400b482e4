/*
 * An AddRow that uses its own renderer type and adds four optional string properties: url,
 * urlMousedown, urlMouseover and title. Each one is stored in the state helper. Each getter uses
 * eval, so it returns a stored literal first, then the result of a value expression set under the
 * same name, and null when neither exists.
 */
package com.talrero.caf.faces.component.table;

/**
 * JSF Component class - <b>AddRowIcon</b><br/>
 *
 */

public class AddRowIcon extends AddRow
{
  public static final String TYPE   = "com.talrero.caf.faces.table.AddRowIcon";

  /**
   * These keys hide AddRow.PropertyKeys inside this class; AddRow's own accessors still use its
   * own enum, so the two sets never share a key.
   */
  enum PropertyKeys
  {
    url, urlMousedown, urlMouseover, title 
  }

  public AddRowIcon()
  {
    super();
    setRendererType(TYPE);
  }

  public String getUrl()
  {
    return( (String)getStateHelper().eval(PropertyKeys.url, null));
  }

  public void setUrl(String url)
  {
    getStateHelper().put(PropertyKeys.url, url);
  } 
  
  public String getUrlMousedown()
  {
    return( (String)getStateHelper().eval(PropertyKeys.urlMousedown, null));
  }

  public void setUrlMousedown(String urlMousedown)
  {
    getStateHelper().put(PropertyKeys.urlMousedown, urlMousedown);
  } 
  
  public String getUrlMouseover()
  {
    return( (String)getStateHelper().eval(PropertyKeys.urlMouseover, null));
  }

  public void setUrlMouseover(String urlMouseover)
  {
    getStateHelper().put(PropertyKeys.urlMouseover, urlMouseover);
  }
 
  public String getTitle()
  {
    return( (String)getStateHelper().eval(PropertyKeys.title, null));
  }

  public void setTitle(String title)
  {
    getStateHelper().put(PropertyKeys.title, title);
  } 
}
