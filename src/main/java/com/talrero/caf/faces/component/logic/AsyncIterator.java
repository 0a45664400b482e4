package com.talrero.caf.faces.component.logic;

import com.talrero.caf.faces.component.table.html.AsyncList;

/**
 * This component provides data iteration and supports asynchronous data loading
 * 
 * 
 */
public class AsyncIterator extends AsyncList
{
  private static final long   serialVersionUID = -2658275481734663220L;
  
  public static final String TYPE = "com.talrero.caf.faces.list.async.Raw";;
  
  /**
   * This is the class constructor.
   */
  public AsyncIterator()
  {
    super();
    // The renderer type is fixed here, so this component always renders through the raw async list
    // renderer unless a caller sets another type afterwards.
    setRendererType(TYPE);
  }

}
