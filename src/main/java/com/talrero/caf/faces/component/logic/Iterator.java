package com.talrero.caf.faces.component.logic;

import com.talrero.caf.faces.component.table.html.DataList;

/**
 * This component provides simple data iteration.
 * 
 */
public class Iterator extends DataList
{
  private static final long   serialVersionUID = 552928686330742551L;
  
  public static final String TYPE = "com.talrero.caf.faces.list.Raw";;
  
  /**
   * This is the class constructor.
   */
  public Iterator()
  {
    super();
    // The renderer type is fixed here, so this component always renders through the raw list
    // renderer unless a caller sets another type afterwards.
    setRendererType(TYPE);
  }
}
